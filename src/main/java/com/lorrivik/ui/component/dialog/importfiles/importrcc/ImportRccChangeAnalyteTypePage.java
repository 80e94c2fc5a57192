/*
 * Lets the user pick one codeset from a name-to-file map, lists its mRNA and Fusion probes in a
 * row-numbered table, and reassigns the analyte type of selected rows through a combo box.
 * Choosing a codeset loads rows from the file's analyte type details, building them from codeset
 * records when none exist yet. Every table change notifies the inherited file-set listeners. When
 * any file in the map is flagged as codeset-empty, the table's records are first written back into
 * the selected file's details, and details left with no records are dropped. setupState must run
 * with a non-empty map before the table or codeset selector fires events, since their listeners
 * read that map.
 */
package com.lorrivik.ui.component.dialog.importfiles.importrcc;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.preview.FilePreviewObject;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.ChangeAnalyteTypeTableModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImportRccChangeAnalyteTypePage extends ImportRccAbstractPage {

    /**
     * Blank first entry offered when several codesets exist; it matches no map key, so selecting
     * it empties the table and makes getFilePreviewObject return null.
     */
    private static final String CODESET_SELECTOR_DEFAULT_VALUE = " ";

    private Application application;
    
    private ChangeAnalyteTypeTableModel tableModel;
    private WithRowNumberTable withRowNumberTable;
    private JComboBox<String> analyteTypeSelector;
    private JComboBox<String> codesetSelector;
    /**
     * Stays null until setupState gets a non-empty map; an empty map leaves the previous one in
     * place.
     */
    private Map<String, FilePreviewObject> codesetNameToFileMap;

    public ImportRccChangeAnalyteTypePage(Application application) {
        this.application = application;
        // The whole UI, listeners included, is built here, so the selectors and table model exist
        // before setupState is called.
        add(createContent(), BorderLayout.CENTER);
    }

    public void setupState(Map<String, FilePreviewObject> codesetNameToFileMap) {
        if (!codesetNameToFileMap.isEmpty()) {
            this.codesetNameToFileMap = codesetNameToFileMap;
            codesetSelector.setModel(new DefaultComboBoxModel<>(new Vector<>(codesetNameToFileMap.keySet())));
            // With two or more codesets the blank entry goes first, so none is loaded until the
            // user chooses; with exactly one, index 0 is that codeset and it loads at once.
            if (codesetNameToFileMap.keySet().size() > 1) {
                codesetSelector.insertItemAt(CODESET_SELECTOR_DEFAULT_VALUE, 0);
            }
            // Selecting index 0 fires the codeset selector's action listener, which fills the
            // table.
            codesetSelector.setSelectedIndex(0);
        }
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel(new BorderLayout(5,5));
        
        tableModel = new ChangeAnalyteTypeTableModel();
        // Runs on every fireTableDataChanged, including the one after a codeset is loaded, so
        // loading alone also triggers the write-back and the listener calls.
        tableModel.addTableModelListener(e -> {
            boolean codesetEmpty = false;
            // One codeset-empty file anywhere in the map turns on the write-back, even when the
            // selected file is not flagged.
            for (String key : codesetNameToFileMap.keySet()) {
                FilePreviewObject filePreviewObject = codesetNameToFileMap.get(key);
                if (filePreviewObject.isCodesetEmpty()) {
                    codesetEmpty = true;
                }
            }
            if (codesetEmpty) {
                // Order matters: details are created or refilled first, then entries with neither
                // file records nor codeset records are pruned, which removes any empty detail just
                // created.
                createFusionAnalyteTypeDetailsIfNeeded();
                removeEmptyAnalyteTypeDetailsIfExists();
            }
            // Listeners are notified after the write-back, so they see the updated details.
            for (FileSetChangedListener listener : listeners) {
                listener.fileSetChanged();
            }
        });
        withRowNumberTable = new WithRowNumberTable(application, tableModel);

        //JTable's selection changed event listener
        withRowNumberTable.getTable().getSelectionModel().addListSelectionListener(e -> {
            // analyteTypeSelector is assigned further down in this method; the lambda reads the
            // field only when a selection event arrives, by which time it is set.
            int[] actualSelectedRows = withRowNumberTable.getActualSelectedRows();
            //update analyteTypeSelector as well if all selected rows have exactly the same analyteType
            List<FileRecord> records = tableModel.getRecords();
            // The set has one element only when every selected row shares a type: rows mRNA, mRNA
            // give {mRNA} and its label is shown, while rows mRNA, Fusion give two elements and
            // the selector falls back to Select....
            Set<AnalyteType> analyteTypes = new HashSet<>();
            for (int row : actualSelectedRows) {
                FileRecord fileRecord = records.get(row);
                analyteTypes.add(fileRecord.getAnalyteType());
            }
            if (analyteTypes.size() == 1) { //if all selected rows have the same analyteType
                // This fires the analyte type selector's listener, which finds every selected row
                // already of this type and so changes nothing.
                analyteTypeSelector.setSelectedItem(analyteTypes.iterator().next().getLabel());
            } else { //restore default value (probes with different analyteTypes have been selected)
                // An empty selection also gives an empty set and lands here; the selector's
                // listener skips the placeholder.
                analyteTypeSelector.setSelectedIndex(0);
            }
        });

        /* top panel */

        //upper panel - codes selector
        JPanel codesetSelectorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        codesetSelector = new JComboBox<>();
        codesetSelector.addActionListener(e -> {
            // Also fires from setupState; the blank entry, or any name not in the map, clears the
            // table.
            String selectedItem = codesetSelector.getSelectedItem().toString();
            if (codesetNameToFileMap.containsKey(selectedItem)) {
                FilePreviewObject file = codesetNameToFileMap.get(selectedItem);

                List<AnalyteTypeDetails> analyteTypeDetailsList = file.getAnalyteTypeDetailsList();
                // Only mRNA and Fusion details are shown; details of other analyte types are left
                // untouched.
                List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, AnalyteType.mRNA, AnalyteType.FUSION);

                List<FileRecord> records = new ArrayList<>();
                for (AnalyteTypeDetails analyteTypeDetails : filteredAnalyteTypeDetailsList) {
                    if (analyteTypeDetails.getFileRecords().isEmpty()) { //FileRecord objects are not generated - build them from codeset records
                        List<CodesetRecord> codesetRecords = AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails);
                        if (!codesetRecords.isEmpty()) {
                            for (CodesetRecord codesetRecord : codesetRecords) {
                                // Each codeset record becomes a row carrying its accession, gene
                                // name, code class name, analyte type and order number.
                                records.add(new FileRecord(
                                        codesetRecord.getAccession(),
                                        codesetRecord.getGeneName(),
                                        codesetRecord.getCodeClass().getName(),
                                        codesetRecord.getAnalyteType(),
                                        codesetRecord.getOrderNumber()
                                ));
                            }
                        }
                    } else {
                        // Records already stored in the detail are reused, so reassignments
                        // written back there survive switching to another codeset and back.
                        records.addAll(analyteTypeDetails.getFileRecords());
                    }
                }
              
                tableModel.setRecords(records);
            } else {
                tableModel.setRecords(new ArrayList<>());
            }
            // Firing here runs the table model listener for the new rows.
            tableModel.fireTableDataChanged();
        });

        codesetSelectorPanel.add(codesetSelector);
        codesetSelectorPanel.add(new JLabel("Select Codeset"));
        //end of upper panel

        //upper panel - probes selector
        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        // Index 0 is the placeholder that the selection listener restores and that this selector's
        // own listener skips.
        analyteTypeSelector = new JComboBox<>(new String[]{"Select...", AnalyteType.mRNA.getLabel(), AnalyteType.FUSION.getLabel()});
        analyteTypeSelector.addActionListener(e -> {
            Object selectedItem = analyteTypeSelector.getSelectedItem();
            if (selectedItem.equals(AnalyteType.mRNA.getLabel()) || selectedItem.equals(AnalyteType.FUSION.getLabel())) { //ignore default option
                // The chosen label is mapped back to its enum constant.
                AnalyteType analyteType = AnalyteType.getAnalyteType(selectedItem.toString());
                int[] selectedRows = withRowNumberTable.getActualSelectedRows();
                //we need to update model only if some selected rows need to be updated.
                List<FileRecord> records = tableModel.getRecords();
                // Scanning stops at the first selected row whose type differs; with no selected
                // rows nothing changes, so selections set by the table's selection listener never
                // fire a table change.
                boolean requiresUpdate = false;
                for (int row : selectedRows) {
                    FileRecord fileRecord = records.get(row);
                    if (fileRecord.getAnalyteType() != analyteType) {
                        requiresUpdate = true;
                        break;
                    }
                }
                if (requiresUpdate) {
                    tableModel.setAnalyteTypeForSelectedProbes(analyteType, selectedRows);
                    tableModel.fireTableDataChanged();
                }
            }
        });
        controlPanel.add(new JLabel("Apply Analyte Type for selected Probes:"));
        controlPanel.add(analyteTypeSelector);
        //end of top panel

        //add top panel components
        JPanel topPanel = new JPanel(new BorderLayout(5, 0));
        topPanel.add(codesetSelectorPanel, BorderLayout.WEST);
        topPanel.add(controlPanel, BorderLayout.EAST);

        //add top and center (with table) panels to main panel
        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(withRowNumberTable, BorderLayout.CENTER);

        return mainPanel;
    }
    
    /**
     * Returns null when the selected item is the blank entry or any other name that is not a key
     * of the map.
     */
    private FilePreviewObject getFilePreviewObject() {
        String codesetName = codesetSelector.getSelectedItem().toString();
        return codesetNameToFileMap.get(codesetName);
    }
    
    private void createFusionAnalyteTypeDetailsIfNeeded() {
        // Both flags start true, so an empty table takes the all-Fusion branch: mRNA records are
        // cleared, and an empty Fusion detail is created or emptied, to be pruned by
        // removeEmptyAnalyteTypeDetailsIfExists if it also has no codeset records.
        boolean allRecordsAreFusion = true; //true if the codeset contains no mRNA records
        boolean allRecordsAreMRNA = true; //true if the codeset contains no Fusion records
        List<FileRecord> fusionRecords = new ArrayList<>();
        List<FileRecord> mRNARecords = new ArrayList<>();
        for (FileRecord fileRecord : tableModel.getRecords()) {
            if (fileRecord.getAnalyteType() == AnalyteType.FUSION) {
                fusionRecords.add(fileRecord);
                allRecordsAreMRNA = false;
            } else { //AnalyteType.mRNA
                // Any type other than Fusion is counted as mRNA here.
                mRNARecords.add(fileRecord);
                allRecordsAreFusion = false;
            }
        }
        
        FilePreviewObject filePreviewObject = getFilePreviewObject();
        // Nothing is written when the blank entry is selected.
        if (filePreviewObject != null) {
            List<AnalyteTypeDetails> analyteTypeDetailsList = filePreviewObject.getAnalyteTypeDetailsList();
            // Example: three rows, one Fusion and two mRNA, satisfy neither flag, so both details
            // are refilled; two Fusion rows only clear the mRNA detail's records and give the
            // Fusion detail both rows.
            if (allRecordsAreFusion) {
                clearRedundantAnalyteTypeDetails(analyteTypeDetailsList, AnalyteType.mRNA);
                createOrUpdateAnalyteTypeDetails(analyteTypeDetailsList, AnalyteType.FUSION, fusionRecords);
            } else if (allRecordsAreMRNA) {
                clearRedundantAnalyteTypeDetails(analyteTypeDetailsList, AnalyteType.FUSION);
                createOrUpdateAnalyteTypeDetails(analyteTypeDetailsList, AnalyteType.mRNA, mRNARecords);
            } else {
                createOrUpdateAnalyteTypeDetails(analyteTypeDetailsList, AnalyteType.FUSION, fusionRecords);
                createOrUpdateAnalyteTypeDetails(analyteTypeDetailsList, AnalyteType.mRNA, mRNARecords);
            }
        }
    }

    /**
     * Sets records list to empty state.
     */
    private void clearRedundantAnalyteTypeDetails(List<AnalyteTypeDetails> analyteTypeDetailsList, AnalyteType analyteType) {
        // Only the one detail found is cleared; when none exists, nothing is created.
        AnalyteTypeDetails analyteTypeDetails = AnalyteTypeDetailsUtil.findAnyByAnalyteType(analyteTypeDetailsList, analyteType);
        if (analyteTypeDetails != null) {
            analyteTypeDetails.getFileRecords().clear();
        }
    }
    
    private void createOrUpdateAnalyteTypeDetails(List<AnalyteTypeDetails> analyteTypeDetailsList, AnalyteType analyteType, List<FileRecord> records) {
        AnalyteTypeDetails analyteTypeDetails = AnalyteTypeDetailsUtil.findAnyByAnalyteType(analyteTypeDetailsList, analyteType);
        // An existing detail is refilled in place rather than replaced.
        if (analyteTypeDetails != null) {
            analyteTypeDetails.getFileRecords().clear();
            analyteTypeDetails.getFileRecords().addAll(records);
        } else {
            // A missing detail is added to the file's list, built from the given records.
            analyteTypeDetailsList.add(new AnalyteTypeDetails(analyteType, records, false, false));
        }
    }
    
    private void removeEmptyAnalyteTypeDetailsIfExists() {
        // Nothing to prune when no file is selected.
        if(getFilePreviewObject() == null){
            return;
        }
        List<AnalyteTypeDetails> analyteTypeDetailsListFiltered = new ArrayList<>();
        List<AnalyteTypeDetails> analyteTypeDetailsList = getFilePreviewObject().getAnalyteTypeDetailsList();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            // A detail is kept if it has file records or codeset records; only one with neither is
            // dropped.
            if (analyteTypeDetails.getFileRecords().isEmpty() && AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails).isEmpty()) {
                //skip this
            } else {
                analyteTypeDetailsListFiltered.add(analyteTypeDetails);
            }
        }
        // The list returned by getAnalyteTypeDetailsList is emptied and refilled in place instead
        // of being swapped for the filtered copy.
        analyteTypeDetailsList.clear();
        analyteTypeDetailsList.addAll(analyteTypeDetailsListFiltered);
    }
}
