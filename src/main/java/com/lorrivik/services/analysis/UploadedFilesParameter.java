/*
 * Immutable holder, passed in a list to AdvancedAnalysisService.populateParameters, of one
 * uploaded file's name, the component name it belongs to and its content as a String.
 */
package com.lorrivik.services.analysis;

public class UploadedFilesParameter {

    private final String fileName;
    private final String componentName;
    private final String fileContent;

    public UploadedFilesParameter(String fileName, String componentName, String fileContent) {
        this.fileName = fileName;
        this.componentName = componentName;
        this.fileContent = fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getFileContent() {
        return fileContent;
    }
}
