/*
 * Key names under which parsed RCC values are stored and looked up; RccData implements this
 * interface so it can name the code summary columns ACCESSION, NAME and CODE_CLASS without a
 * prefix.
 */
package com.lorrivik.services.importing.impl;

public interface RCCConstants {

    //code summary section
    String CODESET_NAME = "codesetName";
    String ACCESSION = "accession";
    /**
     * Lower-case like ACCESSION and NAME, matching the code summary column names after the parser
     * lower-cases them.
     */
    String CODE_CLASS = "codeclass";
    String NAME = "name";

    //header section
    String SYSTEM_TYPE = "systemtype";
    String FILE_VERSION = "fileversion";
    String SOFTWARE_VERSION = "softwareversion";
    String SCANNER_ID = "scannerid";
    String STAGE_POSITION = "stageposition";
    String BINDING_DENSITY = "bindingdensity";
    String FOV_COUNT = "fovcount";
    String FOV_COUNTED = "fovcounted";
    String CARTRIDGE_ID = "cartridgeid";

    //lane section
    String ID = "id";

    String GENE_RLF = "generlf";

    //generlf section
    String DATE = "date";

    String COMMENTS = "comments";
    String OWNER = "owner";

    //system_apf section
    String SYSTEM_APF = "systemapf";

    //samples section
    String SAMPLE_NAME = "sampleName";

    //lanes section
    String COUNT = "count";
}
