package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EntityEnum;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.old.ColumnAnnotationOld;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.entity.NormalizedData;

/**
 * One row of normalized data joined with its LANE, LANE_SAMPLE, CONDITION and CODESET_SET rows.
 * normalizedDataId is the only field marked primary and is what getPrimaryId returns. Unlike
 * LaneSampleColumn, this type does not implement LaneAnnotation, so getLaneId here is not an
 * override. qcFlag, normOrQcFlag, mergedFlag, clusterAnnotation and sampleName have no EntityField
 * and map to no column.
 */
public class NormalizeColumn implements ColumnAnnotation, ClusterAnnotation {

	/** The normalized data id. */
	@EntityField(table = "NORMALIZED_DATA", column = "id", id = true, primary = true)
	private long normalizedDataId;
	
	/** The name. */
	@EntityField(table = "NORMALIZED_DATA", column = "normalized_data_name")
	private String name;
	
	/** The norm qc flag. */
	@EntityField(table = "NORMALIZED_DATA", column = "norm_qc_flag")
	@EntityEnum(ordinal = true)
	private QCFlag normQCFlag;

	/** The lane id. */
	@EntityField(table = "LANE", column = "id", id = true)
	private long laneId;

	/** The description. */
	@EntityField(table = "LANE", column = "description")
	private String description;

	/** The gender. */
	@EntityField(table = "LANE", column = "gender")
	@EntityEnum(ordinal = true)
	private Gender gender;

	/** The fov qc flag. */
	@EntityField(table = "LANE", column = "fov_qc_flag")
	@EntityEnum(ordinal = true)
	private QCFlag fovQCFlag;
	
	/** The spot density qc flag. */
	@EntityField(table = "LANE", column = "spot_density_qc_flag")
	@EntityEnum(ordinal = true)
	private QCFlag spotDensityQCFlag;

	/** The positive control qc flag. */
	@EntityField(table = "LANE", column = "positive_control_qc_flag")
	@EntityEnum(ordinal = true)
	private QCFlag positiveControlQCFlag;

	/** The fm detection flag. */
	@EntityField(table = "LANE", column = "fm_detection_flag")
	@EntityEnum(ordinal = true)
	private QCFlag fmDetectionFlag;

	/** The fragmentation qc flag. */
	@EntityField(table = "LANE", column = "fragmentation_qc_flag")
	@EntityEnum(ordinal = true)
	private QCFlag fragmentationQCFlag;

	/** The inv qc flag. */
	@EntityField(table = "LANE", column = "inv_qc_flag")
	@EntityEnum(ordinal = true)
	private QCFlag invQCFlag;

	/** The binding density. */
	@EntityField(table = "LANE", column = "binding_density")
	private Double bindingDensity;

	/** The fov. */
	@EntityField(table = "LANE", column = "fov_count")
	private int fov;

	/** The fov counted. */
	@EntityField(table = "LANE", column = "fov_counted")
	private int fovCounted;

	/** The cartridge id. */
	@EntityField(table = "LANE", column = "cartrige_id")
	private String cartridgeId;

	/** The lane number. */
	@EntityField(table = "LANE", column = "lane_number")
	private int laneNumber;

	/** The scanner id. */
	@EntityField(table = "LANE", column = "scanner_id")
	private String scannerId;

	/** The stage position. */
	@EntityField(table = "LANE", column = "stage_position")
	private int stagePosition;

	/** The lane sample id. */
	@EntityField(table = "LANE_SAMPLE", column = "id", id = true)
	private long laneSampleId;

	/** The lane sample name. */
	@EntityField(table = "LANE_SAMPLE", column = "name")
	private String laneSampleName;

	/** The condition id. */
	@EntityField(table = "CONDITION", column = "id", id = true)
	private long conditionId;
	
	/** The treatment group. */
	@EntityField(table = "CONDITION", column = "condition_name")
	private String treatmentGroup;

	/** The codeset sample pattern id. */
	@EntityField(table = "CODESET_SET", column = "id", id = true)
	private long codesetSamplePatternId;
	
	/** The group index. */
	@EntityField(table = "CODESET_SET", column = "set_index")
	private int groupIndex;
	
	/** The qc flag. */
	private boolean qcFlag;
	
	/** The norm or qc flag. */
	private boolean normOrQcFlag;
	
	/** The merged flag. */
	private boolean mergedFlag	= true;
	
	/** The cluster annotation. */
	private String clusterAnnotation;
	
	/** The sample name. */
	private String sampleName;

	/**
	 * Instantiates a new normalize column.
	 */
	public NormalizeColumn() {

	}

