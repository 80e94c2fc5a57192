/*
 * JPA entity for the LANE table: one row per lane, holding file paths, instrument and run details,
 * and QC measurements each paired with a QCFlag. It links to its sample, codeset and QC parameter.
 * Messages and lane samples point back at the lane through their own foreign keys and are fetched
 * eagerly with it. Merged lanes form a self-referencing many-to-many that also loads at once.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "LANE")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LaneV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "rcc_file_name", length = 4000)
    private String rccFileName;

    @Column(name = "description", length = 4000)
    private String description;

    @Column(name = "data_file_path", length = 4000)
    private String dataFilePath;

    @Column(name = "rcc_file_version")
    private String rccFileVersion;

    @Column(name = "software_version")
    private String softwareVersion;

    @Column(name = "import_date")
    private Date importDate;

    @Column(name = "scanner_id")
    private String scannerId;

    @Column(name = "system_apf")
    private String systemAPF;

    /**
     * stagePosition, fovCount, fovCounted and laneNumber are primitive ints, so they start at 0
     * and cannot hold a missing value, unlike the Integer and Double columns.
     */
    @Column(name = "stage_position")
    private int stagePosition;

    @Column(name = "binding_density")
    private Double bindingDensity;

    @Column(name = "fov_count")
    private int fovCount;

    @Column(name = "fov_counted")
    private int fovCounted;

    @Column(name = "cartrige_id")
    private String cartridgeId;

    @Column(name = "lane_number")
    private int laneNumber;

    @Column(name = "codeset_number")
    private Integer codesetNumber;

    /**
     * The QC values are Double, so a lane with no measurement can hold null; each value is
     * followed by its own flag field.
     */
    @Column(name = "fov_qc")
    private Double fovQC;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "fov_qc_flag")
    private QCFlag fovQCFlag;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "spot_density_qc_flag")
    private QCFlag spotDensityQCFlag;

    @Column(name = "positive_control_qc")
    private Double positiveControlQC;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "positive_control_qc_flag")
    private QCFlag positiveControlQCFlag;

    @Column(name = "fm_detection")
    private Double fmDetectionQC;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "fm_detection_flag")
    private QCFlag fmDetectionFlag;

    @Column(name = "fragmentation_qc")
    private Double fragmentationQC;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "fragmentation_qc_flag")
    private QCFlag fragmentationQCFlag;

    @Column(name = "inv_qc")
    private Double invQC;

    @Enumerated(EnumType.ORDINAL)
    @Column(name = "inv_qc_flag")
    private QCFlag invQCFlag;

    @Column(name = "code_summary_file_path", length = 4000)
    private String codeSummaryFilePath;

    @Column(name = "low_counts_file_path", length = 4000)
    private String lowCountsFilePath;

    @Column(name = "gene_rlf", length = 4000)
    private String geneRLF;

    /**
     * Starts as Gender.Unknown on instances built with the no-arg constructor, and is stored by
     * ordinal like the QC flags.
     */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "gender")
    private Gender gender = Gender.Unknown;

    @Column(name = "owner")
    private String owner;

    @Column(name = "comments", length = 4000)
    private String comments;

    @Column(name = "scanned_date")
    private Date scannedDate;

    @ManyToOne
    private SampleV3 sample;

    @ManyToOne
    private CodesetV3 codeset;

    /**
     * Inverse of MessageV3.lane: the message table's foreign key decides membership, and EAGER
     * fetch loads every message of the lane with it.
     */
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER)
    private Set<MessageV3> messages = new HashSet<>();

    /**
     * Inverse of LaneSampleV3.lane, so adding to this list alone is not saved; the lane sample's
     * lane field must be set for the link to persist.
     */
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER)
    private List<LaneSampleV3> laneSamples = new ArrayList<>();


    @ManyToOne
    private QCParameterV3 qcParameter;

    /**
     * Owning side of a self-join stored in a join table named by JPA defaults; LazyCollection
     * FALSE loads the list whenever the lane is loaded.
     */
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<LaneV3> mergedLanes = new ArrayList<>();

    @Column(name="sample_name")
    private String sampleName;
}
