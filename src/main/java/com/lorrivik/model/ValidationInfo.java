/*
 * Immutable validation result: a validity flag plus a warning title and message, all set once in
 * the constructor since there are no setters.
 */
package com.lorrivik.model;

import java.beans.ConstructorProperties;

public class ValidationInfo {

    private boolean valid;

    private String warningTitle;

    private String warningMessage;

    public boolean isValid() {
        return valid;
    }

    public String getWarningTitle() {
        return warningTitle;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    /**
     * Names the constructor parameters for java.beans tools, which must rebuild this setter-less
     * object through this constructor in the listed order.
     */
    @ConstructorProperties(value = { "valid", "warningTitle", "warningMessage" })
    public ValidationInfo(boolean valid, String warningTitle,
                          String warningMessage) {
        super();

        this.valid = valid;
        this.warningTitle = warningTitle;
        this.warningMessage = warningMessage;
    }
}
