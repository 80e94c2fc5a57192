/*
 * Chooses the entity type for an ExportWizard from the expression data kind and casts the untyped
 * data array to match. Lane kinds map to Lane, normalized kinds to NormalizedData, combined kinds
 * to CombinedData and ratio kinds to RatioData. Any other kind throws a RuntimeException naming
 * it. The two overloads differ only in the owner window, so a new kind must be added to both
 * switches.
 */
package com.lorrivik.ui.export;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.expressionData.ScaleDataType;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ExportWizardFactory {

    /**
     * The data array must really be of the matching array type, e.g. Lane[] for RAW_LANES. An
     * Object[] that merely holds Lane objects fails the cast with ClassCastException. The wizard
     * is returned as a raw type.
     */
    public static ExportWizard createWizard(JFrame parent,
                                            Application application,
                                            ExpressionDataKind dataKind,
                                            Object[] data,
                                            int[] selectedRows,
                                            ScaleDataType scaleType,
                                            int tupleDataIndex) {
        switch (dataKind) {
            case RAW_LANES:
            case PROBE_LANES:
            case RECORD_LANES:
                return new ExportWizard<Lane>(parent, application, dataKind, (Lane[]) data, selectedRows, scaleType, tupleDataIndex);

            case PROBE_NORMALIZED:
            case RECORD_NORMALIZED:
            case GENE_NORMALIZED:
            case VARIANT_NORMALIZED:
                return new ExportWizard<NormalizedData>(parent, application, dataKind, (NormalizedData[]) data, selectedRows, scaleType, tupleDataIndex);

            case PROBE_COMBINED:
            case RECORD_COMBINED:
            case GENE_COMBINED:
            case VARIANT_COMBINED:
                return new ExportWizard<CombinedData>(parent, application, dataKind, (CombinedData[]) data, selectedRows, scaleType, tupleDataIndex);

            case PROBE_RATIO:
            case RECORD_RATIO:
            case GENE_RATIO:
                return new ExportWizard<RatioData>(parent, application, dataKind, (RatioData[]) data, selectedRows, scaleType, tupleDataIndex);
            // Reached by any kind not listed above. A null dataKind fails earlier, since switching
            // on a null enum throws NullPointerException.
            default:
                throw new RuntimeException("Can not create wizard - unknown data kind:" + dataKind);
        }
    }

    /**
     * Mirrors the JFrame overload case for case, building the wizard with a JDialog owner instead.
     */
    public static ExportWizard createWizard(JDialog parent,
                                            Application application,
                                            ExpressionDataKind dataKind,
                                            Object[] data,
                                            int[] selectedRows,
                                            ScaleDataType scaleType,
                                            int tupleDataIndex) {
        switch (dataKind) {
            case RAW_LANES:
            case PROBE_LANES:
            case RECORD_LANES:
                return new ExportWizard<Lane>(parent, application, dataKind, (Lane[]) data, selectedRows, scaleType, tupleDataIndex);

            case PROBE_NORMALIZED:
            case RECORD_NORMALIZED:
            case GENE_NORMALIZED:
            case VARIANT_NORMALIZED:
                return new ExportWizard<NormalizedData>(parent, application, dataKind, (NormalizedData[]) data, selectedRows, scaleType, tupleDataIndex);

            case PROBE_COMBINED:
            case RECORD_COMBINED:
            case GENE_COMBINED:
            case VARIANT_COMBINED:
                return new ExportWizard<CombinedData>(parent, application, dataKind, (CombinedData[]) data, selectedRows, scaleType, tupleDataIndex);

            case PROBE_RATIO:
            case RECORD_RATIO:
            case GENE_RATIO:
                return new ExportWizard<RatioData>(parent, application, dataKind, (RatioData[]) data, selectedRows, scaleType, tupleDataIndex);
            default:
                throw new RuntimeException("Can not create wizard - unknown data kind:" + dataKind);
        }
    }

}
