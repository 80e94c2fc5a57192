/*
 * One parsed entry with probe, gene and classification details plus the line it came from.
 * toString shows only the gene name and code class.
 */
package com.lorrivik.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
public class FileRecord {
    private String probeName;
    private String geneName;
    private String codeClass;
    private Integer classification;
    private String sequence;
    private String barcode;
    private String species;
    private String accession;
    private String comments;
    private AnalyteType analyteType;
    private int lineNumber;

    /**
     * Takes code class before gene name, the reverse of the five-argument constructor, so swapped
     * arguments still compile. Unset fields stay null or zero.
     */
    public FileRecord(String codeClass, String geneName, int lineNumber) {
        this.geneName = geneName;
        this.codeClass = codeClass;
        this.lineNumber = lineNumber;
    }

    public FileRecord(String probeName, String geneName, String codeClass, AnalyteType analyteType, int lineNumber) {
        this.probeName = probeName;
        this.geneName = geneName;
        this.codeClass = codeClass;
        this.analyteType = analyteType;
        this.lineNumber = lineNumber;
    }

    @Override
    public String toString() {
        return "Gene Name='" + geneName + '\'' + ", Code Class='" + codeClass + '\'';
    }
}
