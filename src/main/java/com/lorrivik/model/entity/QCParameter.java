package com.lorrivik.model.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Every threshold is a nullable Double, and a null means that QC check is not configured. An
 * instance from the no-args constructor or an empty builder therefore reports every isXxxQC() as
 * false and prints as "QC params []".
 */
@Entity
@Table(name = "qc_param")
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class QCParameter extends com.lorrivik.model.Entity {

    /*QC Parameter Id*/
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /*Qc Details*/
    @OneToMany(mappedBy = "qcParameter")
    private List<QCDetails> qcDetails;

    /*Fov Threshold*/
    @Column(name = "fov_threshold")
    private Double fovThreshold;

    /* Min Density Range*/
    @Column(name = "min_density_range")
    private Double minDensityRange;

    /* Max Density Range*/
    @Column(name = "max_density_range")
    private Double maxDensityRange;

    /*Detect Fm Threshold*/
    @Column(name = "detect_fm_threshold")
    private Double detectFmThreshold;

    /*Fragmentation Threshold*/
    @Column(name = "fragmentation_threshold")
    private Double fragmentationThreshold;


    /*Inv Threshold */
    @Column(name = "inv_threshold")
    private Double invThreshold;

    /*Positive Control Threshold */
    @Column(name = "pos_control_threshold")
    private Double posControlThreshold;

    /*Ligation Threshold*/
    @Column(name = "ligation_threshold")
    private Double ligationThreshold;


    /*Carry Over UDG threshold*/
    @Column(name = "carry_udg_over_threshold")
    private Double carryOverUDGThreshold;


    /*Carry Over NEG threshold*/
    @Column(name = "carry_neg_over_threshold")
    private Double carryOverNEGThreshold;


    /*Amp Control Pcr threshold*/
    @Column(name = "amp_control_pcr_threshold")
    private Double ampControlPCRThreshold;


    /*Amp Control NEG threshold*/
    @Column(name = "amp_control_neg_threshold")
    private Double ampControlNEGThreshold;

    /*Sample Amp INPUT threshold*/
    @Column(name = "sample_amp_input_threshold")
    private Double sampleAmpINPUTThreshold;

    /*Sample Amp NEG threshold*/
    @Column(name = "sample_amp_neg_threshold")
    private Double sampleAmpNEGThreshold;

    /*Lane Temperature POS_A  Min threshold*/
    @Column(name = "lane_temperature_pos_a_min_threshold")
    private Double laneTemperaturePosAMinThreshold;


    /*Lane Temperature POS_A Max  threshold*/
    @Column(name = "lane_temperature_pos_a_max_threshold")
    private Double laneTemperaturePosAMaxThreshold;

    /*Lane Temperature POS_D Min  threshold*/
    @Column(name = "lane_temperature_pos_d_min_threshold")
    private Double laneTemperaturePosDMinThreshold;


    /*Lane Temperature POS_D Max  threshold*/
    @Column(name = "lane_temperature_pos_d_max_threshold")
    private Double laneTemperaturePosDMaxThreshold;



    /**
     * This field is not stored in qc_param. It is not part of compareValues, and it is empty or
     * null after loading until the caller fills it.
     */
    @Transient

    private List<Lane> lanes;



    /**
     * Return true if there fov quality control section is defined.
     * @return
     */
    public boolean isFovQC() {
        // FOV QC is configured exactly when its threshold is present. The same one-field rule
        // applies to fm, frag, inv, pos and lig.
        return (fovThreshold != null);
    }

    /**
     * Return true if there density quality control section is defined.
     * @return
     */
    public boolean isDensityQC() {
        // Density QC needs both bounds. With only one bound set, it counts as not configured and
        // toString leaves it out.
        return (minDensityRange != null) && (maxDensityRange != null);
    }

    /**
     * Return true if there detect Fm quality control section is defined.
     * @return
     */
    public boolean isDetectFmQC() {
        return (detectFmThreshold != null);
    }

    /**
     * Return true if there Fragmentation quality control section is defined.
     * @return
     */
    public boolean isFragmentationQC() {
        return (fragmentationThreshold != null);
    }

    /**
     * Return true if there inv quality control section is defined.
     * @return
     */
    public boolean isInvQC() {
        return (invThreshold != null);
    }


    /**
     * Return true if there positive control quality control section is defined.
     * @return
     */
    public boolean isPosControlQC() {
        return (posControlThreshold != null);
    }

    /**
     * Return true if there ligation quality control section is defined.
     * @return
     */
    public boolean isLigationQC() {
        return (ligationThreshold != null);
    }

    /**
     * Return true if there carry over quality control section is defined.
     * @return
     */
    public boolean isCarryOverQC() {
        // The carry-over group is on if either the UDG or the NEG threshold is set. isCarryOverUDG
        // tells the two apart.
        return (carryOverUDGThreshold!=null) || (carryOverNEGThreshold!=null);
    }

    /**
     * Return true if there carry over UDG quality control section is defined.
     * @return
     */
    public boolean isCarryOverUDG() {
        return (carryOverUDGThreshold!=null);
    }

    /**
     * Return true if there amp control quality control section is defined.
     * @return
     */
    public boolean isAmpControlQC() {
        // The amp control group is on if either the PCR or the NEG threshold is set.
        return (ampControlPCRThreshold!=null) || (ampControlNEGThreshold!=null);
    }

    /**
     * Return true if there amp control pcr quality control section is defined.
     * @return
     */
    public boolean isAmpControlPCR() {
        return (ampControlPCRThreshold!=null) ;
    }

    /**
     * Return true if there sample amp quality control section is defined.
     * @return
     */
    public boolean isSampleAmpQC() {
        // The sample amp group is on if either the INPUT or the NEG threshold is set.
        return (sampleAmpINPUTThreshold!=null) || (sampleAmpNEGThreshold != null);
    }

    /**
     * Return true if there sample amp input quality control section is defined.
     * @return
     */
    public boolean isSampleAmpINPUT() {
        return (sampleAmpINPUTThreshold!=null) ;
    }



    /**
     * Any one of the four lane temperature bounds turns this group on. toString then prints all
     * four, and unset bounds show as "null".
     */
    public boolean isLaneTemperatureQC() {
        return (laneTemperaturePosAMinThreshold!=null) || (laneTemperaturePosAMaxThreshold != null)
            || (laneTemperaturePosDMinThreshold!=null) || (laneTemperaturePosDMaxThreshold != null);
    }

    /**
     * Equality covers only the threshold values. The id, the qcDetails relation and the transient
     * lanes are ignored, so two rows with different ids but the same thresholds compare equal. A
     * null argument gives false.
     */
    public boolean compareValues(QCParameter params) {
        return params != null
                && compareValues(fovThreshold, params.fovThreshold)
                && compareValues(minDensityRange, params.minDensityRange)
                && compareValues(maxDensityRange, params.maxDensityRange)
                && compareValues(posControlThreshold,params.posControlThreshold)
                && compareValues(detectFmThreshold,params.detectFmThreshold)
                && compareValues(fragmentationThreshold,params.fragmentationThreshold)
                && compareValues(invThreshold,params.invThreshold)
                && compareValues(ligationThreshold,params.ligationThreshold)
                && compareValues(carryOverUDGThreshold,params.carryOverUDGThreshold)
                && compareValues(carryOverNEGThreshold,params.carryOverNEGThreshold)
                && compareValues(ampControlPCRThreshold,params.ampControlPCRThreshold)
                && compareValues(ampControlNEGThreshold,params.ampControlNEGThreshold)
                && compareValues(sampleAmpINPUTThreshold,params.sampleAmpINPUTThreshold)
                && compareValues(sampleAmpNEGThreshold,params.sampleAmpNEGThreshold)
                && compareValues(laneTemperaturePosAMinThreshold,params.laneTemperaturePosAMinThreshold)
                && compareValues(laneTemperaturePosAMaxThreshold,params.laneTemperaturePosAMaxThreshold)
                && compareValues(laneTemperaturePosDMinThreshold,params.laneTemperaturePosDMinThreshold)
                && compareValues(laneTemperaturePosDMaxThreshold,params.laneTemperaturePosDMaxThreshold);

    }

    /**
     * Two nulls match, and exactly one null does not match. Two non-null values are compared with
     * Double.equals, which compares bit patterns. So NaN matches NaN, but 0.0 does not match -0.0,
     * unlike ==.
     */
    private static boolean compareValues(Double value1, Double value2) {
        if ( value1 == null && value2 == null) {
            return true;
        }
        // Only one side can be null here, because the both-null case has already returned. That
        // keeps the equals call below from being made on a null value1.
        if ( (value1 == null && value2 != null) || (value1 != null && value2 == null) ) {
            return false;
        }
        return value1.equals(value2);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("QC params [");
        // The flag is false until the first section is written. After that, each later section is
        // preceded by a comma, e.g. fov=0.5 and density 10.0 to 20.0 give "QC params
        // [fov=0.5,density=10.0-20.0]".
        boolean addSeparator = false;

        if ( isFovQC() ) {
            addSeparator = true;
            stringBuilder
                .append("fov=").append(fovThreshold);
        }
        if ( isDensityQC() ) {
            if ( addSeparator ) stringBuilder.append(",");
            else addSeparator = true;
            stringBuilder
                .append("density=").append(minDensityRange).append("-").append(maxDensityRange);
        }
        if (isPosControlQC()){
            if ( addSeparator ) stringBuilder.append(",");
            else addSeparator = true;
            stringBuilder
                .append("pos=").append(posControlThreshold);
        }
        if(isDetectFmQC()) {
            if (addSeparator) stringBuilder.append(",");
            else addSeparator = true;
            stringBuilder
                .append("fm=").append(detectFmThreshold);
        }
        if(isFragmentationQC()) {
            if (addSeparator) stringBuilder.append(",");
            else addSeparator = true;
            stringBuilder
                .append("frag=").append(fragmentationThreshold);
        }
        if(isInvQC()) {
            if (addSeparator) stringBuilder.append(",");
            else addSeparator = true;
            stringBuilder
                .append("inv=").append(invThreshold);
        }
        if(isLigationQC()) {
            if (addSeparator) stringBuilder.append(",");
            else addSeparator = true;
            stringBuilder
                .append("lig=").append(ligationThreshold);
        }
        if(isCarryOverQC()) {
            if (addSeparator) stringBuilder.append(",");
            else addSeparator = true;
            // When both carry-over thresholds are set, only the UDG value is printed. The else
            // branch runs only when UDG is null, so NEG must be non-null there.
            if (isCarryOverUDG()) {
                stringBuilder
                .append("carryOverUDG=").append(carryOverUDGThreshold);
            } else {
                stringBuilder
                .append("carryOverNEG=").append(carryOverNEGThreshold);
            }

        }
        if(isAmpControlQC()) {
            if (addSeparator) stringBuilder.append(",");
            else addSeparator = true;
            // Same rule for amp control: PCR takes precedence, and NEG is printed only when PCR is
            // null.
            if (isAmpControlPCR()) {
                stringBuilder
                        .append("ampControlPCR=").append(ampControlPCRThreshold);
            } else {
                stringBuilder
                        .append("ampControlNEG=").append(ampControlNEGThreshold);
            }
        }

        if(isSampleAmpQC()) {
            if (addSeparator) stringBuilder.append(",");
            // Same rule for sample amp: INPUT takes precedence over NEG.
            if (isSampleAmpINPUT()) {
                stringBuilder
                        .append("sampleAmpINPUT=").append(sampleAmpINPUTThreshold);
            } else {
                stringBuilder
                        .append("sampleAmpNEG=").append(sampleAmpNEGThreshold);
            }
        }

        if(isLaneTemperatureQC()) {
            if (addSeparator) stringBuilder.append(",");
            stringBuilder
                .append("laneTemperaturePosAMin=").append(laneTemperaturePosAMinThreshold)
                .append("laneTemperaturePosAMax=").append(laneTemperaturePosAMaxThreshold)
                .append("laneTemperaturePosDMin=").append(laneTemperaturePosDMinThreshold)
                .append("laneTemperaturePosDMax=").append(laneTemperaturePosDMaxThreshold);
        }


        // The closing bracket is always added, so with no sections configured the result is "QC
        // params []".
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

}
