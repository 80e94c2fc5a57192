/*
 * Holds shared Swing values as interface constants that are created once, when the interface is
 * first initialised. Several colours and a border are read from freshly built Swing components, so
 * their values depend on the look and feel installed at the moment the interface is first touched;
 * derived colours are then computed from those. Tables draw on one shared converter, editor and
 * renderer instance per kind, so every table using one of them works with the same object.
 */
package com.lorrivik.ui;

import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.EnumCellEditor;
import com.jidesoft.grid.RowStripeTableStyleProvider;
import com.jidesoft.swing.PartialLineBorder;
import com.lorrivik.model.QCFlag;
import com.lorrivik.ui.component.AnalyteTypeEnumConverter;
import com.lorrivik.ui.component.AnnotationTypeConverter;
import com.lorrivik.ui.component.FactorTypeEnumConverter;
import com.lorrivik.ui.component.GenderEnumConverter;
import com.lorrivik.ui.component.renderer.CnvProbeNameTableCellRenderer;
import com.lorrivik.ui.component.renderer.DateTableCellRenderer;
import com.lorrivik.ui.component.renderer.EmptyIfNullBooleanCheckBoxCellRenderer;
import com.lorrivik.ui.component.renderer.GenderRenderer;
import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;
import com.lorrivik.ui.component.renderer.Number4DigitsRenderer;
import com.lorrivik.ui.component.renderer.NumberAsTextTableCellRenderer;
import com.lorrivik.ui.component.renderer.QcFlagImageTableCellRenderer;
import com.lorrivik.ui.component.renderer.RightSideIconCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("WeakerAccess")
public interface UIConstants {


