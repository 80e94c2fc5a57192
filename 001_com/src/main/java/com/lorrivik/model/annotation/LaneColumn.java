package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.Lane;

/**
 * One row of the LANE table, where laneId is both the id and the primary key. qcFlag has no
 * EntityField, so no column fills it; it gets a value only through setQcFlag or setAllFields.
 */
public class LaneColumn implements LaneAnnotation {
	/** The lane id. */
	@EntityField(table = "LANE", column = "id", id = true, primary = true)
	private long laneId;
	
	/** The rcc file name. */
	@EntityField(table = "LANE", column = "rcc_file_name")
	private String rccFileName;
	
	/** The description. */
	@EntityField(table = "LANE", column = "description")
	private String description;
	
	/** The code summary file path. */
	@EntityField(table = "LANE", column = "code_summary_file_path")
	private String codeSummaryFilePath;
	
	/** The gender ordinal. */
	@EntityField(table = "LANE", column = "gender")
	private int gender;
	
	/** The qc flag. */
	private boolean qcFlag;


	/**
	 * Instantiates a new lane column.
	 */
	public LaneColumn() {
		
	}

	/**
	 * Instantiates a new lane column.
	 *
	 * @param laneId the lane id
	 */
	public LaneColumn(long laneId) {
		this.laneId = laneId;
	}

	@Override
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

	/**
	 * Gets the rcc file name.
	 *
	 * @return the rcc file name
	 */
	public String getRccFileName() {
		return rccFileName;
	}

	/**
	 * Sets the rcc file name.
	 *
	 * @param rccFileName the new rcc file name
	 */
	public void setRccFileName(String rccFileName) {
		this.rccFileName = rccFileName;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the code summary file path.
	 *
	 * @return the code summary file path
	 */
	public String getCodeSummaryFilePath() {
		return codeSummaryFilePath;
	}

	/**
	 * Sets the code summary file path.
	 *
	 * @param codeSummaryFilePath the new code summary file path
	 */
	public void setCodeSummaryFilePath(String codeSummaryFilePath) {
		this.codeSummaryFilePath = codeSummaryFilePath;
	}

	/**
	 * Gets the gender as string.
	 *
	 * @return the gender as string
	 */
	public String getGenderAsString() {
		// The stored int indexes Gender.values(), so it must lie between 0 and values().length -
		// 1, or this throws ArrayIndexOutOfBoundsException. Reordering the Gender constants
		// changes which name an existing stored value maps to.
		return Gender.values()[gender].toString();
	}

	/**
	 * Gets the gender ordinal.
	 *
	 * @return the gender ordinal
	 */
	public int getGender() {
		return gender;
	}

	/**
	 * Sets the gender ordinal.
	 *
	 * @param gender the new gender ordinal
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Gets the qc flag.
	 *
	 * @return the qc flag
	 */
	public boolean getQcFlag() {
		return qcFlag;
	}

	/**
	 * Sets the qc flag.
	 *
	 * @param qcFlag the new qc flag
	 */
	public void setQcFlag(boolean qcFlag) {
		this.qcFlag = qcFlag;
	}

	@Override
	public long getPrimaryId() {
		// Same value as getLaneId, since LANE is the primary table of this row.
		return laneId;
	}

	/**
	 * Copies the annotation fields from the given lane.
	 *
	 * @param lane the lane
	 */
	public void setAllFields(Lane lane) {
		// The lane id is not copied and keeps whatever value it already had.
		setRccFileName(lane.getRccFileName());
		setCodeSummaryFilePath(lane.getCodeSummaryFilePath());
		setDescription(lane.getDescription());
		// Stores the ordinal, so the gender column depends on the declaration order of Gender. A
		// null gender on the lane throws NullPointerException here.
		setGender(lane.getGender().ordinal());
		setQcFlag(lane.isQcFlagUp());
	}
}
