/*
 * Maps one row of the lane table: file and instrument metadata for a lane, numeric QC results each
 * paired with a QCFlag, and links to its sample, codeset and QC parameters. Messages and set
 * annotations are loaded together with the lane, through rows whose own lane field holds the
 * foreign key. The treatmentGroup field lives only in memory. Every property has a plain getter
 * and setter, and the long constructor fills all fields at once.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity @Table(name = "lane") public class LaneV1 extends com.lorrivik.model.Entity {
    /**
     * Stays 0 on a new lane until the database assigns an identity value on insert.
     */
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY) private long id;
    /**
     * The 4000 length applies to schema generation; string columns without a length, such as
     * rcc_file_version, take the JPA default of 255.
     */
    @Column(name = "rcc_file_name", length = 4000) private String rccFileName;
    @Column(name = "description", length = 4000) private String description;
    @Column(name = "data_file_path", length = 4000) private String dataFilePath;
    @Column(name = "rcc_file_version") private String rccFileVersion;
    @Column(name = "software_version") private String softwareVersion;
    @Column(name = "import_date") private java.util.Date importDate;
    @Column(name = "scanner_id") private String scannerId;
    @Column(name = "system_apf") private String systemAPF;
    /**
     * The int columns read 0 on a new lane and cannot hold null. The Double fields stay null until
     * set, so they can tell a missing measurement from a zero one.
     */
    @Column(name = "stage_position") private int stagePosition;
    @Column(name = "binding_density") private Double bindingDensity;
    @Column(name = "fov_count") private int fovCount;
    @Column(name = "fov_counted") private int fovCounted;
    /**
     * Binds the field cartridgeId to the column cartrige_id exactly as written; JPQL queries use
     * the field name and native SQL uses the column name.
     */
    @Column(name = "cartrige_id") private String cartridgeId;
    @Column(name = "lane_number") private int laneNumber;

    /**
     * Each QC measure has a Double value and a matching QCFlag; spotDensityQCFlag is the only flag
     * with no value column beside it.
     */
    @Column(name = "fov_qc") private Double fovQC;
    @Column(name = "fov_qc_flag") private QCFlag fovQCFlag;
    @Column(name = "spot_density_qc_flag") private QCFlag spotDensityQCFlag;
    @Column(name = "positive_control_qc") private Double positiveControlQC;
    @Column(name = "positive_control_qc_flag") private QCFlag positiveControlQCFlag;
    /**
     * The column names drop the QC suffix that the field name carries (fm_detection,
     * fm_detection_flag), so mappings follow the column strings, not the field names.
     */
    @Column(name = "fm_detection") private Double fmDetectionQC;
    @Column(name = "fm_detection_flag") private QCFlag fmDetectionFlag;
    @Column(name = "fragmentation_qc") private Double fragmentationQC;
    @Column(name = "fragmentation_qc_flag") private QCFlag fragmentationQCFlag;
    @Column(name = "inv_qc") private Double invQC;
    @Column(name = "inv_qc_flag") private QCFlag invQCFlag;

    @Column(name = "code_summary_file_path", length = 4000) private String codeSummaryFilePath;
    @Column(name = "gene_rlf", length = 4000) private String geneRLF;
    /**
     * A lane built with the no-argument constructor starts as Gender.Unknown. Gender is also
     * stored by ordinal, and the full constructor replaces this value with whatever is passed,
     * null included.
     */
    @Column(name = "gender") private Gender gender = Gender.Unknown;

    @Column(name = "owner") private String owner;
    @Column(name = "comments", length = 4000) private String comments;
    @Column(name = "scanned_date") private java.util.Date scannedDate;

    /**
     * With no join column given, both many-to-one links take foreign key column names derived from
     * their field names, and by JPA default they load with the lane.
     */
    @ManyToOne private SampleV1 sample;
    @ManyToOne private CodesetV1 codeset;

    /**
     * Has no initializer, so it stays null on a new lane until setMessages or a load fills it.
     * MessageV1.lane owns the link, and that side's cascade persists or merges a new lane saved
     * through a message.
     */
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER) private Set<MessageV1> messages;

    /**
     * Loaded eagerly like messages, but starts as an empty list. LaneSetAnnotationV1.lane owns the
     * link, so an annotation added here is not saved unless its lane field is set too.
     */
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER) private List<LaneSetAnnotationV1> annotations = new ArrayList<LaneSetAnnotationV1>();

    /**
     * A many-to-one link, so several lanes may reference the same QCParameterV1 row.
     */
    @ManyToOne private QCParameterV1 qcParameter;

    /**
     * Not persisted: it is empty after a lane is reloaded and is set only through
     * setTreatmentGroup or the full constructor.
     */
    @Transient private ConditionV1 treatmentGroup;


    @Override public long getId() {
        return id;
    }

    public String getRccFileName() {
        return rccFileName;
    }

    public String getDescription() {
        return description;
    }

    public String getDataFilePath() {
        return dataFilePath;
    }

    public String getRccFileVersion() {
        return rccFileVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public java.util.Date getImportDate() {
        return importDate;
    }

    public String getScannerId() {
        return scannerId;
    }

    public String getSystemAPF() {
        return systemAPF;
    }

    public int getStagePosition() {
        return stagePosition;
    }

    public Double getBindingDensity() {
        return bindingDensity;
    }

    public int getFovCount() {
        return fovCount;
    }

    public int getFovCounted() {
        return fovCounted;
    }

    public String getCartridgeId() {
        return cartridgeId;
    }

    public int getLaneNumber() {
        return laneNumber;
    }

    public Double getFovQC() {
        return fovQC;
    }

    public QCFlag getFovQCFlag() {
        return fovQCFlag;
    }

    public QCFlag getSpotDensityQCFlag() {
        return spotDensityQCFlag;
    }

    public Double getPositiveControlQC() {
        return positiveControlQC;
    }

    public QCFlag getPositiveControlQCFlag() {
        return positiveControlQCFlag;
    }

    public Double getFmDetectionQC() {
        return fmDetectionQC;
    }

    public QCFlag getFmDetectionFlag() {
        return fmDetectionFlag;
    }

    public Double getFragmentationQC() {
        return fragmentationQC;
    }

    public QCFlag getFragmentationQCFlag() {
        return fragmentationQCFlag;
    }

    public Double getInvQC() {
        return invQC;
    }

    public QCFlag getInvQCFlag() {
        return invQCFlag;
    }

    public String getCodeSummaryFilePath() {
        return codeSummaryFilePath;
    }

    public String getGeneRLF() {
        return geneRLF;
    }

    public Gender getGender() {
        return gender;
    }

    public String getOwner() {
        return owner;
    }

    public String getComments() {
        return comments;
    }

    public java.util.Date getScannedDate() {
        return scannedDate;
    }

    public SampleV1 getSample() {
        return sample;
    }

    public CodesetV1 getCodeset() {
        return codeset;
    }

    /**
     * Returns the live set, or null for a new lane whose messages were never set.
     */
    public Set<MessageV1> getMessages() {
        return messages;
    }

    /**
     * Returns the list itself, so callers that add to it change this lane's in-memory state
     * directly.
     */
    public List<LaneSetAnnotationV1> getAnnotations() {
        return annotations;
    }

    public QCParameterV1 getQcParameter() {
        return qcParameter;
    }

    public ConditionV1 getTreatmentGroup() {
        return treatmentGroup;
    }


    public void setId(long id) {
        this.id = id;
    }

    public void setRccFileName(String rccFileName) {
        this.rccFileName = rccFileName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDataFilePath(String dataFilePath) {
        this.dataFilePath = dataFilePath;
    }

    public void setRccFileVersion(String rccFileVersion) {
        this.rccFileVersion = rccFileVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setImportDate(java.util.Date importDate) {
        this.importDate = importDate;
    }

    public void setScannerId(String scannerId) {
        this.scannerId = scannerId;
    }

    public void setSystemAPF(String systemAPF) {
        this.systemAPF = systemAPF;
    }

    public void setStagePosition(int stagePosition) {
        this.stagePosition = stagePosition;
    }

    public void setBindingDensity(Double bindingDensity) {
        this.bindingDensity = bindingDensity;
    }

    public void setFovCount(int fovCount) {
        this.fovCount = fovCount;
    }

    public void setFovCounted(int fovCounted) {
        this.fovCounted = fovCounted;
    }

    public void setCartridgeId(String cartridgeId) {
        this.cartridgeId = cartridgeId;
    }

    public void setLaneNumber(int laneNumber) {
        this.laneNumber = laneNumber;
    }

    public void setFovQC(Double fovQC) {
        this.fovQC = fovQC;
    }

    public void setFovQCFlag(QCFlag fovQCFlag) {
        this.fovQCFlag = fovQCFlag;
    }

    public void setSpotDensityQCFlag(QCFlag spotDensityQCFlag) {
        this.spotDensityQCFlag = spotDensityQCFlag;
    }

    public void setPositiveControlQC(Double positiveControlQC) {
        this.positiveControlQC = positiveControlQC;
    }

    public void setPositiveControlQCFlag(QCFlag positiveControlQCFlag) {
        this.positiveControlQCFlag = positiveControlQCFlag;
    }

    public void setFmDetectionQC(Double fmDetectionQC) {
        this.fmDetectionQC = fmDetectionQC;
    }

    public void setFmDetectionFlag(QCFlag fmDetectionFlag) {
        this.fmDetectionFlag = fmDetectionFlag;
    }

    public void setFragmentationQC(Double fragmentationQC) {
        this.fragmentationQC = fragmentationQC;
    }

    public void setFragmentationQCFlag(QCFlag fragmentationQCFlag) {
        this.fragmentationQCFlag = fragmentationQCFlag;
    }

    public void setInvQC(Double invQC) {
        this.invQC = invQC;
    }

    public void setInvQCFlag(QCFlag invQCFlag) {
        this.invQCFlag = invQCFlag;
    }

    public void setCodeSummaryFilePath(String codeSummaryFilePath) {
        this.codeSummaryFilePath = codeSummaryFilePath;
    }

    public void setGeneRLF(String geneRLF) {
        this.geneRLF = geneRLF;
    }

    /**
     * Accepts null, which replaces the Unknown default.
     */
    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setScannedDate(java.util.Date scannedDate) {
        this.scannedDate = scannedDate;
    }

    public void setSample(SampleV1 sample) {
        this.sample = sample;
    }

    public void setCodeset(CodesetV1 codeset) {
        this.codeset = codeset;
    }

    /**
     * Replaces the collection reference, so a set loaded by the provider is swapped out rather
     * than filled.
     */
    public void setMessages(Set<MessageV1> messages) {
        this.messages = messages;
    }

    public void setAnnotations(List<LaneSetAnnotationV1> annotations) {
        this.annotations = annotations;
    }

    public void setQcParameter(QCParameterV1 qcParameter) {
        this.qcParameter = qcParameter;
    }

    public void setTreatmentGroup(ConditionV1 treatmentGroup) {
        this.treatmentGroup = treatmentGroup;
    }

    /**
     * JPA uses this to build lanes from rows; it leaves gender at Unknown, annotations empty and
     * messages null.
     */
    public LaneV1() {
    }

    @ConstructorProperties({ "id", "rccFileName", "description", "dataFilePath", "rccFileVersion", "softwareVersion", "importDate", "scannerId", "systemAPF", "stagePosition", "bindingDensity", "fovCount", "fovCounted", "cartridgeId", "laneNumber", "fovQC", "fovQCFlag", "spotDensityQCFlag", "positiveControlQC", "positiveControlQCFlag", "fmDetectionQC", "fmDetectionFlag", "fragmentationQC", "fragmentationQCFlag", "invQC", "invQCFlag", "codeSummaryFilePath", "geneRLF", "gender", "owner", "comments", "scannedDate", "sample", "codeset", "messages", "annotations", "qcParameter", "treatmentGroup" }) public LaneV1(long id, String rccFileName, String description, String dataFilePath, String rccFileVersion, String softwareVersion, java.util.Date importDate, String scannerId, String systemAPF, int stagePosition, Double bindingDensity, int fovCount, int fovCounted, String cartridgeId, int laneNumber, Double fovQC, QCFlag fovQCFlag, QCFlag spotDensityQCFlag, Double positiveControlQC, QCFlag positiveControlQCFlag, Double fmDetectionQC, QCFlag fmDetectionFlag, Double fragmentationQC, QCFlag fragmentationQCFlag, Double invQC, QCFlag invQCFlag, String codeSummaryFilePath, String geneRLF, Gender gender, String owner, String comments, java.util.Date scannedDate, SampleV1 sample, CodesetV1 codeset, Set<MessageV1> messages, List<LaneSetAnnotationV1> annotations, QCParameterV1 qcParameter, ConditionV1 treatmentGroup) {
        this.id = id;
        this.rccFileName = rccFileName;
        this.description = description;
        this.dataFilePath = dataFilePath;
        this.rccFileVersion = rccFileVersion;
        this.softwareVersion = softwareVersion;
        this.importDate = importDate;
        this.scannerId = scannerId;
        this.systemAPF = systemAPF;
        this.stagePosition = stagePosition;
        this.bindingDensity = bindingDensity;
        this.fovCount = fovCount;
        this.fovCounted = fovCounted;
        this.cartridgeId = cartridgeId;
        this.laneNumber = laneNumber;
        this.fovQC = fovQC;
        this.fovQCFlag = fovQCFlag;
        this.spotDensityQCFlag = spotDensityQCFlag;
        this.positiveControlQC = positiveControlQC;
        this.positiveControlQCFlag = positiveControlQCFlag;
        this.fmDetectionQC = fmDetectionQC;
        this.fmDetectionFlag = fmDetectionFlag;
        this.fragmentationQC = fragmentationQC;
        this.fragmentationQCFlag = fragmentationQCFlag;
        this.invQC = invQC;
        this.invQCFlag = invQCFlag;
        this.codeSummaryFilePath = codeSummaryFilePath;
        this.geneRLF = geneRLF;
        // A null gender here replaces the Unknown default.
        this.gender = gender;
        this.owner = owner;
        this.comments = comments;
        this.scannedDate = scannedDate;
        this.sample = sample;
        this.codeset = codeset;
        // Collections are kept by reference, so a null here leaves messages or annotations null.
        this.messages = messages;
        this.annotations = annotations;
        this.qcParameter = qcParameter;
        this.treatmentGroup = treatmentGroup;
    }
}
