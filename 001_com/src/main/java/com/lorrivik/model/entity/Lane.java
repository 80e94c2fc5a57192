/*
 * A persistence-mapped record of one lane: its file paths, scanner and cartridge details, six QC
 * measurements each paired with a QCFlag, and links to its sample, codeset, QC parameters,
 * messages, lane samples and merged lanes. Mapping annotations sit on the fields, so JPA reads and
 * writes the fields directly, and the normalization done in setImportDate, setScannedDate and
 * setGeneRLF runs only on explicit setter calls, not when rows are loaded. getQCFlag folds the six
 * per-check flags into one lane-level YES or NO. getLanes returns the lane itself, so one lane can
 * be used wherever a LanesProvider of many lanes is expected.
 */
package com.lorrivik.model.entity;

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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(name = "LANE")
@NamedQueries({ @NamedQuery(name = "findLanesByIds", query = "from Lane l where l.id in (:ids) order by l.id") })
public class Lane extends com.lorrivik.model.Entity implements Comparable<Lane>, LanesProvider, QCParameterAware, QCFlagAware {

    // Holds the primitive default 0 until the persistence provider assigns a generated value on
    // persist; the copy constructor never sets it, so copies also start at 0.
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
    @Column(name = "stage_position")
    private int stagePosition;
    // Also returned by getSpotDensityQC, so setBindingDensity changes the spot density QC value
    // too.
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

    @Column(name = "fov_qc")
    private Double fovQC;
    // Stored as the enum's ordinal position, as are the other QCFlag and Gender columns, so
    // reordering or inserting constants in those enums changes the meaning of rows already stored.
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

    // Setter calls store this upper-cased, but values loaded from the database keep whatever case
    // the column holds.
    @Column(name = "gene_rlf", length = 4000)
    private String geneRLF;

    // Starts as Unknown for new lanes; the copy constructor overwrites it with the source's value,
    // which may be null.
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
    private Sample sample;
    @ManyToOne
    private Codeset codeset;

