/*
 * JPA entity for codeset_record rows: one ordered entry of a codeset with a barcode, comments, a
 * control count and a positive flag, linked to its codeset, code class and probe. The statistics
 * fields are transient and exist only in memory through their setters. migrate turns the record
 * into a new CodesetRecord attached to a given Codeset, and takes the gene name and accession from
 * the probe.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "codeset_record")
public class CodesetRecordOld extends com.lorrivik.model.Entity {

	public static final String QUERY_FIND_RECORD_BY_CODESET_AND_CLASS_NAME = "findRecordByCodesetAndClassName";

	@Id
	@GeneratedValue
	private long id;

	/**
	 * migrate copies this value into both orderNumber and sampleOrderNumber of the new record.
	 */
	@Column(name = "order_number")
	private int orderNumber;
	@Column(name = "barcode")
	private String barcode;
	
	@Column(name = "comments")
	private String comments;
	@Column(name = "control_count")
	private double controlCount;
	/**
	 * Boxed, so it can be null, and migrate passes it on unchanged.
	 */
	@Column(name = "positive_flag")
	private Boolean positiveFlag;
	
	/**
	 * None of the transient statistics are stored, so they read 0 after a load until a caller sets
	 * them.
	 */
	@Transient
	private double averageCount;
	@Transient
	private double minCount;
	@Transient
	private double maxCount;
	@Transient
	private double cv;
	@Transient
	private double median;
	@Transient
	private double standardDeviation;
	
	/**
	 * JPA loads many-to-one links eagerly by default, so codeset, codeClass and probe arrive with
	 * the record that migrate reads from.
	 */
	@ManyToOne
	private CodesetOld codeset;
	@ManyToOne
	private CodeClassOld codeClass;
	@ManyToOne
	private ProbeOld probe;

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public CodesetOld getCodeset() {
		return codeset;
	}

	public void setCodeset(CodesetOld codeset) {
		this.codeset = codeset;
	}

	public CodeClassOld getCodeClass() {
		return codeClass;
	}

	public void setCodeClass(CodeClassOld codeClass) {
		this.codeClass = codeClass;
	}

	public ProbeOld getProbe() {
		return probe;
	}

	public void setProbe(ProbeOld probe) {
		this.probe = probe;
	}

	public double getControlCount() {
		return controlCount;
	}

	public void setControlCount(double controlCount) {
		this.controlCount = controlCount;
	}
	
	public Boolean getPositiveFlag() {
		return positiveFlag;
	}
	
	public void setPositiveFlag(Boolean positiveFlag) {
		this.positiveFlag = positiveFlag;
	}
	
	public double getAverageCount() {
		return averageCount;
	}
	
	public void setAverageCount(double averageCount) {
		this.averageCount = averageCount;
	}
	
	public double getMinCount() {
		return minCount;
	}
	
	public void setMinCount(double minCount) {
		this.minCount = minCount;
	}
	
	public double getMaxCount() {
		return maxCount;
	}
	
	public void setMaxCount(double maxCount) {
		this.maxCount = maxCount;
	}
	
	public double getMedian() {
		return median;
	}
	
	public void setMedian(double median) {
		this.median = median;
	}
	
	public double getStandardDeviation() {
		return standardDeviation;
	}
	
	public void setStandardDeviation(double standardDeviation) {
		this.standardDeviation = standardDeviation;
	}
	
	public double getCv() {
		return cv;
	}
	
	public void setCv(double cv) {
		this.cv = cv;
	}

	/**
	 * codeClass, probe and the probe's gene must be non-null, or the chained calls throw
	 * NullPointerException.
	 */
	public CodesetRecord migrate(Codeset codeset) {
		CodesetRecord record = new CodesetRecord();
		record.setOrderNumber(getOrderNumber());
		record.setSampleOrderNumber(getOrderNumber());
		record.setBarcode(getBarcode());
		record.setComments(getComments());
		record.setControlCount(getControlCount());
		record.setPositiveFlag(getPositiveFlag());
		
		// CodeClassOld.migrate returns a new object on each call, so two records sharing one code
		// class get two separate CodeClass instances.
		record.setCodeClass(getCodeClass().migrate());
		record.setProbe(getProbe().migrate());
		record.setCodeset(codeset);
		// The gene name comes from the probe itself, and the accession comes from the probe's
		// gene.
		record.setGeneName(getProbe().getGeneName());
		record.setAccession(getProbe().getGene().getAccessionNumber());
		return record;
	}
}
