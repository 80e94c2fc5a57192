// Stand-in for the application framework's DataModelException (commercial, not served).
package com.jidesoft.app.framework;

public class DataModelException extends Exception {

    public DataModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