    // Inverse side of the Message-to-lane link: the lane column lives on Message, so adding to
    // this set alone does not persist the association. Eager fetch loads every message with the
    // lane.
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER)
    private Set<Message> messages;

    // Inverse side like messages; the lane link must be set on each LaneSample for it to be
    // stored.
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER)
    private List<LaneSample> laneSamples;

    @ManyToOne
    private QCParameter qcParameter;

    // Self-referencing many-to-many that Hibernate loads immediately rather than lazily, so
    // loading a lane also loads its merged lanes.
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<Lane> mergedLanes;

    @Column(name = "sample_name")
    private String sampleName;

    public Lane() {
        // Starting with empty collections lets getAllMessages and callers iterate a new lane
        // without null checks.
        messages = new HashSet<Message>();
        laneSamples = new ArrayList<LaneSample>();
        mergedLanes = new ArrayList<Lane>();
    }

    /**
     * Copies all fields of the given lane except its id.
     */
    public Lane (Lane lane) {
        // This constructor does not chain to the no-argument one, so the collection fields are set
        // only by the copies below and become null when the source's are null.
        this.setRccFileName(lane.getRccFileName());
        this.setDescription ( lane.getDescription());
        this.setDataFilePath(lane.getDataFilePath());
        this.setRccFileVersion( lane.getRccFileVersion());
        this.setSoftwareVersion( lane.getSoftwareVersion());
        this.setImportDate( lane.getImportDate());
        this.setScannerId( lane.getScannerId());
        this.setSystemAPF( lane.getSystemAPF());
        this.setStagePosition( lane.getStagePosition());
        this.setBindingDensity( lane.getBindingDensity());
        this.setFovCount( lane.getFovCount());
        this.setFovCounted( lane.getFovCounted());
        this.setCartridgeId( lane.getCartridgeId());
        this.setLaneNumber( lane.getLaneNumber());
        this.setCodesetNumber( lane.getCodesetNumber());
        this.setFovQC( lane.getFovQC());
        this.setFovQCFlag( lane.getFovQCFlag());
        this.setSpotDensityQCFlag( lane.getSpotDensityQCFlag());
        this.setPositiveControlQC( lane.getPositiveControlQC());
        this.setPositiveControlQCFlag( lane.getPositiveControlQCFlag());
        this.setFmDetectionQC( lane.getFmDetectionQC());
        this.setFmDetectionFlag( lane.getFmDetectionFlag());
        this.setFragmentationQC( lane.getFragmentationQC());
        this.setFragmentationQCFlag( lane.getFragmentationQCFlag());
        this.setInvQC( lane.getInvQC());
        this.setInvQCFlag( lane.getInvQCFlag());
        this.setCodeSummaryFilePath( lane.getCodeSummaryFilePath());
        this.setLowCountsFilePath( lane.getLowCountsFilePath());
        this.setGeneRLF( lane.getGeneRLF());
        // Overwrites the Unknown default with the source's gender, including a null one.
        this.setGender( lane.getGender());
        this.setOwner( lane.getOwner());
        this.setComments( lane.getComments());
        this.setScannedDate( lane.getScannedDate());
        // Sample, codeset and QC parameter are shared references, so changes to those objects
        // through the copy are seen by the source as well.
        this.setSample( lane.getSample());
        this.setCodeset( lane.getCodeset());
        // Each collection is copied into a new container, so adding or removing elements on the
        // copy leaves the source's collections unchanged, while the Message, LaneSample and Lane
        // elements themselves stay shared.
        this.setMessages( lane.getMessages() != null ? new HashSet<Message>(lane.getMessages()) : null);
        this.setLaneSamples( lane.getLaneSamples() != null ? new ArrayList<LaneSample>(lane.getLaneSamples()) : null);
        this.setQcParameter( lane.getQcParameter());
        this.setMergedLanes( lane.getMergedLanes() != null ? new ArrayList<Lane>(lane.getMergedLanes()) : null);
        this.setSampleName(lane.getSampleName());
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRccFileName() {
        return rccFileName;
    }

    public void setRccFileName(String rccFileName) {
        this.rccFileName = rccFileName;
    }

    public String getDataFilePath() {
        return dataFilePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDataFilePath(String dataFilePath) {
        this.dataFilePath = dataFilePath;
    }

    public String getRccFileVersion() {
        return rccFileVersion;
    }

    public void setRccFileVersion(String rccFileVersion) {
        this.rccFileVersion = rccFileVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public Date getImportDate() {
        return importDate;
    }

    public void setImportDate(Date importDate) {
        // Stores the result of cutDate rather than the argument, so getImportDate can differ from
        // the Date that was passed in.
        this.importDate = cutDate(importDate);
    }

    public String getScannerId() {
        return scannerId;
    }

    public void setScannerId(String scannerId) {
        this.scannerId = scannerId;
    }

    public int getStagePosition() {
        return stagePosition;
    }

    public void setStagePosition(int stagePosition) {
        this.stagePosition = stagePosition;
    }

    public int getFovCount() {
        return fovCount;
    }

    public void setFovCount(int fovCount) {
        this.fovCount = fovCount;
    }

    public int getFovCounted() {
        return fovCounted;
    }

    public void setFovCounted(int fovCounted) {
        this.fovCounted = fovCounted;
    }

    public String getCartridgeId() {
        return cartridgeId;
    }

    public void setCartridgeId(String cartridgeId) {
        this.cartridgeId = cartridgeId;
    }

    public int getLaneNumber() {
        return laneNumber;
    }

    public void setLaneNumber(int laneNumber) {
        this.laneNumber = laneNumber;
    }

    public Integer getCodesetNumber() {
        return codesetNumber;
    }

    public void setCodesetNumber(Integer codesetNumber) {
        this.codesetNumber = codesetNumber;
    }

    // No separate spot density value field exists; the value comes from bindingDensity, while its
    // flag lives in spotDensityQCFlag.
    public Double getSpotDensityQC() {
        return bindingDensity;
    }

    public String getCodeSummaryFilePath() {
        return codeSummaryFilePath;
    }

    public void setCodeSummaryFilePath(String codeSummaryFilePath) {
        this.codeSummaryFilePath = codeSummaryFilePath;
    }

    public String getLowCountsFilePath() {
        return lowCountsFilePath;
    }

    public void setLowCountsFilePath(String lowCountsFilePath) {
        this.lowCountsFilePath = lowCountsFilePath;
    }

    public String getGeneRLF() {
        return geneRLF;
    }

    public void setGeneRLF(String geneRLF) {
        // Upper-cases with the default locale so later comparisons see one case, for example
        // "abc12" is stored as "ABC12"; null stays null.
        this.geneRLF = geneRLF != null ? geneRLF.toUpperCase() : null;
    }

    public Set<Message> getMessages() {
        return messages;
    }

    public void setMessages(Set<Message> messages) {
        this.messages = messages;
    }

    public Sample getSample() {
        return sample;
    }

    public void setSample(Sample sample) {
        this.sample = sample;
    }

    public Codeset getCodeset() {
        return codeset;
    }

    public void setCodeset(Codeset codeset) {
        this.codeset = codeset;
    }

    @Override
    public String toString() {
        // Shows the RCC file name only, so it is null when that name is unset and two lanes with
        // the same name print identically.
        return rccFileName;
    }

    @Override
    public List<Lane> getLanes() {
        // Returns an immutable one-element list holding this lane; callers cannot add lanes to it.
        return Collections.singletonList(this);
    }

    @Override
    public QCParameter getQcParameter() {
        return qcParameter;
    }

    public void setQcParameter(QCParameter qcParameter) {
        this.qcParameter = qcParameter;
    }

    public QCFlag getFovQCFlag() {
        return fovQCFlag;
    }

    public void setFovQCFlag(QCFlag fovQCFlag) {
        this.fovQCFlag = fovQCFlag;
    }

    public QCFlag getSpotDensityQCFlag() {
        return spotDensityQCFlag;
    }

    public void setSpotDensityQCFlag(QCFlag spotDensityQCFlag) {
        this.spotDensityQCFlag = spotDensityQCFlag;
    }

    public QCFlag getPositiveControlQCFlag() {
        return positiveControlQCFlag;
    }

    public void setPositiveControlQCFlag(QCFlag positiveControlQCFlag) {
        this.positiveControlQCFlag = positiveControlQCFlag;
    }

    public QCFlag getFmDetectionFlag() {
        return fmDetectionFlag;
    }

    public void setFmDetectionFlag(QCFlag fmDetectionFlag) {
        this.fmDetectionFlag = fmDetectionFlag;
    }


    public QCFlag getFragmentationQCFlag() {
        return fragmentationQCFlag;
    }

    public void setFragmentationQCFlag(QCFlag fragmentationQCFlag) {
        this.fragmentationQCFlag = fragmentationQCFlag;
    }

    public QCFlag getInvQCFlag() {
        return invQCFlag;
    }

    public void setInvQCFlag(QCFlag invQCFlag) {
        this.invQCFlag = invQCFlag;
    }

    public Double getBindingDensity() {
        return bindingDensity;
    }

    public void setBindingDensity(Double bindingDensity) {
        this.bindingDensity = bindingDensity;
    }

    public Double getFovQC() {
        return fovQC;
    }

    public void setFovQC(Double fovQC) {
        this.fovQC = fovQC;
    }

    public Double getPositiveControlQC() {
        return positiveControlQC;
    }

    public void setPositiveControlQC(Double positiveControlQC) {
        this.positiveControlQC = positiveControlQC;
    }

    public Double getFmDetectionQC() {
        return fmDetectionQC;
    }

    public void setFmDetectionQC(Double fmDetection) {
        this.fmDetectionQC = fmDetection;
    }

    public Double getFragmentationQC() {
        return fragmentationQC;
    }

    public void setFragmentationQC(Double fragmentationQC) {
        this.fragmentationQC = fragmentationQC;
    }

    public Double getInvQC() {
        return invQC;
    }

    public void setInvQC(Double invQC) {
        this.invQC = invQC;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Date getScannedDate() {
        return scannedDate;
    }

    public void setScannedDate(Date scannedDate) {
        this.scannedDate = cutDate(scannedDate);
    }

    public String getSystemAPF() {
        return systemAPF;
    }

    public void setSystemAPF(String systemAPF) {
        this.systemAPF = systemAPF;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    @Override
    public List<LaneSample> getLaneSamples() {
        return laneSamples;
    }

    public void setLaneSamples(List<LaneSample> laneSamples) {
        this.laneSamples = laneSamples;
    }

    @Override
    public CodesetType getCodesetType() {
        // Without a codeset there is no type, so this returns null instead of asking the codeset.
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
    public boolean isMultiplexing() {
        return getCodeset().isMultiplexedFlag();
    }

    @Override
    public boolean isMultiplexing32(){
        // Treated as not 32-plex when no codeset is set.
        return getCodeset()!=null && getCodeset().isMultiplexed32Flag();
    }

    @Transient
    public boolean isQcFlagUp() {
        // Passes the combined result of getQCFlag, not any single check's flag, to
        // QCFlag.isFlagUp.
        return QCFlag.isFlagUp(getQCFlag());
    }

    @Override
    @Transient
    public QCFlag getQCFlag(){
        // YES as soon as any one of the six flags is YES; a flag that is null or holds any other
        // value counts as not raised. For example, fov NO, inv YES and the rest null gives YES,
        // while all six null gives NO.
        if(getFovQCFlag()==QCFlag.YES || getSpotDensityQCFlag()==QCFlag.YES
                || getPositiveControlQCFlag()==QCFlag.YES || getFmDetectionFlag()==QCFlag.YES
                || getFragmentationQCFlag()==QCFlag.YES || getInvQCFlag()==QCFlag.YES){
            return QCFlag.YES;
        }
        return QCFlag.NO;
    }

    @Transient
    public String getAllMessages(){
        // Joins the text of every message with a newline between entries and none at the end, so
        // one message yields its text unchanged and an empty set yields "". The order follows the
        // set's iteration order.
        StringBuilder builder = new StringBuilder();
        for(Message message : getMessages()){
            if(builder.length()>0){
                builder.append("\n");
            }
            builder.append(message.getMessageText());
        }
        return builder.toString();
    }

    @Override
    public int compareTo(Lane o) {
        // Orders lanes by RCC file name using String.compareTo, so the order is case-sensitive and
        // unrelated to id. Both names must be non-null, and lanes with equal names compare as 0.
        return getRccFileName().compareTo(o.getRccFileName());
    }

    // Same answer as isMultiplexing32, including false when no codeset is set.
    @Override
    public boolean isPlex32() { return isMultiplexing32(); }

    public List<Lane> getMergedLanes() {
        return mergedLanes;
    }

    public void setMergedLanes(List<Lane> mergedLanes) {
        this.mergedLanes = mergedLanes;
    }

    public String getSampleName() {
        return sampleName;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }
}
