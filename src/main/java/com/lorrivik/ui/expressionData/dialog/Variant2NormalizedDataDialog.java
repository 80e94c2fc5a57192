/*
 * Shows the normalized data records it is given in the expression data dialog it inherits from
 * ExpressionDataDialog. Its overrides of the base dialog's hooks supply the rows, the gene and
 * column count labels, the title, a banner that explains the variant-to-reference probe ratio and
 * the green detection flag, and the data kind.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.AbstractDialog;

import javax.swing.JPanel;

/**
 * The UI component shows in a pop-up window the variant normalized expression data.
 */
public class Variant2NormalizedDataDialog extends ExpressionDataDialog {

    /**
     * The varargs array is stored as given, without a copy, so later changes to the caller's array
     * show up in getData.
     */
    private NormalizedData[] normalizedData;

    /**
     * @param application main Application window
     * @param normalizedData the data for table rows and table values
     */
    public Variant2NormalizedDataDialog(Application application, NormalizedData... normalizedData) {
        super(application);
        this.normalizedData = normalizedData;
    }

    @Override
    protected Object[] getData() {
        return normalizedData;
    }

    @Override
    protected void tableDataChanged() {
        setRowCountLabel("Genes: " + getVisibleRowCount());
        // The column label counts the records in normalizedData rather than the table's columns:
        // three records give "Data Columns: 3".
        setColumnCountLabel("Data Columns: " + normalizedData.length);
    }

    @Override
    protected String getTitleCustomText() {
        return "Reference probe calibrated data and Variant detection call";
    }

    @Override
    protected JPanel createBannerPanel() {
        // The banner reuses getTitleCustomText, so the banner heading always matches the title
        // text.
        BannerPanel bannerPanel = new BannerPanel(getTitleCustomText(),
                "SNV_VAR/SNV_REF ratio represents the ratio of  lane and probe specific background adjusted  SNV variant to SNV reference probe  counts. \n" +
                "A green flag in the variant detection call indicates data supports presence of the variant sequence in the sample.",
                AppIconTheme.loadIcon(Icons.DIALOG_VIEW_EXPRESSION_DATA_BANNER_ICON));
        AbstractDialog.setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    @Override
    public ExpressionDataKind getDataKind() {
        return ExpressionDataKind.VARIANT_NORMALIZED;
    }
}
