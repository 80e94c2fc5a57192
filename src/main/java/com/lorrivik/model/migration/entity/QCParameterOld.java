/*
 * Persistent JPA entity in the qc_param table holding optional QC thresholds for lanes: field of
 * view, a density range, detected-FM, fragmentation, inv and positive control. Each threshold is
 * nullable, and null means that check is off. The isXxxQC methods, toString and compareValues all
 * rely on that rule. migrate copies the seven values into a current-model QCParameter; the lanes
 * collection is neither compared nor migrated.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.QCParameter;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "qc_param")
public class QCParameterOld extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    /**
     * Null turns the field-of-view check off, as isFovQC reports.
     */
    @Column(name = "fov_threshold")
    private Double fovThreshold;

    @Column(name = "min_density_range")
    private Double minDensityRange;

    @Column(name = "max_density_range")
    private Double maxDensityRange;

    @Column(name = "detect_fm_threshold")
    private Double detectFmThreshold;

    @Column(name = "fragmentation_threshold")
    private Double fragmentationThreshold;

    @Column(name = "inv_threshold")
    private Double invThreshold;

    @Column(name = "pos_control_threshold")
    private Double posControlThreshold;

    /**
     * Inverse side owned by LaneOld.qcParameter, loaded lazily; it starts as null rather than as
     * an empty list.
     */
    @OneToMany(mappedBy = "qcParameter", fetch = FetchType.LAZY)
    private List<LaneOld> lanes;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Double getFovThreshold() {
        return fovThreshold;
    }

    public void setFovThreshold(Double fovThreshold) {
        this.fovThreshold = fovThreshold;
    }

    public Double getMinDensityRange() {
        return minDensityRange;
    }

    public void setMinDensityRange(Double minDensityRange) {
        this.minDensityRange = minDensityRange;
    }

    public Double getMaxDensityRange() {
        return maxDensityRange;
    }

    public void setMaxDensityRange(Double maxDensityRange) {
        this.maxDensityRange = maxDensityRange;
    }

    public Double getDetectFmThreshold() {
        return detectFmThreshold;
    }

    public void setDetectFmThreshold(Double detectFmThreshold) {
        this.detectFmThreshold = detectFmThreshold;
    }

    public Double getFragmentationThreshold() {
        return fragmentationThreshold;
    }

    public void setFragmentationThreshold(Double fragmentationThreshold) {
        this.fragmentationThreshold = fragmentationThreshold;
    }

    public Double getInvThreshold() {
        return invThreshold;
    }

    public void setInvThreshold(Double invThreshold) {
        this.invThreshold = invThreshold;
    }

    public Double getPosControlThreshold() {
        return posControlThreshold;
    }

    public void setPosControlThreshold(Double posControlThreshold) {
        this.posControlThreshold = posControlThreshold;
    }

    public boolean isFovQC() {
        return null != fovThreshold;
    }

    /**
     * Density QC counts as on when the minimum is set; the maximum is not checked, so a null
     * maximum still reports true.
     */
    public boolean isDensityQC() {
        return minDensityRange != null;
    }

    public boolean isDetectFmQC() {
        return detectFmThreshold != null;
    }

    public boolean isFragmentationQC() {
        return null != fragmentationThreshold;
    }

    public boolean isInvQC() {
        return invThreshold != null;
    }

    public boolean isPosControlQC() {
        return posControlThreshold != null;
    }

    public List<LaneOld> getLanes() {
        return lanes;
    }

    public void setLanes(List<LaneOld> lanes) {
        this.lanes = lanes;
    }

    /**
     * Compares the seven threshold values only, ignoring id and lanes, and returns false for a
     * null argument. Each pair goes through the helper below, which accepts nulls, and && stops at
     * the first mismatch.
     */
    public boolean compareValues(QCParameterOld p) {
        return p != null
                && compareValues(fovThreshold, p.fovThreshold)
                && compareValues(minDensityRange, p.minDensityRange)
                && compareValues(maxDensityRange, p.maxDensityRange)
                && compareValues(posControlThreshold, p.posControlThreshold)
                && compareValues(detectFmThreshold, p.detectFmThreshold)
                && compareValues(fragmentationThreshold, p.fragmentationThreshold)
                && compareValues(invThreshold, p.invThreshold);
    }

    /**
     * Two nulls are equal, and a null against a value is not; otherwise Double.equals decides, so
     * NaN equals NaN while 0.0 and -0.0 differ.
     */
    private static boolean compareValues(Double d1, Double d2) {
        if (d1 == null && d2 == null) {
            return true;
        } else if (d1 != null && d2 != null) {
            return d1.equals(d2);
        }
        return false;
    }


    /**
     * Lists only the enabled checks, in the order fov, density, pos, fm, frag, inv, with a comma
     * before each but the first. For example, fov 2.0 and inv 5.0 give QC params
     * [fov=2.0,inv=5.0], and no thresholds give QC params []. Density prints min-max, so a null
     * maximum shows as 1.0-null.
     */
    public String toString() {
        StringBuilder b = new StringBuilder("QC params [");
        boolean addSeparator = false;
        if (isFovQC()) {
            b.append("fov=").append(fovThreshold);
            addSeparator = true;
        }
        if (isDensityQC()) {
            // addSeparator becomes true once something has been written, so each later entry is
            // prefixed with a comma.
            if (addSeparator) {
                b.append(",");
            } else {
                addSeparator = true;
            }
            b.append("density=").append(minDensityRange).append("-").append(maxDensityRange);
        }
        if (isPosControlQC()) {
            if (addSeparator) {
                b.append(",");
            } else {
                addSeparator = true;
            }
            b.append("pos=").append(posControlThreshold);
        }
        if (isDetectFmQC()) {
            if (addSeparator) {
                b.append(",");
            } else {
                addSeparator = true;
            }
            b.append("fm=").append(detectFmThreshold);
        }
        if (isFragmentationQC()) {
            if (addSeparator) {
                b.append(",");
            } else {
                addSeparator = true;
            }
            b.append("frag=").append(fragmentationThreshold);
        }
        // Last entry, so nothing follows and the flag needs no update here.
        if (isInvQC()) {
            if (addSeparator) {
                b.append(",");
            }
            b.append("").append("inv=").append(invThreshold);
        }
        b.append("]");
        return b.toString();
    }

    /**
     * Returns a new QCParameter with the same seven values, nulls included, so the enabled checks
     * carry over unchanged; id and lanes are not set.
     */
    public QCParameter migrate(){
        QCParameter qcParameter = new QCParameter();
        qcParameter.setFovThreshold(getFovThreshold());
        qcParameter.setMinDensityRange(getMinDensityRange());
        qcParameter.setMaxDensityRange(getMaxDensityRange());
        qcParameter.setDetectFmThreshold(getDetectFmThreshold());
        qcParameter.setFragmentationThreshold(getFragmentationThreshold());
        qcParameter.setInvThreshold(getInvThreshold());
        qcParameter.setPosControlThreshold(getPosControlThreshold());
        return qcParameter;
    }
}
