/*
 * Edits a chart legend's title, fonts, background and visibility, and the name, color, shape and
 * size of each scatter-plot point series. setLegend and setScatterPlotProperties copy the caller's
 * LegendProperties and PointProperties into Swing controls. applyNewValues and applyNewPointValues
 * later write the control values back into those same objects. Point rows are PointPanel instances
 * kept in mapPointPanel under the same keys as mapPointProperties, so setScatterPlotProperties
 * must run before point values are applied or validated. isPageValid checks the rows for empty or
 * duplicate names, then for duplicate point styles, marks the offending name fields red and shows
 * a warning dialog.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.preference.PointShapeChooser;
import com.jidesoft.combobox.JideColorSplitButton;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.Texts;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupDictionaryItem;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.chart.statisticPlot.LegendProperties;
import com.lorrivik.ui.component.chart.statisticPlot.PointProperties;
import com.lorrivik.ui.component.chart.statisticPlot.StyledLegend;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import say.swing.JFontChooser;

public class LegendAndPointPropertiesEditor extends AbstractPropertiesPanel implements Texts, UIConstants {

	/**
	 * Dialog header shown by isPageValid when the name check fails.
	 */
	public static final String PLEASE_SPECIFY_UNIQUE_LEGEND_NAME = "Please specify unique legend name.";
	/**
	 * Dialog header shown by isPageValid when the point-style check fails.
	 */
	public static final String PLEASE_SPECIFY_UNIQUE_POINT_PREFERENCES = "Please specify unique combination of point preferences.";

    /**
     * The color to use for the background of fields containing valid values.
     */
    private final Color FIELD_BG_COLOR = new JTextField().getBackground();

    /**
     * The color to use for the background of fields containing invalid values.
     */
    private final Color ERROR_FIELD_BG_COLOR = new Color(255, 210, 210);

	/**
	 * The caller's map; applyNewPointValues changes its PointProperties values in place.
	 */
	private Map<DictionaryItem, PointProperties> mapPointProperties;
	/**
	 * A TreeMap with no comparator, so DictionaryItem keys must be mutually comparable, and the
	 * validators walk rows in key order.
	 */
	private Map<DictionaryItem, PointPanel> mapPointPanel;

	/**
	 * Filled by setScatterPlotProperties: ungrouped rows go in directly, and grouped rows go
	 * inside one titled panel per group type.
	 */
	private JPanel pointSettingPanel;

	/**
	 * Replaced by a new chooser each time "Change" is clicked; applyNewValues reads its selected
	 * font.
	 */
	private JFontChooser fontLegendTitle = new JFontChooser();
	private JFontChooser fontGeneralLegend = new JFontChooser();

	private JTextField selectedFontLegendTitle;
	private JTextField selectedFontGeneralLegend;
	private JideColorSplitButton legendBackground;
	private JTextField legendTitle;
	private JCheckBox visibleLegend;

	/**
	 * Assigned only by setLegend, and applyNewValues dereferences it, so setLegend must be called
	 * first.
	 */
	private StyledLegend legend;

	/**
	 * Builds all controls up front; they show defaults until setLegend and
	 * setScatterPlotProperties load values.
	 */
	public LegendAndPointPropertiesEditor() {
		setLayout(new BorderLayout());
		setBorder(new EmptyBorder(20, 20, 20, 20));

		add(createContent(), BorderLayout.CENTER);
	}

	/**
	 * The trailing glue takes any spare height, so the two height-capped panels stay at the top of
	 * the box.
	 */
	private Component createContent() {
		Box result = Box.createVerticalBox();
		result.add(createLegendPanel());
		result.add(Box.createVerticalStrut(20));
		result.add(createDataPointsPanel());
		result.add(Box.createVerticalGlue());
		return result;
	}

	private JScrollPane createDataPointsPanel() {
		pointSettingPanel = new JPanel();
		pointSettingPanel.setLayout(new JideBoxLayout(pointSettingPanel, JideBoxLayout.Y_AXIS, 5));
		JScrollPane scrollPane = new JScrollPane(pointSettingPanel);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(new CompoundBorder(
				new TitledBorder(UIConstants.ROUND_BORDER, "Point preferences"),
				new EmptyBorder(10, 10, 10, 10)));
		scrollPane.setVisible(true);
		// Caps the height at 250 pixels, so a long list of points scrolls instead of stretching
		// the editor.
		scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, 250));
		return scrollPane;
	}

	/**
	 * Lays out four label/control rows: labels in column 0 with weight 0, and controls in column 1
	 * with weight 1 so that they take all extra width.
	 */
	private JPanel createLegendPanel() {

		// GridBag panel for modifying legend.
		GridBagConstraints c = new GridBagConstraints();
		visibleLegend = new JCheckBox("", true);
		visibleLegend.setText("Show legend");

		JPanel legendPanel = new JPanel(new GridBagLayout());

		// The border draws the "Show legend" check box into the panel's frame; its state becomes
		// the legend's visibility in applyNewValues.
		legendPanel.setBorder(new CheckBoxBorder(legendPanel, visibleLegend));

		c.gridx = 0;
		c.gridy = 1;

		Insets labelInsets = new Insets(5, 10, 5, 5);
		Insets controlInsets = new Insets(5, 5, 5, 10);

		c.insets = labelInsets;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;

		c.gridx = 0;
		c.gridy = 1;
		c.insets = labelInsets;
		c.weightx = 0;
		legendPanel.add(createLabel("Legend Title: "), c);

		// ----------------Legend Title---------------------//
		c.gridx = 1;
		c.insets = controlInsets;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		legendTitle = createTextField();
		legendPanel.add(legendTitle, c);

		// ----------------Legend Title Font----------------//

		c.gridx = 0;
		c.gridy = 2;
		c.insets = labelInsets;
		// Fill goes back to NONE for label cells so labels keep their preferred width, and it is
		// set to HORIZONTAL again for the control cell.
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;

		legendPanel.add(createLabel("Font legend title: "), c);

		JPanel fontLegendTitlePanel = new JPanel(new BorderLayout());

		c.gridx = 1;
		c.insets = controlInsets;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		selectedFontLegendTitle = createTextField();
		// Starts with the text field's default font name until setLegend replaces it with the
		// legend's title font.
		selectedFontLegendTitle.setText(legendTitle.getFont().getName());
		selectedFontLegendTitle.setEditable(false);
		JButton selectFontLegendTitle = new JButton("Change");
		selectFontLegendTitle.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// createFontBox returns a new chooser that still holds the previous font if the
				// dialog was cancelled, so the displayed name does not change then.
				fontLegendTitle = createFontBox(fontLegendTitle.getSelectedFont());
				selectedFontLegendTitle.setText(fontLegendTitle.getSelectedFont().getName());
			}
		});

		fontLegendTitlePanel.add(selectedFontLegendTitle, BorderLayout.CENTER);
		fontLegendTitlePanel.add(selectFontLegendTitle, BorderLayout.EAST);

		legendPanel.add(fontLegendTitlePanel, c);

		// --------------------Legend Background-----------------//

		c.gridx = 0;
		c.gridy = 3;
		c.insets = labelInsets;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;

		legendPanel.add(createLabel("Legend background: "), c);

		c.gridx = 1;
		c.insets = controlInsets;
		c.weightx = 1;
		// Fill is still NONE from the label row, so the color button keeps its preferred width
		// instead of filling the cell.
		legendBackground = new JideColorSplitButton();

		legendPanel.add(legendBackground, c);

		// -------------------Font General Legend -----------------//

		c.gridx = 0;
		c.gridy = 4;
		c.insets = labelInsets;
		c.weightx = 0;

		legendPanel.add(createLabel("Legend general font: "), c);

		JPanel fontGeneralLegendPanel = new JPanel(new BorderLayout());

		c.gridx = 1;
		c.insets = controlInsets;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		selectedFontGeneralLegend = createTextField();
		selectedFontGeneralLegend.setText(legendTitle.getFont().getName());
		selectedFontGeneralLegend.setEditable(false);
		JButton selectFontGeneralLegend = new JButton("Change");
		selectFontGeneralLegend.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				fontGeneralLegend = createFontBox(fontGeneralLegend.getSelectedFont());
				selectedFontGeneralLegend.setText(fontGeneralLegend.getSelectedFont().getName());
			}
		});

		fontGeneralLegendPanel.add(selectedFontGeneralLegend, BorderLayout.CENTER);
		fontGeneralLegendPanel.add(selectFontGeneralLegend, BorderLayout.EAST);

		legendPanel.add(fontGeneralLegendPanel, c);

		// Caps the maximum height at the preferred height, so the vertical box never stretches the
		// legend grid.
		legendPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, (int)legendPanel.getPreferredSize().getHeight()));

		return legendPanel;
	}
	
	/**
	 * Applies new values to the legend properties.
	 */
	public void applyNewValues(){
		// Writes into the object returned by the legend's getProperties rather than building a new
		// one.
		LegendProperties properties = legend.getProperties();
		properties.setTitle(legendTitle.getText());
		properties.setTitleFont(fontLegendTitle.getSelectedFont());
		// Uses the split button's last selected color, which setLegend primes from the current
		// background.
		properties.setBackground(legendBackground.getLastSelectedColor());
		properties.setGeneralFont(fontGeneralLegend.getSelectedFont());
		properties.setVisible(visibleLegend.isSelected());
	}
	
	/**
	 * Copies every row's controls into its PointProperties. Group rows hide the shape and size
	 * controls, but those controls still hold the values loaded by updatePointPanel, so those
	 * values are written back unchanged. The line label type is taken from the item itself.
	 */
	public void applyNewPointValues(){
		for(DictionaryItem item : mapPointProperties.keySet()){
			PointProperties pointProperties = mapPointProperties.get(item);
			PointPanel pointPanel = mapPointPanel.get(item);
			pointProperties.setShape(pointPanel.pointShape.getPointShape());
			pointProperties.setName(pointPanel.name.getText());
			// The spinner uses an integer SpinnerNumberModel, so its value is an Integer.
			pointProperties.setSize((Integer)pointPanel.pointSize.getValue());
			pointProperties.setColor(pointPanel.color.getSelectedColor());
			pointProperties.setLineLabelType(item.getLineLabelType());
		}
	}

	/**
	 * Configures legend
	 * @param legend the legend to configure
	 */
	public void setLegend(StyledLegend legend){
		this.legend = legend;
		LegendProperties properties = legend.getProperties();
		legendTitle.setText(properties.getTitle());
		fontLegendTitle.setSelectedFont(properties.getTitleFont());
		// The font is dereferenced here, so the legend's title and general fonts must be non-null.
		selectedFontLegendTitle.setText(properties.getTitleFont().getName());
		legendBackground.setLastSelectedColor(properties.getBackground());
		fontGeneralLegend.setSelectedFont(properties.getGeneralFont());
		selectedFontGeneralLegend.setText(properties.getGeneralFont().getName());
		visibleLegend.setSelected(properties.isVisible());
	}
	
	/**
	 * Runs one pass over the group types in enum declaration order. Items with a positive id
	 * become ungrouped rows, added only during the NONE pass so each one is added once. Items with
	 * a negative id join the titled panel of their own group type. Every row is recorded in a new
	 * mapPointPanel.
	 */
	public void setScatterPlotProperties(Map<DictionaryItem, PointProperties> mapPointProperties, LineLabelType lineLabelType){
		this.mapPointProperties = mapPointProperties;
		mapPointPanel = new TreeMap<DictionaryItem, LegendAndPointPropertiesEditor.PointPanel>();
		EnumSet<GroupType> groupTypes = EnumSet.of(GroupType.CODE_CLASS, GroupType.GENE_ANNOTATION,
				GroupType.NORMALIZATION_REFERENCE, GroupType.NONE);
		for (GroupType groupType : groupTypes) {
			JPanel groupPanel = new JPanel();
			groupPanel.setLayout(new JideBoxLayout(groupPanel, JideBoxLayout.Y_AXIS, 5));
			groupPanel.setBorder(new CompoundBorder(new TitledBorder(UIConstants.ROUND_BORDER, groupType.toString()),
					new EmptyBorder(5, 5, 5, 5)));
			for (DictionaryItem item : mapPointProperties.keySet()) {
				PointProperties point = mapPointProperties.get(item);
				if (groupType == GroupType.NONE && item.getId() > 0) {
					PointPanel pointPanel = new PointPanel(groupType);
					updatePointPanel(lineLabelType, item, point, pointPanel);
					pointSettingPanel.add(pointPanel);
					mapPointPanel.put(item, pointPanel);
				} else if (item.getId() < 0) {
					// Negative ids are taken to mark group items, and the cast relies on that.
					GroupType type = ((GroupDictionaryItem) item).getGroupType();
					if (type == groupType) {
						PointPanel pointPanel = new PointPanel(groupType);
						updatePointPanel(lineLabelType, item, point, pointPanel);
						groupPanel.add(pointPanel);
						mapPointPanel.put(item, pointPanel);
					}
				}
			}
			// Each group panel is added even if no item matched it. NONE rows were already added
			// straight to pointSettingPanel, so no panel is needed for them.
			if (groupType != GroupType.NONE) {
				pointSettingPanel.add(groupPanel);
			}
		}
		repaint();
	}

	/**
	 * If the stored name was made for the requested line label type, it is kept, including any
	 * earlier user edit. Otherwise the item supplies a fresh name for that type.
	 */
	private void updatePointPanel(LineLabelType lineLabelType, DictionaryItem item, PointProperties pointProperties, PointPanel pointPanel){
		if(lineLabelType == pointProperties.getLineLabelType()){
			pointPanel.name.setText(pointProperties.getName());
		} else {
			pointPanel.name.setText(item.getName(lineLabelType));
		}
		pointPanel.color.setSelectedColor(pointProperties.getColor());
		// Sets both the selected and the last selected color, so the split button shows the color
		// and also reports it back.
		pointPanel.color.setLastSelectedColor(pointProperties.getColor());
		pointPanel.pointSize.setValue(pointProperties.getSize());
		pointPanel.pointShape.setPointShape(pointProperties.getShape());
	}

	/**
	 * One editable row per point series. The name field stretches (VARY) and the other controls
	 * keep a fixed width. Ungrouped rows show shape and size choosers. Group rows show only a
	 * disabled name and a color.
	 */
	private class PointPanel extends JPanel{
		
		private GroupType groupType; 

		private JideColorSplitButton color;
		private JTextField name;
		private JSpinner pointSize;
		private PointShapeChooser pointShape;

		private PointPanel(GroupType groupType) {
			super();
			this.groupType = groupType;
			this.color = new JideColorSplitButton();
			this.name = new JTextField();
			// Default size 10, allowed range 1 to 72, step 1.
			this.pointSize = new JSpinner(new SpinnerNumberModel(10, 1, 72, 1));
			pointShape = new PointShapeChooser();
			setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 5));
			name.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Pressing Enter in a name field runs the full validation, which may open the
					// warning dialog; the boolean result is not used here.
					isPageValid();
				}
			});
			add(name, JideBoxLayout.VARY);
			if (this.groupType == GroupType.NONE) {
				add(pointShape, JideBoxLayout.FIX);
				add(pointSize, JideBoxLayout.FIX);
			} else {
				name.setEnabled(false);
			}
			add(color, JideBoxLayout.FIX);
		}
	}

	/**
	 * Stops at the first failing check, so duplicate styles are reported only once every name is
	 * non-empty and unique. Each check also sets the background of every name field it examines.
	 */
	public boolean isPageValid() {
        String[] emptyOrDuplicatesLegendNames = getEmptyOrDuplicatesLegendNames();
        if (emptyOrDuplicatesLegendNames.length > 0) {
        	showConfirmation("Wrong Legend Name", PLEASE_SPECIFY_UNIQUE_LEGEND_NAME, emptyOrDuplicatesLegendNames);
        	return false;
        }
        String[] duplicatesPointPreferences = getDuplicatesPointPreferences();
        if (duplicatesPointPreferences.length > 0) {
        	showConfirmation("Wrong Legend Preferences", PLEASE_SPECIFY_UNIQUE_POINT_PREFERENCES, duplicatesPointPreferences);
        	return false;
        }
		return true;
	}

    /**
     * Gets all empty or duplicates legend names.
     * 
     * @return all empty or duplicates names as array, if such absent, returns an empty array.
     */
    private String[] getEmptyOrDuplicatesLegendNames() {
        // Compares every row with every other row of the same group type, so equal names in
        // different groups are allowed. Each clashing row reports itself: two ungrouped rows both
        // named "A" give two "A - duplicate;" entries.
        List<String> details = new ArrayList<String>();

        final String DUPLICATE = " - duplicate;";
        final String EMPTY = "empty field;";

        nextItem:
        for (DictionaryItem firstItem : mapPointPanel.keySet()) {

        	PointPanel pointPanel = mapPointPanel.get(firstItem);

            JTextField nameField = pointPanel.name;
            GroupType groupType = pointPanel.groupType;
            // Trimmed, so "A " matches "A" and a name of only spaces counts as empty.
            String name = nameField.getText().trim();

            if (name.isEmpty()) {
                details.add(EMPTY);
                nameField.setBackground(ERROR_FIELD_BG_COLOR);
                continue;
            }

            for (DictionaryItem secondItem : mapPointPanel.keySet()) {

            	PointPanel otherPointPanel = mapPointPanel.get(secondItem);
                JTextField otherNameField = otherPointPanel.name;
                GroupType otherGroupType = otherPointPanel.groupType;
                String otherName = otherNameField.getText().trim();

                // Reference comparison that skips the row being checked.
                if (otherNameField != nameField) {
                    if (groupType == otherGroupType) {
                        if (name.equals(otherName)) {
                            details.add(name + DUPLICATE);
                            nameField.setBackground(ERROR_FIELD_BG_COLOR);
                            continue nextItem;
                        }
                    }
                }
            }
            // Reached only when no clash was found, which clears any red marking from an earlier
            // check.
            nameField.setBackground(FIELD_BG_COLOR);
        }

        return details.toArray(new String[details.size()]);
    }

    /**
     * Gets duplicate point preferences.
     * 
     * @return all duplicate point preferences as array, if such absent, returns an empty array.
     */
    private String[] getDuplicatesPointPreferences() {
        // For ungrouped rows, a clash is the same name or the same color, shape and size together.
        // For group rows, which have no visible shape or size, a matching name or color alone is a
        // clash: two group rows both set to red are both flagged.
        List<String> details = new ArrayList<String>();

        final String DUPLICATE = " - duplicate;";

        nextItem:
        for (DictionaryItem firstItem : mapPointPanel.keySet()) {

        	PointPanel pointPanel = mapPointPanel.get(firstItem);

            JTextField nameField = pointPanel.name;
            JideColorSplitButton colorChooser = pointPanel.color;
            PointShapeChooser pointShapeChooser = pointPanel.pointShape;
            JSpinner pointSizeSpinner = pointPanel.pointSize;
            GroupType groupType = pointPanel.groupType;
            String name = nameField.getText().trim();
            Color shapeColor = colorChooser.getSelectedColor();
            PointShape pointShape = pointShapeChooser.getPointShape();
            Integer pointSize = (Integer) pointSizeSpinner.getValue();

            for (DictionaryItem secondItem : mapPointPanel.keySet()) {

            	PointPanel otherPointPanel = mapPointPanel.get(secondItem);

                JTextField otherNameField = otherPointPanel.name;
                JideColorSplitButton otherColorChooser = otherPointPanel.color;
                PointShapeChooser otherPointShapeChooser = otherPointPanel.pointShape;
                JSpinner otherPointSizeSpinner = otherPointPanel.pointSize;
                GroupType otherGroupType = otherPointPanel.groupType;
                String otherName = otherNameField.getText().trim();
                Color otherShapeColor = otherColorChooser.getSelectedColor();
                PointShape otherPointShape = otherPointShapeChooser.getPointShape();
                Integer otherPointSize = (Integer) otherPointSizeSpinner.getValue();

                // Reference comparison that skips the row being checked.
                if (otherNameField != nameField) {
                    if (groupType == otherGroupType) {
                    	if(groupType == GroupType.NONE){
                    		if (name.equals(otherName) || (
                    				shapeColor.equals(otherShapeColor) && pointShape.equals(otherPointShape) && pointSize.equals(otherPointSize))) {
                                details.add(name + DUPLICATE);
                                nameField.setBackground(ERROR_FIELD_BG_COLOR);
                                continue nextItem;
                            }
                    	} else {
                            if (name.equals(otherName) || shapeColor.equals(otherShapeColor)) {
                                details.add(name + DUPLICATE);
                                nameField.setBackground(ERROR_FIELD_BG_COLOR);
                                continue nextItem;
                            }
                    	}
                    }
                }
            }
            // Reached only when the row matched no other row, which resets its name field to the
            // normal background.
            nameField.setBackground(FIELD_BG_COLOR);
        }

        return details.toArray(new String[details.size()]);
    }

    /**
     * Returns a new chooser every time, which the caller stores in place of the old one. A null
     * font leaves the chooser's default selection.
     */
    private JFontChooser createFontBox(Font font) {
		JFontChooser jFontChooser = new JFontChooser();
		if (font != null) {
			jFontChooser.setSelectedFont(font);
		}
		// Blocks until the user closes the dialog; the returned code says how it was closed.
		int code = jFontChooser.showDialog(this);
		// restore the original font unless the dialog was approved
		if (code != 0) {
			if (font != null) {
				jFontChooser.setSelectedFont(font);
			}
		}
		return jFontChooser;
	}
    
    /**
     * Shows confirmation dialog.
     * 
     * @param title the dialog title.
     * @param header the dialog header.
     * @param details the list of details to show.
     */
    public void showConfirmation(String title, String header, String[] details) {
    	// Uses this panel as the dialog's parent, with the warning icon below.
    	DialogUtil.showConfirmation(this, title, header, details, getWarningIcon());
    }
    
    private static ImageIcon getWarningIcon() {
        // Loads the icon through the theme on every call.
        return AppIconTheme.loadIcon(Icons.ACTION_VIEW_ANALYSIS_DATA_LARGE);
    }

}
