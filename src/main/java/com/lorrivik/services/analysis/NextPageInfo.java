/*
 * Read-only result of AdvancedAnalysisService.getNextPageInfo: a page identifier plus a final-page
 * flag.
 */
package com.lorrivik.services.analysis;

public class NextPageInfo {

    private String identifier;
    private boolean finalPage;

    public NextPageInfo(String identifier, boolean finalPage) {
        this.identifier = identifier;
        this.finalPage = finalPage;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isFinalPage() {
        return finalPage;
    }
}
