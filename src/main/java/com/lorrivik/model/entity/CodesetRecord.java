/*
 * Persists one coded record of a codeset in the codeset_record table. It holds descriptive text
 * such as gene, protein and clone names, ordering numbers, a control count and a positive flag,
 * plus many-to-one links to its Codeset, CodeClass and Probe. The named queries load records by
 * codeset and class name (fetching the probe and its records in the same query), by a list of ids
 * in id order, or by codeset. The transient statistics fields are not written to the table, so
 * they hold only what callers set on this instance and read 0 until then. Natural ordering is by
 * orderNumber.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "codeset_record")
@NamedQueries({
		// The class name is compared against lower(s.codeClass.name), so callers must pass it
		// already lower-cased: "Foo" matches nothing while "foo" can. Distinct is needed because
		// fetching p.records returns one row per probe record, which repeats the same
		// CodesetRecord. The left joins keep records that have no probe.
		@NamedQuery(		name = CodesetRecord.QUERY_FIND_RECORD_BY_CODESET_AND_CLASS_NAME,
							query = "select distinct s from CodesetRecord s left join fetch s.probe p left join fetch p.records where s.codeset = (:codeset) and lower(s.codeClass.name) = :className"),
		@NamedQuery(		name = "findCodesetRecordsByIds",
                                    query = "from CodesetRecord s where s.id in (:ids) order by s.id"),
		@NamedQuery(		name = "findRecordByCodeset",
				            query = "from CodesetRecord s where s.codeset in (:codeset)")
		})
public class CodesetRecord extends com.lorrivik.model.Entity implements Comparable<CodesetRecord> {

	// Must stay equal to the name on the matching @NamedQuery above, since callers look the query
	// up through this constant.
	public static final String QUERY_FIND_RECORD_BY_CODESET_AND_CLASS_NAME = "findRecordByCodesetAndClassName";

	// IDENTITY lets the database assign the id on insert, so an unsaved record keeps 0.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	@Column(name = "order_number")
	private int orderNumber;

	@Column(name = "sample_order_number")
	private int sampleOrderNumber;

	@Column(name = "barcode")
	private String barcode;

	@Column(name = "comments")
	private String comments;

	@Column(name = "control_count")
	private double controlCount;

	// Declared not null in the schema; the primitive boolean always carries a value, false unless
	// set.
	@Column(name = "positive_flag", nullable = false)
	private boolean positiveFlag;

	@Column(name = "gene_name")
	private String geneName;

	@Column(name = "accession")
	private String accession;

	@Column(name = "annotation", length = 4000)
	private String annotation;

	@Column(name = "protein_name")
	private String proteinName;

	@Column(name = "cd_name")
	private String cdName;

	@Column(name = "hugo_name")
	private String hugoName;

	@Column(name = "clone_name")
	private String cloneName;

	@Column(name = "correction_number")
	private String correctionNumber;

	// Not mapped to a column, like averageCount through percentSamplesAboveThreshold, so its value
	// exists only in memory on this instance.
	@Transient
	private double standardDeviation;

	@ManyToOne
	private Codeset codeset;

	// Stored as the constant's name, so renaming an AnalyteType constant stops it matching
	// existing rows, while reordering constants is harmless.
	@Enumerated(EnumType.STRING)
	@Column(name = "analyte_type")
	private AnalyteType analyteType;

	@ManyToOne
	private CodeClass codeClass;

	@ManyToOne
	private Probe probe;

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
	private double percentSamplesAboveThreshold;

	// Returns a new empty Probe when none is linked, so callers can read through it without a null
	// check. The placeholder is not stored in the field, so each call gives a fresh object and
	// changes made to it are lost. Use hasProbe to test whether a probe is linked.
	public Probe getProbe() {
		return probe != null ? probe : new Probe();
	}

	public boolean hasProbe() {
		return probe != null;
	}

	@Override
	public int compareTo(CodesetRecord o) {
		// Orders by the difference of order numbers: records numbered 3 and 5 give 3 - 5 = -2, so
		// 3 sorts first. Equal numbers compare as 0 whatever the other fields hold.
		return getOrderNumber() - o.getOrderNumber();
	}

	@Override
	public String toString() {
		// Reads the name through codeClass, so codeClass must be set. A record with gene GENE1 in
		// class Housekeeping prints as Gene Name='GENE1', Code Class='Housekeeping'.
		return "Gene Name='" + geneName + '\'' +
				", Code Class='" + codeClass.getName() + '\'';
	}

	@Override
	public long getId() {
		return id;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public int getSampleOrderNumber() {
		return sampleOrderNumber;
	}

	public String getBarcode() {
		return barcode;
	}

	public String getComments() {
		return comments;
	}

	public double getControlCount() {
		return controlCount;
	}

	public boolean isPositiveFlag() {
		return positiveFlag;
	}

	public String getGeneName() {
		return geneName;
	}

	public String getAccession() {
		return accession;
	}

	public String getAnnotation() {
		return annotation;
	}

	public String getProteinName() {
		return proteinName;
	}

	public String getCdName() {
		return cdName;
	}

	public String getHugoName() {
		return hugoName;
	}

	public String getCloneName() {
		return cloneName;
	}

	public String getCorrectionNumber() {
		return correctionNumber;
	}

	public double getStandardDeviation() {
		return standardDeviation;
	}

	public Codeset getCodeset() {
		return codeset;
	}

	public AnalyteType getAnalyteType() {
		return analyteType;
	}

	public CodeClass getCodeClass() {
		return codeClass;
	}

	public double getAverageCount() {
		return averageCount;
	}

	public double getMinCount() {
		return minCount;
	}

	public double getMaxCount() {
		return maxCount;
	}

	public double getCv() {
		return cv;
	}

	public double getMedian() {
		return median;
	}

	public double getPercentSamplesAboveThreshold() {
		return percentSamplesAboveThreshold;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setSampleOrderNumber(int sampleOrderNumber) {
		this.sampleOrderNumber = sampleOrderNumber;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setControlCount(double controlCount) {
		this.controlCount = controlCount;
	}

	public void setPositiveFlag(boolean positiveFlag) {
		this.positiveFlag = positiveFlag;
	}

	public void setGeneName(String geneName) {
		this.geneName = geneName;
	}

	public void setAccession(String accession) {
		this.accession = accession;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public void setProteinName(String proteinName) {
		this.proteinName = proteinName;
	}

	public void setCdName(String cdName) {
		this.cdName = cdName;
	}

	public void setHugoName(String hugoName) {
		this.hugoName = hugoName;
	}

	public void setCloneName(String cloneName) {
		this.cloneName = cloneName;
	}

	public void setCorrectionNumber(String correctionNumber) {
		this.correctionNumber = correctionNumber;
	}

	public void setStandardDeviation(double standardDeviation) {
		this.standardDeviation = standardDeviation;
	}

	public void setCodeset(Codeset codeset) {
		this.codeset = codeset;
	}

	public void setAnalyteType(AnalyteType analyteType) {
		this.analyteType = analyteType;
	}

	public void setCodeClass(CodeClass codeClass) {
		this.codeClass = codeClass;
	}

	public void setProbe(Probe probe) {
		this.probe = probe;
	}

	public void setAverageCount(double averageCount) {
		this.averageCount = averageCount;
	}

	public void setMinCount(double minCount) {
		this.minCount = minCount;
	}

	public void setMaxCount(double maxCount) {
		this.maxCount = maxCount;
	}

	public void setCv(double cv) {
		this.cv = cv;
	}

	public void setMedian(double median) {
		this.median = median;
	}

	public void setPercentSamplesAboveThreshold(double percentSamplesAboveThreshold) {
		this.percentSamplesAboveThreshold = percentSamplesAboveThreshold;
	}
}
