package com.lorrivik.ndesign.webservice.client;

/**
 * Constant names are sent as-is in the request JSON, so renaming one changes the wire value.
 */
public enum SearchTermType {
    GENE_SEARCH_NSID,
    GENE_SEARCH_REF_SEQ_ACCESSION, // Ref_seq #
    GENE_SEARCH_ENSEMBL_ACCESSION, // Ensembl AC
    GENE_SEARCH_GENE_SYMBOL, // Official gene symbol
    GENE_SEARCH_GENE_SYMBOL_AND_SYNONYMS // Gene symbol or synonyms
}