	/**
	 * VIEW COMPONENTS
	 */
    Border VIEW_DEFAULT_BORDER = new JScrollPane().getBorder();
    Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);
	PartialLineBorder ROUND_BORDER = new PartialLineBorder(Color.gray, 1, true);


	/**
	 * COLORS
	 */
	// default colors
	Color DEFAULT_WINDOW_BG_COLOR = new JTextField().getBackground();

    Color PANEL_BACKGROUND_COLOR = new JPanel().getBackground();
	Color PANEL_BANNER_BACKGROUND_COLOR = new Color(253, 255, 248);
	/**
	 * Each channel is raised by 10 and clamped at 255, so a panel grey of 238 gives 248 and a
	 * channel of 250 gives 255.
	 */
	Color PANEL_LIGHT_BACKGROUND_COLOR = new Color(Math.min(PANEL_BACKGROUND_COLOR.getRed() + 10, 255),
			Math.min(PANEL_BACKGROUND_COLOR.getGreen() + 10, 255), Math.min(PANEL_BACKGROUND_COLOR.getBlue() + 10, 255));
	/**
	 * Each channel is lowered by 24 and clamped at 0, so a channel of 238 gives 214 and one of 20
	 * gives 0.
	 */
	Color PANEL_DARK_BACKGROUND_COLOR = new Color(Math.max(PANEL_BACKGROUND_COLOR.getRed() - 24, 0),
			Math.max(PANEL_BACKGROUND_COLOR.getGreen() - 24, 0), Math.max(PANEL_BACKGROUND_COLOR.getBlue() - 24, 0));

    // row number column
	Color ROW_NUMBER_COLUMN_FOREGROUND = Color.darkGray;
	/**
	 * Reusing the lightened panel colour makes the row number column follow the look and feel's
	 * panel background.
	 */
	Color ROW_NUMBER_COLUMN_BACKGROUND = PANEL_LIGHT_BACKGROUND_COLOR;
	Border ROW_NUMBER_COLUMN_BORDER = BorderFactory.createEmptyBorder(0, 0, 0, 5);

	// look and feel
	Color ODD_ROW_TABLE_BACKGROUND = DEFAULT_WINDOW_BG_COLOR;
	Color EVEN_ROW_TABLE_BACKGROUND = new Color(243, 248, 231); // light green for distinguishing


	/**
	 * THEMES
	 */
	RowStripeTableStyleProvider ROW_STRIPE_TABLE_STYLE_PROVIDER = new RowStripeTableStyleProvider(
			new Color[] {ODD_ROW_TABLE_BACKGROUND, EVEN_ROW_TABLE_BACKGROUND});

    /**
	 * Renderer for a table row number column.
	 */
	DefaultTableCellRenderer ROW_NUMBER_CELL_RENDERER = new DefaultTableCellRenderer() {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// The cast holds because DefaultTableCellRenderer returns itself, a JLabel; every
			// style is reset on each call since the same label is reused for every cell, and these
			// colours override the selection colours set by the superclass, so selected and
			// unselected row numbers look alike.
			JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			c.setForeground(ROW_NUMBER_COLUMN_FOREGROUND);
			c.setBackground(ROW_NUMBER_COLUMN_BACKGROUND);
			// Without setOpaque(true) the label would not paint its background, and the fixed
			// colour set just above would not show.
			c.setOpaque(true);
			c.setBorder(ROW_NUMBER_COLUMN_BORDER);
			c.setHorizontalAlignment(SwingConstants.RIGHT);
			return c;
		}
	};

    /**
     * Only YES and NO are offered as filter choices, so any other QCFlag value cannot be chosen as
     * a filter here.
     */
    QCFlag[] QC_FLAG_POSSIBLE_FILTER_VALUES = new QCFlag[]{QCFlag.YES, QCFlag.NO};


    /**
     * Miscellaneous
     */
    FileFilter RCC_FILES_FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            // Directories are accepted so the chooser can navigate into them; the extension test
            // is case-insensitive, so "A.RCC" passes while "a.rcc.bak" does not.
            return f.isDirectory() || f.getName().toLowerCase().endsWith(".rcc");
        }

        @Override
        public String getDescription() {
            return "RCC files (*.rcc)";
        }
    };


    /**
	 * CONVERTERS
	 */
	AnalyteTypeEnumConverter CONVERTER_ENUM_ANALYTE_TYPE = new AnalyteTypeEnumConverter();
	GenderEnumConverter CONVERTER_ENUM_GENDER = new GenderEnumConverter();
	AnnotationTypeConverter CONVERTER_ENUM_ANNOTATION_TYPE = new AnnotationTypeConverter();
	FactorTypeEnumConverter CONVERTER_ENUM_FACTOR_TYPE = new FactorTypeEnumConverter();


	/**
	 * EDITORS
	 */
    EnumCellEditor EDITOR_ANALYTE_TYPE = new EnumCellEditor(CONVERTER_ENUM_ANALYTE_TYPE);
    EnumCellEditor EDITOR_FACTOR_TYPE = new EnumCellEditor(CONVERTER_ENUM_FACTOR_TYPE);
    EnumCellEditor EDITOR_GENDER = new EnumCellEditor(CONVERTER_ENUM_GENDER);
    EnumCellEditor EDITOR_ANNOTATION_TYPE = new EnumCellEditor(CONVERTER_ENUM_ANNOTATION_TYPE);
    BooleanCheckBoxCellEditor EDITOR_BOOLEAN_CHECKBOX = new BooleanCheckBoxCellEditor();

	/**
	 * RENDERERS
	 */
	TableCellRenderer RENDERER_DATE = new DateTableCellRenderer();
	TableCellRenderer RENDERER_NUMBER_2 = new Number2DigitsRenderer();
	TableCellRenderer RENDERER_NUMBER_4 = new Number4DigitsRenderer();
	/**
	 * The arrow icon is loaded once through AppIconTheme when the interface initialises, using the
	 * COMBO_BOX_ARROW_BOTTOM path from Icons.
	 */
	TableCellRenderer RENDERER_EDITABLE_ENUM = new RightSideIconCellRenderer(AppIconTheme.loadIcon(Icons.COMBO_BOX_ARROW_BOTTOM));
	TableCellRenderer RENDERER_QC_FLAG = new QcFlagImageTableCellRenderer();
	TableCellRenderer RENDERER_GENDER = new GenderRenderer();
    TableCellRenderer RENDERER_CNV_PROBE_NAME = new CnvProbeNameTableCellRenderer();
	TableCellRenderer RENDERER_BOOLEAN_CHECKBOX = new EmptyIfNullBooleanCheckBoxCellRenderer();
	TableCellRenderer RENDERER_NUMBER_AS_TEXT = new NumberAsTextTableCellRenderer();
}
