/*
 * Maps a ratio_data row to a JPA entity: a required ratio name, optional text and file-path
 * columns, flags and a set number. Each row is tied to a required RatioParameterV3 and optionally
 * to an experiment and to two ConditionV3 rows.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.QCFlag;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "ratio_data")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class RatioDataV3 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "ratio_name", nullable = false, length = 4000)
    private String ratioName;

    @Column(name = "description", length = 4000)
    private String description;

    @Column(name = "probe_ratio_file_path", length = 4000)
    private String probeRatioFilePath;

    @Column(name = "gene_ratio_file_path", length = 4000)
    private String geneRatioFilePath;

    @Column(name = "stddev_file_path", length = 4000)
    private String geneStdDevFilePath;

    /**
     * These defaults hold only for the no-argument constructor; the all-arguments constructor
     * overwrites every field with its parameters.
     */
    @Column(name = "build_flag", nullable = false)
    private boolean buildFlag = true;

    @Column(name = "has_p_value")
    private boolean hasPValue = false;

    @Column(name = "qc_flag")
    private QCFlag qcFlag = QCFlag.NO;

    @Column(name = "set_number")
    private int setNumber;

    /**
     * Because key is transient, it is never stored or loaded and is null after each load.
     */
    @Transient
    private String key;

    /**
     * This join is required, and this field owns the link that RatioParameterV3.ratioDataList
     * reads back.
     */
    @ManyToOne(optional = false)
    private RatioParameterV3 ratioParameter;

    @ManyToOne
    private ConditionV3 condition;

    @ManyToOne
    private ExperimentV3 experiment;

    /**
     * Both this field and condition reference ConditionV3, but they map to separate join columns.
     */
    @ManyToOne
    private ConditionV3 baselineCondition;
}
