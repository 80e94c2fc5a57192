/*
 * Maps one row of the combined_data table, storing a name, four file path strings of up to 4000
 * characters each, a QC flag and a one-to-one link to a condition. Unchecked getters and setters
 * read and write the fields; JPA uses the no-argument constructor, and the other constructor sets
 * every field.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.QCFlag;

import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "combined_data")
public class CombinedDataV1 extends com.lorrivik.model.Entity {

    /**
     * Assigned by the database on insert through IDENTITY generation; it is 0 before the entity is
     * persisted.
     */
    private @Id @GeneratedValue(strategy = GenerationType.IDENTITY) long id;

    private @Column(name = "combined_data_name", length = 4000) String combinedDataName;
    private @Column(name = "probe_comb_file_path", length = 4000) String probeCombFilePath;
    private @Column(name = "gene_comb_file_path", length = 4000) String geneCombFilePath;
    private @Column(name = "stdev_file_path", length = 4000) String stDevFilePath;
    private @Column(name = "gene_stdev_file_path", length = 4000) String geneStdDevFilePath;

    /**
     * This side declares no mappedBy, and neither does ConditionV1.combinedData, so each side
     * keeps its own join column; setting this field does not set the condition's combinedData, and
     * both must be assigned to link the two objects both ways.
     */
    @OneToOne
    private ConditionV1 condition;

    private @Column(name = "qc_flag") QCFlag qcFlag = QCFlag.NO;

    @Override
    public long getId() {
        return id;
    }

    public String getCombinedDataName() {
        return combinedDataName;
    }

    public String getProbeCombFilePath() {
        return probeCombFilePath;
    }

    public String getGeneCombFilePath() {
        return geneCombFilePath;
    }

    public String getStDevFilePath() {
        return stDevFilePath;
    }

    public String getGeneStdDevFilePath() {
        return geneStdDevFilePath;
    }

    public ConditionV1 getCondition() {
        return condition;
    }

    public QCFlag getQcFlag() {
        return qcFlag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCombinedDataName(String combinedDataName) {
        this.combinedDataName = combinedDataName;
    }

    public void setProbeCombFilePath(String probeCombFilePath) {
        this.probeCombFilePath = probeCombFilePath;
    }

    public void setGeneCombFilePath(String geneCombFilePath) {
        this.geneCombFilePath = geneCombFilePath;
    }

    public void setStDevFilePath(String stDevFilePath) {
        this.stDevFilePath = stDevFilePath;
    }

    public void setGeneStdDevFilePath(String geneStdDevFilePath) {
        this.geneStdDevFilePath = geneStdDevFilePath;
    }

    public void setCondition(ConditionV1 condition) {
        this.condition = condition;
    }

    public void setQcFlag(QCFlag qcFlag) {
        this.qcFlag = qcFlag;
    }

    public CombinedDataV1() {
    }

    @ConstructorProperties({"id", "combinedDataName", "probeCombFilePath", "geneCombFilePath", "stDevFilePath", "geneStdDevFilePath", "condition", "qcFlag"})
    public CombinedDataV1(long id, String combinedDataName, String probeCombFilePath, String geneCombFilePath, String stDevFilePath, String geneStdDevFilePath, ConditionV1 condition, QCFlag qcFlag) {
        this.id = id;
        this.combinedDataName = combinedDataName;
        this.probeCombFilePath = probeCombFilePath;
        this.geneCombFilePath = geneCombFilePath;
        this.stDevFilePath = stDevFilePath;
        this.geneStdDevFilePath = geneStdDevFilePath;
        this.condition = condition;
        this.qcFlag = qcFlag;
    }
}
