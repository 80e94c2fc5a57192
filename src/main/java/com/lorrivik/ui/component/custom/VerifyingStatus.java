package com.lorrivik.ui.component.custom;

/**
 * Read-only holder pairing a validity flag with an optional warning title and message.
 */
public class VerifyingStatus {

    private boolean valid;
    private String warningTitle;
    private String warningMessage;

    /**
     * Leaves both warning strings null, so callers reading them after this constructor get null.
     */
    public VerifyingStatus(boolean valid) {
        this.valid = valid;
    }

    public VerifyingStatus(boolean valid, String warningTitle, String warningMessage) {
        this.valid = valid;
        this.warningTitle = warningTitle;
        this.warningMessage = warningMessage;
    }

    public boolean isValid() {
        return valid;
    }

    public String getWarningTitle() {
        return warningTitle;
    }

    public String getWarningMessage() {
        return warningMessage;
    }
}
