/*
 * JPA entity holding one analyte type's details: the codeset it uses, its codeset records, and
 * whether it is multiplexed or 32-multiplexed. The file records travel with the object in memory
 * but are never written to the table. One constructor starts a new unsaved entry from the analyte
 * type, files and flags, and the other sets every field, including id.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.FileRecord;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * @see AnalyteType
 */
@NoArgsConstructor
@Getter
@Setter
@Entity
@Table(name = "analyte_type_details")
public class AnalyteTypeDetails extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Enumerated(EnumType.STRING)
    @Column(name = "analyte_type", nullable = false)
    private AnalyteType analyteType;
    /**
     * codeset is not set by the four-argument constructor, so a new entry has a null codeset until
     * the setter is called.
     */
    @ManyToOne
    private Codeset codeset;
    /**
     * Lazy fetch means the records are loaded on first access, which needs an open persistence
     * session for a loaded entity.
     */
    @OneToMany(fetch = FetchType.LAZY)
    private List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();
    @Column(name = "multiplexed_flag")
    private boolean multiplexedFlag;
    @Column(name = "multiplexed_32_flag")
    private boolean multiplexed32Flag;

    /**
     * Transient, so this list is lost after a reload from the database and a loaded entity starts
     * with an empty list.
     */
    @Transient
    private List<FileRecord> fileRecords = new ArrayList<FileRecord>();

    /**
     * Leaves id 0, codeset null and codesetRecords as the empty list from the field initializer;
     * the passed fileRecords list is stored as given.
     */
    public AnalyteTypeDetails(AnalyteType analyteType, List<FileRecord> fileRecords, boolean multiplexedFlag, boolean multiplexed32Flag) {
        this.analyteType = analyteType;
        this.fileRecords = fileRecords;
        this.multiplexedFlag = multiplexedFlag;
        this.multiplexed32Flag = multiplexed32Flag;
    }

    /**
     * ConstructorProperties names each parameter, in order, as a bean property so that tools can
     * rebuild the object through this constructor.
     */
    @ConstructorProperties({"id", "analyteType", "codeset", "codesetRecords", "multiplexedFlag", "multiplexed32Flag",
            "fileRecords"})
    public AnalyteTypeDetails(long id, AnalyteType analyteType, Codeset codeset, List<CodesetRecord> codesetRecords,
            boolean multiplexedFlag, boolean multiplexed32Flag, List<FileRecord> fileRecords) {
        this.id = id;
        this.analyteType = analyteType;
        this.codeset = codeset;
        this.codesetRecords = codesetRecords;
        this.multiplexedFlag = multiplexedFlag;
        this.multiplexed32Flag = multiplexed32Flag;
        this.fileRecords = fileRecords;
    }
}
