/*
 * Carries the sample identifier annotation and a map of reference levels from the sample
 * annotations page to the wizard model, which stores a new instance each time that page closes.
 */
package com.lorrivik.ui.analysis.wizzard;

import java.beans.ConstructorProperties;
import java.util.Map;

public class JSData {
    private String sampleAnnotationId;
    private Map<String,String> sampleReferenceLevels;

    public String getSampleAnnotationId() {
        return sampleAnnotationId;
    }

    public Map<String, String> getSampleReferenceLevels() {
        return sampleReferenceLevels;
    }

    public void setSampleAnnotationId(String sampleAnnotationId) {
        this.sampleAnnotationId = sampleAnnotationId;
    }

    public void setSampleReferenceLevels(Map<String, String> sampleReferenceLevels) {
        this.sampleReferenceLevels = sampleReferenceLevels;
    }

    public JSData() {
    }

    /**
     * Names the parameters in order for bean tools that build instances from properties; the map
     * is stored as passed, not copied.
     */
    public @ConstructorProperties({"sampleAnnotationId", "sampleReferenceLevels"}) JSData(String sampleAnnotationId, Map<String, String> sampleReferenceLevels) {
        this.sampleAnnotationId = sampleAnnotationId;
        this.sampleReferenceLevels = sampleReferenceLevels;
    }

}
