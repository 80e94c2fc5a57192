/*
 * Holds one set of quality-control thresholds as a persisted row. Each threshold is a nullable
 * Double, and a null value turns that check off. The isXxxQC methods read that null state,
 * compareValues tests whether two rows carry the same thresholds whatever their ids, and toString
 * lists only the checks that are on. Lanes point at a row through their qcParameter field, so the
 * lanes list here is the inverse, lazily loaded side of that link.
 */
package com.lorrivik.model.entity;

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
public class QCParameter extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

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
     * Inverse side of the link owned by Lane.qcParameter, so changing this list alone does not
     * change which lanes the database ties to this row.
     */
    @OneToMany(mappedBy = "qcParameter", fetch = FetchType.LAZY)
    private List<Lane> lanes;

    @Override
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
        return fovThreshold != null;
    }

    /**
     * Only the minimum decides whether the density check is on and maxDensityRange is not
     * consulted, so a row with a minimum and no maximum still reports true.
     */
    public boolean isDensityQC() {
        return minDensityRange != null;
    }

    public boolean isDetectFmQC() {
        return detectFmThreshold != null;
    }

    public boolean isFragmentationQC() {
        return fragmentationThreshold != null;
    }

    public boolean isInvQC() {
        return invThreshold != null;
    }

    public boolean isPosControlQC() {
        return posControlThreshold != null;
    }

    public List<Lane> getLanes() {
        return lanes;
    }

    public void setLanes(List<Lane> lanes) {
        this.lanes = lanes;
    }

    /**
     * Compares threshold values only, never id or lanes, so two separately saved rows with the
     * same settings count as equal; a null argument gives false.
     */
    public boolean compareValues(QCParameter p) {
        return p != null &&
                compareValues(fovThreshold, p.fovThreshold) &&
                compareValues(minDensityRange, p.minDensityRange) &&
                compareValues(maxDensityRange, p.maxDensityRange) &&
                compareValues(posControlThreshold, p.posControlThreshold) &&
                compareValues(detectFmThreshold, p.detectFmThreshold) &&
                compareValues(fragmentationThreshold, p.fragmentationThreshold) &&
                compareValues(invThreshold, p.invThreshold);
    }

    /**
     * Null-safe equality where both null counts as a match and one null as a mismatch.
     * Double.equals compares bit patterns, so 0.0 and -0.0 differ while two NaN values match.
     */
    private static boolean compareValues(Double v1, Double v2) {

        if (v1 == null && v2 == null) {
            return true;
        }

        if (v1 == null || v2 == null) {
            return false;
        }

        return v1.equals(v2);
    }

    @Override
    public String toString() {

        // Sections appear in a fixed order (fov, density, pos, fm, frag, inv), not in field order.
        // For fov 0.75 and density 100 to 200 with all else null the result is "QC params
        // [fov=0.75,density=100.0-200.0]", and with nothing set it is "QC params []".
        StringBuilder sb = new StringBuilder("QC params [");

        // Set once any section has been written, so each later section is preceded by a comma and
        // the first one is not.
        boolean addSeparator = false;
        if (isFovQC()) {
            sb.append("fov=").append(fovThreshold);
            addSeparator = true;
        }
        if (isDensityQC()) {
            if (addSeparator) {
                sb.append(",");
            } else {
                addSeparator = true;
            }
            // The maximum is printed even when null, giving for example "density=100.0-null".
            sb.append("density=").append(minDensityRange).append("-").append(maxDensityRange);
        }
        if (isPosControlQC()) {
            if (addSeparator) {
                sb.append(",");
            } else {
                addSeparator = true;
            }
            sb.append("pos=").append(posControlThreshold);
        }
        if (isDetectFmQC()) {
            if (addSeparator) {
                sb.append(",");
            } else {
                addSeparator = true;
            }
            sb.append("fm=").append(detectFmThreshold);
        }
        if (isFragmentationQC()) {
            if (addSeparator) {
                sb.append(",");
            } else {
                addSeparator = true;
            }
            sb.append("frag=").append(fragmentationThreshold);
        }
        // Last section, so the flag no longer needs updating here.
        if (isInvQC()) {
            if (addSeparator) {
                sb.append(",");
            }
            sb.append("inv=").append(invThreshold);
        }
        sb.append("]");
        return sb.toString();
    }
}