	/**
	 * Instantiates a new normalize column.
	 *
	 * @param normalizedDataId the normalized data id
	 * @param laneId the lane id
	 * @param laneSampleId the lane sample id
	 * @param conditionId the condition id
	 * @param codesetSamplePatternId the codeset sample pattern id
	 */
	public NormalizeColumn(long normalizedDataId, long laneId, long laneSampleId, long conditionId, long codesetSamplePatternId) {
		// Only the five ids are set. mergedFlag still starts as true from its initializer, and
		// every other field keeps its Java default.
		this.normalizedDataId = normalizedDataId;
		this.laneId = laneId;
		this.laneSampleId = laneSampleId;
		this.conditionId = conditionId;
		this.codesetSamplePatternId = codesetSamplePatternId;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ClusterAnnotation#getClusterAnnotation()
	 */
	@Override
	public String getClusterAnnotation() {
		return clusterAnnotation;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ClusterAnnotation#setClusterAnnotation(java.lang.String)
	 */
	@Override
	public void setClusterAnnotation(String clusterAnnotation) {
		this.clusterAnnotation = clusterAnnotation;
	}

	/**
	 * Gets the normalized data id.
	 *
	 * @return the normalized data id
	 */
	public long getNormalizedDataId() {
		return normalizedDataId;
	}

	/**
	 * Sets the normalized data id.
	 *
	 * @param normalizedDataId the new normalized data id
	 */
	public void setNormalizedDataId(long normalizedDataId) {
		this.normalizedDataId = normalizedDataId;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the lane id.
	 *
	 * @return the lane id
	 */
	public long getLaneId() {
		return laneId;
	}

	/**
	 * Sets the lane id.
	 *
	 * @param laneId the new lane id
	 */
	public void setLaneId(long laneId) {
		this.laneId = laneId;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setDescription(java.lang.String)
	 */
	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getLaneSampleName()
	 */
	@Override
	public String getLaneSampleName() {
		return laneSampleName;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setLaneSampleName(java.lang.String)
	 */
	@Override
	public void setLaneSampleName(String laneSampleName) {
		this.laneSampleName = laneSampleName;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getGender()
	 */
	@Override
	public Gender getGender() {
		return gender;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setGender(com.lorrivik.model.Gender)
	 */
	@Override
	public void setGender(Gender gender) {
		this.gender = gender;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getLaneSampleId()
	 */
	@Override
	public long getLaneSampleId() {
		return laneSampleId;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setLaneSampleId(long)
	 */
	@Override
	public void setLaneSampleId(long laneSampleId) {
		this.laneSampleId = laneSampleId;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getQcFlag()
	 */
	@Override
	public boolean getQcFlag() {
		return qcFlag;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setQcFlag(boolean)
	 */
	@Override
	public void setQcFlag(boolean qcFlag) {
		this.qcFlag = qcFlag;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getNormOrQcFlag()
	 */
	@Override
	public boolean getNormOrQcFlag() {
		return normOrQcFlag;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setNormOrQcFlag(boolean)
	 */
	@Override
	public void setNormOrQcFlag(boolean normOrQcFlag) {
		this.normOrQcFlag = normOrQcFlag;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getMergedFlag()
	 */
	@Override
	public boolean getMergedFlag() {
		// True until setAllFields(NormalizedData, LaneSampleColumn) or setMergedFlag changes it;
		// the old-entity copy leaves it unchanged.
		return mergedFlag;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setMergedFlag(boolean)
	 */
	@Override
	public void setMergedFlag(boolean mergedFlag) {
		this.mergedFlag = mergedFlag;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getTreatmentGroup()
	 */
	@Override
	public String getTreatmentGroup() {
		return treatmentGroup;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setTreatmentGroup(java.lang.String)
	 */
	@Override
	public void setTreatmentGroup(String treatmentGroup) {
		this.treatmentGroup = treatmentGroup;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getGroupIndex()
	 */
	@Override
	public int getGroupIndex() {
		return groupIndex;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setGroupIndex(int)
	 */
	@Override
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getConditionId()
	 */
	@Override
	public long getConditionId() {
		return conditionId;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setConditionId(long)
	 */
	@Override
	public void setConditionId(long conditionId) {
		this.conditionId = conditionId;
	}

	/**
	 * Gets the codeset sample pattern id.
	 *
	 * @return the codeset sample pattern id
	 */
	public long getCodesetSamplePatternId() {
		return codesetSamplePatternId;
	}

	/**
	 * Sets the codeset sample pattern id.
	 *
	 * @param codesetSamplePatternId the new codeset sample pattern id
	 */
	public void setCodesetSamplePatternId(long codesetSamplePatternId) {
		this.codesetSamplePatternId = codesetSamplePatternId;
	}

	/**
	 * Gets the fov qc flag.
	 *
	 * @return the fov qc flag
	 */
	public QCFlag getFovQCFlag() {
		return fovQCFlag;
	}

	/**
	 * Sets the fov qc flag.
	 *
	 * @param fovQCFlag the new fov qc flag
	 */
	public void setFovQCFlag(QCFlag fovQCFlag) {
		this.fovQCFlag = fovQCFlag;
	}

	/**
	 * Gets the spot density qc flag.
	 *
	 * @return the spot density qc flag
	 */
	public QCFlag getSpotDensityQCFlag() {
		return spotDensityQCFlag;
	}

	/**
	 * Sets the spot density qc flag.
	 *
	 * @param spotDensityQCFlag the new spot density qc flag
	 */
	public void setSpotDensityQCFlag(QCFlag spotDensityQCFlag) {
		this.spotDensityQCFlag = spotDensityQCFlag;
	}

	/**
	 * Gets the positive control qc flag.
	 *
	 * @return the positive control qc flag
	 */
	public QCFlag getPositiveControlQCFlag() {
		return positiveControlQCFlag;
	}

	/**
	 * Sets the positive control qc flag.
	 *
	 * @param positiveControlQCFlag the new positive control qc flag
	 */
	public void setPositiveControlQCFlag(QCFlag positiveControlQCFlag) {
		this.positiveControlQCFlag = positiveControlQCFlag;
	}

	/**
	 * Gets the fm detection flag.
	 *
	 * @return the fm detection flag
	 */
	public QCFlag getFmDetectionFlag() {
		return fmDetectionFlag;
	}

	/**
	 * Sets the fm detection flag.
	 *
	 * @param fmDetectionFlag the new fm detection flag
	 */
	public void setFmDetectionFlag(QCFlag fmDetectionFlag) {
		this.fmDetectionFlag = fmDetectionFlag;
	}

	/**
	 * Gets the fragmentation qc flag.
	 *
	 * @return the fragmentation qc flag
	 */
	public QCFlag getFragmentationQCFlag() {
		return fragmentationQCFlag;
	}

	/**
	 * Sets the fragmentation qc flag.
	 *
	 * @param fragmentationQCFlag the new fragmentation qc flag
	 */
	public void setFragmentationQCFlag(QCFlag fragmentationQCFlag) {
		this.fragmentationQCFlag = fragmentationQCFlag;
	}

	/**
	 * Gets the inv qc flag.
	 *
	 * @return the inv qc flag
	 */
	public QCFlag getInvQCFlag() {
		return invQCFlag;
	}

	/**
	 * Sets the inv qc flag.
	 *
	 * @param invQCFlag the new inv qc flag
	 */
	public void setInvQCFlag(QCFlag invQCFlag) {
		this.invQCFlag = invQCFlag;
	}

	/**
	 * Gets the norm qc flag.
	 *
	 * @return the norm qc flag
	 */
	public QCFlag getNormQCFlag() {
		return normQCFlag;
	}

	/**
	 * Sets the norm qc flag.
	 *
	 * @param normQCFlag the new norm qc flag
	 */
	public void setNormQCFlag(QCFlag normQCFlag) {
		this.normQCFlag = normQCFlag;
	}

	/**
	 * Gets the binding density.
	 *
	 * @return the binding density
	 */
	public Double getBindingDensity() {
		return bindingDensity;
	}

	/**
	 * Sets the binding density.
	 *
	 * @param bindingDensity the new binding density
	 */
	public void setBindingDensity(Double bindingDensity) {
		this.bindingDensity = bindingDensity;
	}

	/**
	 * Gets the fov.
	 *
	 * @return the fov
	 */
	public int getFov() {
		return fov;
	}

	/**
	 * Sets the fov.
	 *
	 * @param fov the new fov
	 */
	public void setFov(int fov) {
		this.fov = fov;
	}

	/**
	 * Gets the fov counted.
	 *
	 * @return the fov counted
	 */
	public int getFovCounted() {
		return fovCounted;
	}

	/**
	 * Sets the fov counted.
	 *
	 * @param fovCounted the new fov counted
	 */
	public void setFovCounted(int fovCounted) {
		this.fovCounted = fovCounted;
	}

	/**
	 * Gets the cartridge id.
	 *
	 * @return the cartridge id
	 */
	public String getCartridgeId() {
		return cartridgeId;
	}

	/**
	 * Sets the cartridge id.
	 *
	 * @param cartridgeId the new cartridge id
	 */
	public void setCartridgeId(String cartridgeId) {
		this.cartridgeId = cartridgeId;
	}

	/**
	 * Gets the lane number.
	 *
	 * @return the lane number
	 */
	public int getLaneNumber() {
		return laneNumber;
	}

	/**
	 * Sets the lane number.
	 *
	 * @param laneNumber the new lane number
	 */
	public void setLaneNumber(int laneNumber) {
		this.laneNumber = laneNumber;
	}

	/**
	 * Gets the scanner id.
	 *
	 * @return the scanner id
	 */
	public String getScannerId() {
		return scannerId;
	}

	/**
	 * Sets the scanner id.
	 *
	 * @param scannerId the new scanner id
	 */
	public void setScannerId(String scannerId) {
		this.scannerId = scannerId;
	}

	/**
	 * Gets the stage position.
	 *
	 * @return the stage position
	 */
	public int getStagePosition() {
		return stagePosition;
	}

	/**
	 * Sets the stage position.
	 *
	 * @param stagePosition the new stage position
	 */
	public void setStagePosition(int stagePosition) {
		this.stagePosition = stagePosition;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#getSampleName()
	 */
	@Override
	public String getSampleName() {
		return sampleName;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setSampleName(java.lang.String)
	 */
	@Override
	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	/**
	 * Copies the annotation fields from the normalized data and its lane sample column.
	 *
	 * @param normalizedData the normalized data
	 * @param laneSampleColumn the lane sample column
	 */
	public void setAllFields(NormalizedData normalizedData, LaneSampleColumn laneSampleColumn) {
		// Gender and group index come from the lane sample column, not from normalizedData, so
		// that column must already be filled. Otherwise a null gender and an index of 0 are
		// copied. This method does not set the name, ids, description or treatment group.
		setGender(laneSampleColumn.getGender());
		// The two flags come from different sources. normOrQcFlag comes from isQcOrNormFlagUp, and
		// qcFlag comes from the QC flag alone via QCFlag.isFlagUp. In LaneSampleColumn both come
		// from the lane and always agree; here they can differ.
		setNormOrQcFlag(normalizedData.isQcOrNormFlagUp());
		setQcFlag(QCFlag.isFlagUp(normalizedData.getQCFlag()));
		setGroupIndex(laneSampleColumn.getGroupIndex());
		// Recomputed on every call, overwriting the initial true.
		setMergedFlag(allSamplesWereMerged(normalizedData));
	}

	/**
	 * Checks whether the merged normalized data covers every merged experiment.
	 *
	 * @param normalizedData the normalized data
	 * @return true if there are no merged experiments or their count matches the merged normalized data
	 */
	private boolean allSamplesWereMerged(NormalizedData normalizedData) {
		// Needs getExperiment() to be non-null, or this throws NullPointerException. The size of
		// the experiment's merged experiment list is the count that the merged normalized data
		// must reach.
		int mergedExperimentCount = normalizedData.getExperiment().getMergedExperiments().size();
		// With no merged experiments the result is always true, whatever the merged normalized
		// data count. Otherwise the counts must match exactly: 3 merged experiments with 3 merged
		// normalized data gives true, 3 with 2 gives false, and 3 with 4 also gives false.
		if (mergedExperimentCount != 0 && normalizedData.getMergedNormalizedData().size() != mergedExperimentCount) {
			return false;
		}
		return true;
	}

	@Override
	public long getPrimaryId() {
		// The primary key is the normalized data id, not the lane id or the lane sample id.
		return normalizedDataId;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.model.annotation.ColumnAnnotation#setAllFields(com.lorrivik.model.annotation.old.ColumnAnnotationOld)
	 */
	@Override
	public void setAllFields(ColumnAnnotationOld entity) {
		// Throws ClassCastException unless the entity is a NormalizeColumnOld.
		NormalizeColumnOld castedEntity = (NormalizeColumnOld)entity;
		setClusterAnnotation(castedEntity.getClusterAnnotation());
		// Copies the ids and the cluster annotation. codesetSamplePatternId, mergedFlag,
		// normQCFlag, sampleName, the lane QC enums and the instrument fields are not copied and
		// keep their current values.
		setNormalizedDataId(castedEntity.getNormalizedDataId());
		setName(castedEntity.getName());
		setLaneId(castedEntity.getLaneId());
		setDescription(castedEntity.getDescription());
		setLaneSampleName(castedEntity.getLaneSampleName());
		// The old gender is an ordinal. Null throws NullPointerException, and a value outside the
		// range of Gender throws ArrayIndexOutOfBoundsException.
		setGender(Gender.values()[castedEntity.getGender().intValue()]);
		setLaneSampleId(castedEntity.getLaneSampleId());
		// Only a value equal to Integer 1 sets the flag; any other value gives false, and null
		// throws NullPointerException.
		setQcFlag(castedEntity.getQcFlag().equals(1));
		setNormOrQcFlag(castedEntity.getNormOrQcFlag().equals(1));
		setTreatmentGroup(castedEntity.getTreatmentGroup());
		setGroupIndex(castedEntity.getGroupIndex());
		setConditionId(castedEntity.getConditionId());
	}
}
