/*
 * Lets the user pick an assay type, then a codeset from a filterable tree, and shows that
 * codeset's lanes in a table whose rows become the experiment's lanes. The codeset list is loaded
 * once in the constructor, and each reload rebuilds the tree from it for the type in the combo
 * box. A tree selection passes through selectionCodeset into the wizard model and the lanes table.
 * Opening the page restores the model's codeset and lanes through reloadTree, and closing it
 * writes the table's lanes back to the model. createWizardContent must run before these page
 * hooks, because they use the fields it assigns.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.component.TreeUtil;
import com.lorrivik.ui.component.WindowOwner;
import com.lorrivik.ui.component.panel.LanesTablePanel;
import com.lorrivik.ui.component.renderer.RawDataTreeRenderer;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.RawDataTreeRootNode;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class RawDataSelectionPage extends ExperimentDesignPage {
    /**
     * Root whose children are rebuilt by loadRawData on every reload; rawDataTreeModel wraps it,
     * and the filter field wraps that model in turn.
     */
    private final RawDataTreeRootNode rawDataTreeRootNode = new RawDataTreeRootNode();
    private JTree rawDataTree;
    private DefaultTreeModel rawDataTreeModel;
    private LanesTablePanel lanesTablePanel;
    private JComboBox codesetTypeComboBox;
    /**
     * Holds the single codeset chosen in the tree; its listener, added in createWizardContent,
     * pushes each change into the model and the lanes table.
     */
    private final AppSingleSelectionModel<Codeset> selectionCodeset = new AppSingleSelectionModel<Codeset>(
            new WindowOwner() {
                @Override
                public Window getWindow() {
                    return getModel().getWizard().getDialog();
                }
            }, 250);
    /**
     * Loaded once per page instance, so later reloads only refilter this list and never call the
     * service again.
     */
    private final List<Codeset> codesetList;

    public RawDataSelectionPage(ExperimentDesignModel model) {
        super(model, "Add Samples/Lanes",
                "1. Select appropriate assay type from the drop down menu above the navigation tree on the" +
                        " left.\n" +
                        "2. Select the CodeSet from the navigation tree on the left.\n" +
                        "3. Use RCC File Filtering and/or Keep Selected/Exclude Selected buttons to only display" +
                        " the appropriate lanes for your experiment.\n" +
                        "4. All samples/lanes visible in the table view below will be assigned to the experiment when the \"Next\" button is pressed.");

        RawDataService rawDataService = model.getApplication().getServiceFactory().createRawDataService();
        codesetList = Collections.unmodifiableList(rawDataService.loadCodesetListWithLanes());
    }

    public JComponent createWizardContent() {
        rawDataTreeModel = new DefaultTreeModel(rawDataTreeRootNode);
        QuickTreeFilterField rawDataFilter = new QuickTreeFilterField(rawDataTreeModel);
        rawDataFilter.setHintText("Type here to filter");
        rawDataFilter.setHideEmptyParentNode(true);

        // The tree shows the filter's display model rather than rawDataTreeModel, so typed text
        // hides non-matching nodes and their emptied parents, while reloads still go through
        // rawDataTreeModel.
        rawDataTree = new JTree(rawDataFilter.getDisplayTreeModel());
        rawDataFilter.setTree(rawDataTree);
        rawDataTree.setShowsRootHandles(false);
        rawDataTree.setRootVisible(false);
        rawDataTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        SearchableUtils.installSearchable(rawDataTree);
        rawDataTree.setCellRenderer(new RawDataTreeRenderer());
        rawDataTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // A cleared selection has no new lead path, so null reaches the selection model
                // and the listener below resets the lanes table; the cast requires every
                // selectable node to hold a Codeset.
                Entity selectedEntity = null;
                TreePath path = e.getNewLeadSelectionPath();
                if (path != null) {
                    EntityTreeNode selectedNode = (EntityTreeNode) path.getLastPathComponent();
                    selectedEntity = selectedNode.getEntity();
                }

                selectionCodeset.setSelected((Codeset) selectedEntity);
            }
        });
        selectionCodeset.addSelectionListener(new AppSingleSelectionModel.Listener<Codeset>() {
            @Override
            public void selectionChanged(Codeset newSelection) {
                // Skips the update when the codeset is unchanged, so when reloadTree reselects the
                // stored codeset it keeps the provider and kept lanes that reloadTree sets itself;
                // lanesTablePanel is read when the listener runs and is assigned further down in
                // this method.
                if (!ObjectUtil.isSame(getModel().getCodeset(), newSelection)) {
                    getModel().setCodeset(newSelection);
                    lanesTablePanel.setLanesProvider(newSelection);
                }
            }
        });

        final int typesCount = CodesetType.values().length;
        // Slot 0 holds the prompt text and slots 1 to n hold the enum values; with three types the
        // array has four items.
        Object[] items = new Object[typesCount + 1];
        items[0] = "Select Assay Type...";
        System.arraycopy(CodesetType.values(), 0, items, 1, typesCount);
        codesetTypeComboBox = new JComboBox(items);
        codesetTypeComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // the placeholder item is dropped once a real type has been chosen
                if (codesetTypeComboBox.getItemCount() > typesCount) {
                    // The count exceeds typesCount only while the prompt is still present, so it
                    // is removed at the first real choice; with three types, four items drop to
                    // three.
                    codesetTypeComboBox.removeItemAt(0);
                }

                // Item listeners are called for both the deselected and the selected item, so the
                // tree reloads for each event.
                reloadTree();
            }
        });
        JPanel typePanel = new JPanel(new BorderLayout());
        typePanel.add(codesetTypeComboBox, BorderLayout.CENTER);
        typePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        JPanel treePanel = new JPanel();
        treePanel.setLayout(new JideBoxLayout(treePanel, JideBoxLayout.Y_AXIS));
        treePanel.add(typePanel, JideBoxLayout.FIX);
        treePanel.add(rawDataFilter, JideBoxLayout.FIX);
        treePanel.add(new JScrollPane(rawDataTree), JideBoxLayout.FLEXIBLE);

        lanesTablePanel = new ExperimentLanesSelectionPanel(getModel().getApplication());
        lanesTablePanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        JideSplitPane splitPane = new JideSplitPane(SwingConstants.VERTICAL);
        splitPane.setProportionalLayout(true);
        splitPane.add(treePanel, JideBoxLayout.FLEXIBLE);
        splitPane.add(lanesTablePanel, JideBoxLayout.VARY);
        // The tree side gets 15% of the split and the lanes table the rest.
        splitPane.setProportions(new double[]{0.15D});

        return splitPane;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        Codeset codeset = model.getCodeset();
        // Choosing a different type in the combo fires its item listener, which reloads the tree;
        // when the type already matches or there is no codeset, no event would fire, so reloadTree
        // is called directly.
        if (codeset != null && codeset.getCodesetType() != codesetTypeComboBox.getSelectedItem()) {
            codesetTypeComboBox.setSelectedItem(codeset.getCodesetType());
        } else {
            reloadTree();
        }
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // The lanes the table holds when the page is left become the experiment's lanes.
        List<Lane> lanes = lanesTablePanel.getLanes();
        model.setLanes(lanes);
    }

    @Override
    protected boolean isPageValid(ExperimentDesignModel model) {
        // The page is valid only with at least one lane in the table.
        boolean result = lanesTablePanel.getLanesCount() > 0;
        if (!result) {
            model.getWizard().showWarning("No Lanes Assigned", "Please follow the instructions at the top to proceed.");
        }

        return result;
    }

    private void reloadTree() {
        ExperimentDesignModel model = getModel();
        // The type is null, meaning no type filter, while the prompt is still present and
        // selected; with three types the count is 4, so index 0 gives null.
        CodesetType selectedCodesetType = codesetTypeComboBox.getItemCount() > CodesetType.values().length && codesetTypeComboBox.getSelectedIndex() == 0 ? null : (CodesetType) codesetTypeComboBox.getSelectedItem();
        rawDataTreeRootNode.loadRawData(codesetList, selectedCodesetType, false);
        // reload notifies the model's listeners of the rebuilt children, so the filter field and
        // the tree refresh.
        rawDataTreeModel.reload();

        Codeset codeset = model.getCodeset();
        if (codeset != null) {
            // Replaces the model's codeset with the equal instance from codesetList, so the tree
            // path is built from an object the tree holds.
            int index = codesetList.indexOf(codeset);
            codeset = codesetList.get(index);
        }

        // The stored codeset is reselected only when no type is chosen or its type matches the
        // combo, since otherwise the reloaded tree does not show it.
        if (codeset != null && (selectedCodesetType == null || codeset.getCodesetType() == codesetTypeComboBox.getSelectedItem())) {
            TreePath treePath = TreeUtil.buildTreePath(rawDataTreeRootNode, new EntityTreeNode(codeset));
            TreeUtil.expandScrollAndSelect(rawDataTree, treePath);

            // keepLanes runs after the provider is set, so the lanes saved in the model are
            // applied to the freshly loaded rows.
            lanesTablePanel.setLanesProvider(codeset);
            lanesTablePanel.getTableModel().keepLanes(model.getLanes());
        } else {
            // With no matching codeset the tree has no selection and the table gets no lanes
            // provider.
            rawDataTree.clearSelection();
            lanesTablePanel.setLanesProvider(null);
        }
    }
}
