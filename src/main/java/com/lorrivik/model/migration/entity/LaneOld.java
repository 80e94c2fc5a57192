/*
 * Maps the legacy lane table, which holds one imported data file with its scan details, QC
 * measurements and QC flags, and converts it into the current Lane model. migrate copies the
 * scalar fields and converts each enum by its constant name. It also migrates the QC parameter and
 * the messages, and reuses or creates the migrated sample through a map the caller shares across
 * calls. For the legacy QC code, the lane presents itself as a one-lane list, and getQCFlag folds
 * its six per-check flags into one result.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.model.migration.CodesetType;
import com.lorrivik.model.migration.Gender;
import com.lorrivik.model.migration.LanesProvider;
import com.lorrivik.model.migration.QCFlag;
import com.lorrivik.model.migration.QCFlagAware;
import com.lorrivik.model.migration.QCParameterAware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "lane")
public class LaneOld extends com.lorrivik.model.Entity implements Comparable<LaneOld>, LanesProvider, QCParameterAware, QCFlagAware {
    
    /**
     * Assigned by the persistence provider; a new instance that has never been saved holds 0.
     */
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
    
    /**
     * Each QC check has a measured value and a QCFlag column. The values are Double so they can be
     * null. getQCFlag reads only the flags.
     */
    @Column(name = "fov_qc")
    private Double fovQC;
    
    @Column(name = "fov_qc_flag")
    private QCFlag fovQCFlag;

    @Column(name = "spot_density_qc_flag")
    private QCFlag spotDensityQCFlag;

    @Column(name = "positive_control_qc")
    private Double positiveControlQC;
    
    @Column(name = "positive_control_qc_flag")
    private QCFlag positiveControlQCFlag;
    
    @Column(name = "fm_detection")
    private Double fmDetectionQC;
    
    @Column(name = "fm_detection_flag")
    private QCFlag fmDetectionFlag;
    
    @Column(name = "fragmentation_qc")
    private Double fragmentationQC;
    
    @Column(name = "fragmentation_qc_flag")
    private QCFlag fragmentationQCFlag;
    
    @Column(name = "inv_qc")
    private Double invQC;
    
    @Column(name = "inv_qc_flag")
    private QCFlag invQCFlag;
    
    @Column(name = "code_summary_file_path", length = 4000)
    private String codeSummaryFilePath;
    
    @Column(name = "gene_rlf", length = 4000)
    private String geneRLF;
    
    /**
     * Starts at Unknown so a lane built in memory has a gender. migrate reads it without a null
     * check, so it must hold a value when a lane is migrated.
     */
    @Column(name = "gender")
    private Gender gender = Gender.Unknown;
    
    @Column(name = "owner")
    private String owner;
    
    @Column(name = "comments", length = 4000)
    private String comments;
    
    @Column(name = "scanned_date")
    private Date scannedDate;
    
    /**
     * Many lanes may share one legacy sample. migrate turns that sharing into sharing of one
     * migrated Sample through the name map.
     */
    @ManyToOne
    private SampleOld sample;
    
    @ManyToOne
    private CodesetOld codeset;
    
    /**
     * Loaded together with the lane. It has no initial value here, so getAllMessages and migrate,
     * which both iterate it, need it loaded or set first.
     */
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER)
    private Set<MessageOld> messages;
    
    /**
     * Also loaded eagerly. These are the set annotation rows owned through the lane field of
     * LaneSetAnnotationOld.
     */
    @OneToMany(mappedBy = "lane", fetch = FetchType.EAGER)
    private List<LaneSetAnnotationOld> annotations = new ArrayList<LaneSetAnnotationOld>();
    
    /**
     * Optional; migrate migrates it only when it is present.
     */
    @ManyToOne
    private QCParameterOld qcParameter;
    
    /**
     * Held only in memory. It is never read from or written to the lane table and is not copied by
     * migrate.
     */
    @Transient
    private ConditionOld treatmentGroup;
    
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
        // Stored through the inherited cutDate, so the stored value may differ from the argument.
        // setScannedDate does the same.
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

    public Double getSpotDensityQC() {
        // Returns the binding density field. There is no separate spot density value, so this
        // gives the same number as getBindingDensity.
        return bindingDensity;
    }

    public String getCodeSummaryFilePath() {
        return codeSummaryFilePath;
    }

    public void setCodeSummaryFilePath(String codeSummaryFilePath) {
        this.codeSummaryFilePath = codeSummaryFilePath;
    }

    public String getGeneRLF() {
        return geneRLF;
    }

    public void setGeneRLF(String geneRLF) {
        // Upper-cases the name, so "abc.rlf" is stored as "ABC.RLF"; null stays null.
        this.geneRLF = geneRLF != null ? geneRLF.toUpperCase() : null;
    }

    public Set<MessageOld> getMessages() {
        return messages;
    }

    public void setMessages(Set<MessageOld> messages) {
        this.messages = messages;
    }

    public SampleOld getSample() {
        return sample;
    }
    
    public void setSample(SampleOld sample) {
        this.sample = sample;
    }

    public CodesetOld getCodeset() {
        return codeset;
    }
    
    public void setCodeset(CodesetOld codeset) {
        this.codeset = codeset;
    }

    @Override
    public String toString() {
        // Shows the RCC file name, the same key that compareTo sorts by.
        return rccFileName;
    }
    
    @Override
    public List<LaneOld> getLanes() {
        // A single lane is its own lane list. Collections.singletonList returns a fixed
        // one-element list, so callers cannot add to it.
        return Collections.singletonList(this);
    }

    @Override
    public QCParameterOld getQcParameter() {
        return qcParameter;
    }

    public void setQcParameter(QCParameterOld qcParameter) {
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

    public List<LaneSetAnnotationOld> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(List<LaneSetAnnotationOld> annotations) {
        this.annotations = annotations;
    }

    public String getSystemAPF() {
        return systemAPF;
    }

    public void setSystemAPF(String systemAPF) {
        this.systemAPF = systemAPF;
    }

    public ConditionOld getTreatmentGroup() {
        return treatmentGroup;
    }

    public void setTreatmentGroup(ConditionOld treatmentGroup) {
        this.treatmentGroup = treatmentGroup;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
    
    @Override
    public CodesetType getCodesetType() {
        // Dereferences the codeset, so a lane without one throws NullPointerException here.
        // isMultiplexing has the same requirement.
        return codeset.getCodesetType();
    }
    
    @Override
    public boolean isMultiplexing() {
        return getCodeset().isMultiplexedFlag();
    }
    
    @Transient
    public boolean isQcFlagUp() {
        // Passes the combined result of getQCFlag to QCFlag.isFlagUp.
        return QCFlag.isFlagUp(getQCFlag());
    }

    @Transient
    @Override
    public QCFlag getQCFlag() {
        // If any single check is YES, the whole lane is YES; a null flag or any other value counts
        // as not raised. For example, only positiveControlQCFlag at YES gives YES, and all six
        // null gives NO.
        if (getFovQCFlag() == QCFlag.YES
            || getSpotDensityQCFlag() == QCFlag.YES
            || getPositiveControlQCFlag() == QCFlag.YES
            || getFmDetectionFlag() == QCFlag.YES
            || getFragmentationQCFlag() == QCFlag.YES
            || getInvQCFlag() == QCFlag.YES) {
            return QCFlag.YES;
        }

        return QCFlag.NO;
    }
    
    @Transient
    public String getAllMessages() {
        // Joins the message texts with a newline between them and none at the end. Texts A and B
        // give A, a newline, then B; an empty set gives an empty string. The order follows the
        // set's iteration order.
        StringBuilder builder = new StringBuilder();
        
        for(MessageOld message : getMessages()) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(message.getMessageText());
        }
        
        return builder.toString();
    }

    @Override
    public int compareTo(LaneOld o) {
        // Orders lanes by RCC file name in String natural order. Both lanes need a non-null name,
        // or this throws NullPointerException.
        return getRccFileName().compareTo(o.getRccFileName());
    }

    /**
     * Builds a new Lane that points at the given new codeset. sampleMap is both read and written,
     * so lanes that share a sample name end up pointing at one migrated Sample instead of one copy
     * per lane. The caller owns the map and must keep it across calls for that sharing to work.
     */
    public Lane migrate(Codeset codeset, Map<String, Sample> sampleMap) {
        Lane lane = new Lane();
        
        // The plain fields are passed to the new lane's setters as they are, with no conversion
        // here.
        lane.setRccFileName(getRccFileName());
        lane.setDescription(getDescription());
        lane.setDataFilePath(getDataFilePath());
        lane.setRccFileVersion(getRccFileVersion());
        lane.setSoftwareVersion(getSoftwareVersion());
        lane.setImportDate(getImportDate());
        lane.setScannerId(getScannerId());
        lane.setScannedDate(getScannedDate());
        lane.setSystemAPF(getSystemAPF());
        lane.setStagePosition(getStagePosition());
        lane.setBindingDensity(getBindingDensity());
        lane.setFovCount(getFovCount());
        lane.setFovCounted(getFovCounted());
        lane.setCartridgeId(getCartridgeId());
        lane.setLaneNumber(getLaneNumber());
        
        lane.setFovQC(getFovQC());
        // Each flag moves to the new QCFlag enum by constant name. A legacy constant with no
        // same-named constant there makes valueOf throw IllegalArgumentException. A null flag is
        // skipped, so this method leaves that flag unset on the new lane.
        if (getFovQCFlag() != null) {
            lane.setFovQCFlag(com.lorrivik.model.QCFlag.valueOf(getFovQCFlag().toString()));
        }
        if (getSpotDensityQCFlag() != null) {
            lane.setSpotDensityQCFlag(com.lorrivik.model.QCFlag.valueOf(getSpotDensityQCFlag().toString()));
        }
        
        lane.setPositiveControlQC(getPositiveControlQC());
        if (getPositiveControlQCFlag() != null) {
            lane.setPositiveControlQCFlag(com.lorrivik.model.QCFlag.valueOf(getPositiveControlQCFlag().toString()));
        }
        
        lane.setFmDetectionQC(getFmDetectionQC());
        if (getFmDetectionFlag() != null) {
            lane.setFmDetectionFlag(com.lorrivik.model.QCFlag.valueOf(getFmDetectionFlag().toString()));
        }
        
        lane.setInvQC(getInvQC());
        if (getInvQCFlag() != null) {
            lane.setInvQCFlag(com.lorrivik.model.QCFlag.valueOf(getInvQCFlag().toString()));
        }
        
        lane.setCodeSummaryFilePath(getCodeSummaryFilePath());
        lane.setGeneRLF(getGeneRLF());
        // Converted by constant name like the flags, so the default Unknown needs a same-named
        // constant in the new Gender enum.
        lane.setGender(com.lorrivik.model.Gender.valueOf(getGender().toString()));
        lane.setOwner(getOwner());
        lane.setComments(getComments());
        // The new lane points at the codeset passed in, not at this lane's legacy codeset.
        lane.setCodeset(codeset);
        
        lane.setFragmentationQC(getFragmentationQC());
        if (getFragmentationQCFlag() != null) {
            lane.setFragmentationQCFlag(com.lorrivik.model.QCFlag.valueOf(getFragmentationQCFlag().toString()));
        }
        
        // The QC parameter migrates itself. When there is none, this method gives the new lane
        // none.
        if (getQcParameter() != null) {
            lane.setQcParameter(getQcParameter().migrate());
        }
        
        Set<MessageOld> messages = getMessages();
        // Each message is migrated against the new lane, so its back reference points at the new
        // Lane.
        for(MessageOld messageOld : messages) {
            lane.getMessages().add(messageOld.migrate(lane));
        }
        
        // A sample is required; if getSample() returns null, this line fails. Example: two lanes
        // of sample "S1" are migrated in turn. The first finds no entry, migrates the sample and
        // stores it under "S1"; the second gets that same Sample from the map.
        String sampleName = getSample().getSampleName();
        Sample migratedSample = sampleMap.get(sampleName);
        if (migratedSample == null) {
            migratedSample = getSample().migrate();
            sampleMap.put(sampleName, migratedSample);
        }
        
        lane.setSample(migratedSample);
        
        return lane;
    }
}
