/*
 * JPA entity mapping one row of the qc_details table, which holds the quality-control results for
 * a lane: numeric scores paired with QCFlag verdicts for each check, tied to a QCParameter and an
 * analyte type. Lombok generates accessors, a no-argument constructor for the persistence
 * provider, an all-fields constructor and a builder, alongside a hand-written two-field
 * constructor.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "qc_details")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class QCDetails extends com.lorrivik.model.Entity{
    /**
     * The database fills this from an identity column on insert; being a primitive long, it reads
     * 0 on an object that has not been saved yet.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @ManyToOne
    private Lane lane;

    @ManyToOne
    private QCParameter qcParameter;

    /**
     * Enum values are stored by constant name, so reordering constants is harmless but renaming
     * one leaves existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "analyte_type")
    private AnalyteType analyteType;

    @Column(name = "fov_qc")
    private Double fovQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "fov_qc_flag")
    private QCFlag fovQCFlag;

    @Enumerated(EnumType.STRING)
    @Column(name = "spot_density_qc_flag")
    private QCFlag spotDensityQCFlag;

    @Column(name = "positive_control_qc")
    private Double positiveControlQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "positive_control_qc_flag")
    private QCFlag positiveControlQCFlag;

    @Column(name = "fm_detection_threshold")
    private Double fmDetectionThreshold;

    @Column(name = "fm_detection_qc")
    private Double fmDetectionQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "fm_detection_flag")
    private QCFlag fmDetectionFlag;

    @Column(name = "fragmentation_qc")
    private Double fragmentationQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "fragmentation_qc_flag")
    private QCFlag fragmentationQCFlag;

    @Column(name = "inv_qc")
    private Double invQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "inv_qc_flag")
    private QCFlag invQCFlag;

    @Column(name = "ligation_qc")
    private Double ligationQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "ligation_qc_flag")
    private QCFlag ligationQCFlag;

    @Column(name = "carry_over_qc")
    private Double carryOverQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "carry_over_qc_flag")
    private QCFlag carryOverQCFlag;

    @Column(name = "amp_control_qc")
    private Double ampControlQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "amp_control_qc_flag")
    private QCFlag ampControlQCFlag;

    @Column(name = "sample_amp_qc")
    private Double sampleAmpQC;

    @Enumerated(EnumType.STRING)
    @Column(name = "sample_amp_qc_flag")
    private QCFlag sampleAmpQCFlag;

    /**
     * The column name differs from the field name; JPQL must use the field name, native SQL the
     * column name.
     */
    @Column(name = "snv_pos_a_qc")
    private Double laneTemperaturePosAQC;

    @Column(name = "snv_pos_d_qc")
    private Double laneTemperaturePosDQC;

    /**
     * One flag covers both temperature positions A and D.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "lane_temperature_qc_flag")
    private QCFlag laneTemperatureQCFlag;

    /**
     * Sets only these two fields, leaving the lane and every score and flag null until assigned.
     */
    public QCDetails(QCParameter qcParameter, AnalyteType analyteType){
        this.qcParameter = qcParameter;
        this.analyteType = analyteType;
    }
}
