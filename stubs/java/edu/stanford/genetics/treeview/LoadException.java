// Stand-in for Java TreeView's LoadException (not served by any registry): a data file could not
// be loaded.
package edu.stanford.genetics.treeview;

public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }

    public LoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
