/*
 * Key strings for the fields of an RLF file, grouped by section: header, class, column and record.
 */
package com.lorrivik.services.importing.impl;

/**
 * Every value here is in lower case, including the multi-word ones such as "nbasepair" and
 * "classpreparer".
 */
public interface RLFConstants {

    //header section
    String DATE = "date";
    String VERSION = "version";
    String NSPOT = "nspot";
    String BACKBONE = "backbone";
    String NBASE_PAIR = "nbasepair";
    String CLASS_COUNT = "classcount";
    String RECORD_COUNT = "recordcount";
    String COLUMN_COUNT = "columncount";
    //class section
    String CLASS_NAME = "classname";
    String CLASS_ACTIVE = "classactive";
    String CLASS_DATE = "classdate";
    String CLASS_SOURCE = "classsource";
    String CLASS_PREPARER = "classpreparer";

    //column section
    String COLUMNS = "columns";

    //record section
    String RECORD = "record";
    String ACCESSION = "accession";
    String BARCODE = "barcode";
    String CLASSIFICATION = "classification";
    String COMMENTS = "comments";
    String PROBE_ID = "probeid";

    String GENE_NAME = "genename";
    String TARGET_SEQ = "targetseq";
    String SPECIES = "species";

}
