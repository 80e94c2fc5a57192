// Stand-in for the application framework's ApplicationVetoException (commercial, not served): a
// lifecycle listener throws it to stop the application from closing.
package com.jidesoft.app.framework;

public class ApplicationVetoException extends Exception {

    public ApplicationVetoException(String message) {
        super(message);
    }
}
