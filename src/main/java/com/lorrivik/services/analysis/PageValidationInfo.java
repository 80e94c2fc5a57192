/*
 * Result of AdvancedAnalysisService.isPageValid: a validity flag with an error title and message;
 * the constructor does not check the strings against the flag.
 */
package com.lorrivik.services.analysis;

public class PageValidationInfo {

    private boolean pageValid;
    private String errorTitle;
    private String errorMessage;

    public PageValidationInfo(boolean pageValid, String errorTitle, String errorMessage) {
        this.pageValid = pageValid;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
    }

    public boolean isPageValid() {
        return pageValid;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
