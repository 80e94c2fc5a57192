/*
 * JPA entity for the LANE table, holding one imported lane: its file paths, scanner and cartridge
 * details, counts and links to its sample, codeset, messages, lane samples, set annotations, QC
 * details and merged lanes. Persisted columns sit beside transient QC values and flags that live
 * only in memory. Codeset-based queries pass straight through to the linked codeset, so most of
 * them need it set first. The lane also serves as a lanes provider that yields just itself.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;
import com.lorrivik.model.QCParameterAware;
import com.lorrivik.model.SystemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.NotImplementedException;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Loads the lanes whose id is in the supplied ids collection, sorted by ascending id.
 */
@NamedQueries({
        @NamedQuery(name = "findLanesByIds",
                query = "from Lane l where l.id in (:ids) order by l.id")
})
@Entity
@Table(name = "LANE")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Lane extends com.lorrivik.model.Entity implements Comparable<Lane>, LanesProvider, QCParameterAware, QCFlagAware {
    // The database assigns the id on insert; being a primitive, an unsaved lane reads 0.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Getter
    @Setter
    private long id;
    @Column(name = "rcc_file_name", length = 4000)
    @Getter
    @Setter
    private String rccFileName;
    @Column(name = "description", length = 4000)
    @Getter
    @Setter
    private String description;
    @Column(name = "data_file_path", length = 4000)
    @Getter
    @Setter
    private String dataFilePath;
    @Column(name = "rcc_file_version")
    @Getter
    @Setter
    private String rccFileVersion;
    @Column(name = "software_version")
    @Getter
    @Setter
    private String softwareVersion;
    // Lombok adds only a getter here; the explicit setter below stores the value through the
    // inherited cutDate.
    @Column(name = "import_date")
    @Getter
    private Date importDate;
    @Column(name = "scanner_id")
    @Getter
    @Setter
    private String scannerId;
    @Column(name = "system_apf")
    @Getter
    @Setter
    private String systemAPF;
    @Column(name = "stage_position")
    @Getter
    @Setter
    private int stagePosition;
    // Nullable; getSpotDensityQC returns this same value, so there is no separate spot density
    // field.
    @Column(name = "binding_density")
    @Getter
    @Setter
    private Double bindingDensity;
    @Column(name = "fov_count")
    @Getter
    @Setter
    private int fovCount;
    @Column(name = "fov_counted")
    @Getter
    @Setter
    private int fovCounted;
    @Column(name = "cartrige_id")
    @Getter
    @Setter
    private String cartridgeId;
    @Column(name = "lane_number")
    @Getter
    @Setter
    private int laneNumber;
    @Column(name = "codeset_number")
    @Getter
    @Setter
    private int codesetNumber;
    // The transient QC values and flags are never written to the database and are gone when a lane
    // is reloaded, so they must be computed again.
    @Transient
    @Getter
    @Setter
    private Double fovQC;
    @Transient
    @Getter
    @Setter
    private QCFlag fovQCFlag;
    @Transient
    @Getter
    @Setter
    private QCFlag spotDensityQCFlag;
    @Transient
    @Getter
    @Setter
    private Double positiveControlQC;
    @Transient
    @Getter
    @Setter
    private QCFlag positiveControlQCFlag;
    @Transient
    @Getter
    @Setter
    private Double fmDetectionQC;
    @Transient
    @Getter
    @Setter
    private QCFlag fmDetectionFlag;
    @Transient
    @Getter
    @Setter
    private Double fragmentationQC;
    @Transient
    @Getter
    @Setter
    private QCFlag fragmentationQCFlag;
    @Transient
    @Getter
    @Setter
    private Double invQC;
    @Transient
    @Getter
    @Setter
    private QCFlag invQCFlag;
    @Column(name = "code_summary_file_path", length = 4000)
    @Getter
    @Setter
    private String codeSummaryFilePath;
    @Column(name = "low_counts_file_path", length = 4000)
    @Getter
    @Setter
    private String lowCountsFilePath;
    // Only a getter is generated; the explicit setter uppercases the value before storing it.
    @Column(name = "gene_rlf", length = 4000)
    @Getter
    private String geneRLF;
    // The Unknown default comes from the field initializer, which the builder skips because it
    // lacks Builder.Default; builder-made lanes get null unless gender is given.
    @Enumerated(EnumType.STRING)
    @Column(name = "gender")
    @Getter
    @Setter
    private Gender gender = Gender.Unknown;
    @Column(name = "owner")
    @Getter
    @Setter
    private String owner;
    @Column(name = "comments", length = 4000)
    @Getter
    @Setter
    private String comments;
    @Column(name = "scanned_date")
    @Getter
    private Date scannedDate;
    @ManyToOne
    @Getter
    @Setter
    private Sample sample;
    @ManyToOne
    @Getter
    @Setter
    private Codeset codeset;
    // Builder.Default keeps the empty set for builder-made lanes, so getAllMessages can iterate
    // without a null check.
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER)
    @Getter
    @Setter
    @Builder.Default
    private Set<Message> messages = new HashSet<>();
    // Without Builder.Default, a lane from the builder has null here unless the list is passed in.
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER)
    @Getter
    @Setter
    private List<LaneSample> laneSamples = new ArrayList<>();
    // Loaded by a separate select (not joined), ordered so that index i holds set number i.
    @OneToMany(mappedBy = "lane")
    @LazyCollection(LazyCollectionOption.FALSE)
    @OrderBy("setNumber")
    @Getter
    private List<LaneSetAnnotation> annotations = new ArrayList<>();
    @Transient
    @Getter
    @Setter
    private QCParameter qcParameter;
    // Links to other lanes, loaded at once rather than lazily.
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    @Getter
    @Setter
    private List<Lane> mergedLanes = new ArrayList<>();
    @Column(name = "sample_name")
    @Getter
    @Setter
    private String sampleName;
    // Lazily loaded and without an initializer, so it stays null until loaded or set.
    @OneToMany(mappedBy = "lane", fetch = FetchType.LAZY)
    @Getter
    @Setter
    private List<QCDetails> qcDetailsList;
    @Transient
    private Map<AnalyteType, QCDetails> analyteTypeQCDetailsMap;
    // Defaults to NO; isQcFlagUp is true only when this is YES.
    @Enumerated(EnumType.STRING)
    @Column(name = "qc_flag")
    @Getter
    @Setter
    private QCFlag qcFlag = QCFlag.NO;
    @Column(name = "batch_id")
    @Getter
    @Setter
    private String batchId;

    public void setImportDate(Date importDate) {
        this.importDate = cutDate(importDate);
    }

    // For example "abc" is stored as "ABC", and null stays null; toUpperCase uses the default
    // locale.
    public void setGeneRLF(String geneRLF) {
        this.geneRLF = (geneRLF != null) ? geneRLF.toUpperCase() : null;
    }

    public void setScannedDate(Date scannedDate) {
        this.scannedDate = cutDate(scannedDate);
    }

    public Double getSpotDensityQC() {
        return bindingDensity;
    }

    @Override
    public List<AnalyteTypeDetails> getAnalyteTypeDetailsList(){
        // Needs a codeset; the call is made on it with no null check.
        return codeset.getAnalyteTypeDetailsList();
    }
    
    @Override
    public boolean containsAnalyteType(AnalyteType analyteType) {
        throw new NotImplementedException("Method has not been implemented yet");
    }

    // Unlike getSystemType, this returns null when no codeset is linked.
    public CodesetType getCodesetType() {
        if (codeset == null) {
            return null;
        }
        return codeset.getCodesetType();
    }

    @Override
    public SystemType getSystemType() {
        return codeset.getSystemType();
    }

    @Override
    public boolean isMultiplexed() {
        // Needs a codeset, whereas isMultiplexed32 returns false when none is set.
        return getCodeset().isMultiplexedFlag();
    }

    @Override
    public boolean isMultiplexed32() {
        return getCodeset() != null && getCodeset().isMultiplexed32Flag();
    }

    @Transient
    public boolean isQcFlagUp() {
        return qcFlag == QCFlag.YES;
    }

    // Joins the message texts with newlines between them and none at the end. For example, texts
    // "A" and "B" give "A\nB", and no messages give "". The order follows the set's iteration
    // order, which a HashSet does not fix.
    @Transient
    public String getAllMessages() {
        StringBuilder builder = new StringBuilder();
        for (Message message : getMessages()) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(message.getMessageText());
        }
        return builder.toString();
    }
    // A single lane provides itself as a one-element list; the list from singletonList cannot be
    // modified.
    @Override
    public List<Lane> getLanes() {
        return Collections.singletonList(this);
    }

    // Same answer as isMultiplexed32, so it is false when no codeset is set.
    @Override
    public boolean isPlex32() {
        return isMultiplexed32();
    }

    // Orders lanes by RCC file name as a plain string comparison, so "a.RCC" sorts before "b.RCC".
    // Both lanes need a non-null file name.
    @Override
    public int compareTo(Lane o) {
        return getRccFileName().compareTo(o.getRccFileName());
    }

    // Returns just the file name, which may be null.
    @Override
    public String toString() {
        return rccFileName;
    }
}
