/*
 * Wizard page where the user picks an assay type, then one or more codesets from a filterable
 * tree, and sees their lanes in a table that decides which lanes the experiment gets. Codesets are
 * loaded once in the constructor, and the combo box drives reloadTree, which rebuilds the tree for
 * the chosen type and restores any earlier choice held by the model. Tree selections are checked
 * for compatibility and passed to selectionCodeset, whose listener stores them in the model and
 * hands the table a provider of their lanes. createWizardContent must run before pageOpened,
 * reloadTree or clearSelection, since they use the tree, combo box and table it builds.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.component.WindowOwner;
import com.lorrivik.ui.component.panel.LanesTablePanel;
import com.lorrivik.ui.component.renderer.RawDataTreeRenderer;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.RawDataTreeRootNode;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.CompoundBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class RawDataSelectionPage extends ExperimentDesignPage
{
    private static final String GX_N_PLEXING = "GX Sample Plex";
    private static final String CNV_N_PLEXING = "CNV Sample Plex";
    /**
     * Placeholder shown at combo index 0 until the first item change removes it; while present,
     * reloadTree maps it to a null type.
     */
    private static final String ALL = "Select Assay Type...";
    
    private final RawDataTreeRootNode rawDataTreeRootNode = new RawDataTreeRootNode();
    private JTree rawDataTree;
    private DefaultTreeModel rawDataTreeModel;
    private LanesTablePanel lanesTablePanel;
    private JComboBox codesetTypeComboBox;
    /**
     * Last accepted tree selection, rebuilt by the selection listener with rejected paths dropped;
     * null when nothing is selected.
     */
    private TreePath[] treePaths;
    
    /**
     * Holds the accepted codesets; warnings and dialogs tied to it use the wizard's dialog as
     * their window.
     */
    private final AppListSelectionModel<Codeset> selectionCodeset = new AppListSelectionModel<Codeset>(new WindowOwner()
    {   @Override    public Window getWindow()   {
        return getModel().getWizard().getDialog();
    }   }, 250);
    /**
     * Read-only list fetched once per page; each reloadTree filters this same list instead of
     * querying the service again.
     */
    private final List<Codeset> codesetList;
    
    public RawDataSelectionPage(ExperimentDesignModel model)
    {
        super(model,
            "Add Samples/Lanes",
            "1. Select appropriate assay type from the drop down menu above the navigation tree on the left.\n" +
            "2. Select the CodeSet from the navigation tree on the left.\n" +
            "3. Use RCC File Filtering and/or Keep Selected/Exclude Selected buttons " +
            "to only display the appropriate lanes for your experiment.\n" +
            "4. All samples/lanes visible in the table view below will be "+
            "assigned to the experiment when the \"Next\" button is pressed.");
        
        RawDataService rawDataService = model.getApplication().getServiceFactory().createRawDataService();
        codesetList = Collections.unmodifiableList(rawDataService.loadCodesetListWithLanes());
    }
    
    public JComponent createWizardContent()
    {
        rawDataTreeModel = new DefaultTreeModel(rawDataTreeRootNode);
        QuickTreeFilterField rawDataFilter = new QuickTreeFilterField(rawDataTreeModel);
        rawDataFilter.setHintText("Type here to filter");
        rawDataFilter.setHideEmptyParentNode(true);
        // The tree shows the filter's display model, so typed filter text hides nodes and tree
        // rows and paths refer to that filtered view, not to rawDataTreeModel directly.
        rawDataTree = new JTree(rawDataFilter.getDisplayTreeModel());
        rawDataFilter.setTree(rawDataTree);
        
        rawDataTree.setShowsRootHandles(false);
        rawDataTree.setRootVisible(false);
        // Single selection only until reloadTree first runs and switches the tree to discontiguous
        // selection for cross-RLF choices.
        rawDataTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        
        SearchableUtils.installSearchable(rawDataTree);
        rawDataTree.setCellRenderer(new RawDataTreeRenderer());
        
       
        	rawDataTree.addTreeSelectionListener(new TreeSelectionListener()
            {
    			@Override
    			public void valueChanged(TreeSelectionEvent e)
    			{
    				List<Codeset> codesets = new ArrayList<Codeset>();
    				
    				// getSelectionPaths returns null when nothing is selected, so clearing the tree
    				// clears treePaths and the codeset list.
    				treePaths = rawDataTree.getSelectionPaths();
    				
    				if (treePaths != null) {
        				for (int i = 0; i < treePaths.length; i++) {
        					TreePath treePath = treePaths[i];
        					if (treePath != null) {
            					EntityTreeNode selectedNode = (EntityTreeNode) treePath.getLastPathComponent();
            					Codeset codeset = (Codeset) selectedNode.getEntity();
            					// The first selected path sets the reference codeset; each later
            					// one must share its type, and neither may be multiplexed. For
            					// example, GX plus GX is kept, GX plus CNV or any pair including a
            					// Sample Plex codeset is rejected with a warning.
            					if (codesets.size() == 0) {
            						codesets.add(codeset);	
            					} else if (codeset.isMultiplexedFlag() || codesets.get(0).isMultiplexedFlag()) {
            						treePaths[i] = null;
            		        		getModel().getWizard().showWarning("Unsuitable Codeset Types",
            		        				"<html>\u0421odesets for cross-RLF experiment must belong to same type and can not be Sample Plex data.</html>");
            					} else if (codesets.get(0).getCodesetType() == codeset.getCodesetType()) {
            						codesets.add(codeset);
            					} else {
            						treePaths[i] = null;
                		        	getModel().getWizard().showWarning("Unsuitable Codeset Types",
                		        			"<html>\u0421odesets for cross-RLF experiment must belong to same type and can not be Sample Plex data.</html>");
            					}
        					}
        				}
        				
        				// Rejected entries were set to null above, so this compacts the array to
        				// the accepted paths only.
        				List<TreePath> treePathList = new ArrayList<TreePath>();
        				for (TreePath treePath : treePaths) {
        					if (treePath != null) {
        						treePathList.add(treePath);
        					}
        				}
        				
        				treePaths = new TreePath[treePathList.size()];
        				treePaths = treePathList.toArray(treePaths);
        				
        				// Narrowing the selection fires this listener again; with only compatible
        				// paths left, that second pass accepts them all without warnings.
        				rawDataTree.setSelectionPaths(treePaths);
    				}

    				// Runs for an empty selection too, so clearing the tree hands an empty list to
    				// selectionCodeset.
    				selectionCodeset.setSelected(codesets, codesets.size());
    			}
            });
       
        selectionCodeset.addSelectionListener(new AppListSelectionModel.Listener<Codeset>()
        {
			@Override
			public void selectionChanged(final List<Codeset> newSelection, int totalCount)
			{
                // Skips the work when the new selection matches the model's codeset list, so an
                // unchanged selection does not reset the table.
                if (!ObjectUtil.isSame(getModel().getCodeset(), newSelection))
                {
                	getModel().setCodeset(newSelection);
                    // The provider reads newSelection lazily, concatenating each codeset's lanes
                    // in selection order every time it is asked.
                    lanesTablePanel.setLanesProvider(new LanesProvider()
                    {
                        @Override
                        public List<Lane> getLanes()
                        {
                            List<Lane> result = new ArrayList<Lane>();
                            for (Codeset codeset : newSelection)
                                result.addAll(codeset.getLanes());
                            return result;
                        }
                        
                        @Override
                        public boolean isPlex32()
                        {
                            // Only the first selected codeset decides the plex-32 state here;
                            // an empty selection is not plex-32. CompoundLanesProvider reports
                            // true if any codeset is plex-32.
                            return !getModel().getCodeset().isEmpty() && getModel().getCodeset().get(0).isPlex32();
                        }

						@Override
						public List<LaneSample> getLaneSamples() {
                            List<LaneSample> result = new ArrayList<LaneSample>();
                            for (Codeset codeset : newSelection)
                                result.addAll(codeset.getLaneSamples());
                            return result;
						}
                    });
                }
			}
        });
        
        // Indices 0 to 9 are filled explicitly, and typesCount + 3 equals ten only when
        // CodesetType has seven constants: the placeholder, two plex labels and seven types.
        final int typesCount = CodesetType.values().length;
        Object[] comboItems = new Object[typesCount + 3];
        comboItems[0] = ALL;
        comboItems[1] = CodesetType.GX;
        comboItems[2] = GX_N_PLEXING;
        comboItems[3] = CodesetType.miRNA;
        comboItems[4] = CodesetType.CNV;
        comboItems[5] = CNV_N_PLEXING;
        comboItems[6] = CodesetType.miRGE;
        comboItems[7] = CodesetType.Protein;
        comboItems[8] = CodesetType.GeneProtein;
        comboItems[9] = CodesetType.Other;
        codesetTypeComboBox = new JComboBox(comboItems);
        codesetTypeComboBox.setMaximumRowCount(comboItems.length);
        codesetTypeComboBox.addItemListener(new ItemListener()
        {	@Override    public void itemStateChanged(ItemEvent e)
            {// if we have entry with "Select Assay Type..." == item 0, then remove it
                // The full list has typesCount + 3 items, so a larger count than typesCount + 2
                // means the placeholder is still there; once it is gone, later events skip the
                // removal. The event state is not checked, so deselect and select events both
                // reach reloadTree.
                if (codesetTypeComboBox.getItemCount() > typesCount + 2)
                codesetTypeComboBox.removeItemAt(0);
                reloadTree();
            }
        });
        
        JPanel typePanel = new JPanel(new BorderLayout());
        typePanel.add(codesetTypeComboBox, BorderLayout.CENTER);
        typePanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        
        JPanel treePanel = new JPanel();
        treePanel.setLayout(new JideBoxLayout(treePanel, JideBoxLayout.Y_AXIS));
        treePanel.add(typePanel, JideBoxLayout.FIX);
        treePanel.add(rawDataFilter, JideBoxLayout.FIX);
        treePanel.add(new JScrollPane(rawDataTree), JideBoxLayout.FLEXIBLE);
        
        lanesTablePanel = new ExperimentLanesSelectionPanel(getModel().getApplication());
        lanesTablePanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER,
            BorderFactory.createEmptyBorder(10,10,10,10)));
        
        JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        splitPane.setProportionalLayout(true);
        splitPane.add(treePanel, JideBoxLayout.FLEXIBLE);
        splitPane.add(lanesTablePanel, JideBoxLayout.VARY);
        // Starts the tree side at its preferred share of the split width, capped at 35 percent;
        // e.g. 200 / 400 gives 0.5 and is cut to 0.35, while 100 / 400 stays 0.25.
        double widthProportion = treePanel.getPreferredSize().getWidth() / splitPane.getMinimumSize().getWidth();
        if(widthProportion > 0.35)
            widthProportion = 0.35;
        splitPane.setProportions(new double[] {widthProportion});
        
        return splitPane;
    }
    
    @Override
    protected void pageOpened(ExperimentDesignModel model)
    {
    	// Restores an earlier choice when the user returns to this page; an empty or null list
    	// just rebuilds the tree for the current combo item.
    	List<Codeset> codesets = model.getCodeset();
		if (codesets != null && codesets.size() > 0) {
			getModel().setCodeset(codesets);
			CodesetType codesetType = codesets.get(0).getCodesetType();
	    	// Changing the combo item fires its listener, which calls reloadTree and rebuilds the
	    	// tree for this type before rows are selected below; the plex checks then switch to
	    	// the matching Sample Plex label.
	    	codesetTypeComboBox.setSelectedItem(codesetType);
	    	
	    	if (codesets.get(0).getCodesetType() == CodesetType.CNV && codesets.get(0).isMultiplexedFlag()) {
	    		codesetTypeComboBox.setSelectedItem(CNV_N_PLEXING);
	    	}
	    	
	    	if (codesets.get(0).getCodesetType() == CodesetType.GX && codesets.get(0).isMultiplexedFlag()) {
	    		codesetTypeComboBox.setSelectedItem(GX_N_PLEXING);
	    	}
	    	
	    	// Each codeset's row is the index of the root child whose name matches; a codeset with
	    	// no match keeps row 0, and with duplicate names the last match wins.
	    	int [] selectedRows = new int[codesets.size()];
	    	
	    	for (int i = 0; i < codesets.size(); i++) {
	    		Codeset codeset = codesets.get(i);
	        	for(int ii = 0; ii < rawDataTreeRootNode.getChildCount(); ii++)
	        	{
	        		if (rawDataTreeRootNode.getChildAt(ii).toString().equals(codeset.getCodesetName())) {
	        			selectedRows[i] = ii;
	        		}
	        	}
	    	}
	    	
	    	// Child indices equal row numbers only while the hidden root's children are collapsed
	    	// and unfiltered; this selection runs through the tree listener's compatibility
	    	// checks.
	    	rawDataTree.setSelectionRows(selectedRows);
			
		} else {
			reloadTree();
		}
    }
    
    @Override
    protected void pageClosed(ExperimentDesignModel model)
    {
        model.getExperiment();
        List<Lane> experimentLanes = new ArrayList<Lane>(model.getLanes());
        
        Collections.sort(experimentLanes, new EntityComparator());
        
        List<Lane> selectedLanes = new ArrayList<Lane>(lanesTablePanel.getLanes());
        Collections.sort(selectedLanes, new EntityComparator());
        
        // The experiment gets exactly the lanes the table holds when the page closes, after any
        // filtering or exclusion the user applied.
        model.setLanes(lanesTablePanel.getLanes());
    }

	@Override
	public boolean isPageValid(ExperimentDesignModel model)
	{
		// An empty table blocks the Next step with a warning.
		if (lanesTablePanel.getLanesCount() == 0)
		{
			model.getWizard().showWarning("No Lanes Assigned",
				"Please follow the instructions at the top to proceed.");
			return false;
		}
		
		List<Codeset> codesets = model.getCodeset();
		boolean result = true;
		
		// A single codeset needs no RLF; only a cross-RLF selection of two or more requires every
		// codeset to have its RLF loaded.
		if (codesets.size() > 1) {
			List<String> codesetNames = new ArrayList<String>();
			for (Codeset codeset : codesets) {
		        if (!codeset.isRlfLoaded()) {
		        	result = false;
		        	codesetNames.add(codeset.getCodesetName());
		        }
			}
			
			if (!result) {
				// Lists each codeset lacking an RLF on its own line under the heading text.
				String message = "Cross RLF analysis requires RLF to be loaded.\n" +
				"There are codesets with no RLF loaded:" + "\n";
				for (String codesetName : codesetNames) {
					message = message + codesetName + "\n";
				}
				
		        model.getWizard().showWarning("No RLF loaded", message);	
			}
		}
		
		return result;
	}
    
    private void reloadTree()
    {
    	ExperimentDesignModel model = getModel();
        Object selectedItem = codesetTypeComboBox.getSelectedItem();
        // Sample Plex labels map to their base type; the placeholder at index 0 maps to null while
        // it still exists; any other item is a CodesetType constant.
        final CodesetType selectedCodesetType =
        		GX_N_PLEXING.equals(selectedItem) ? CodesetType.GX :
        		CNV_N_PLEXING.equals(selectedItem) ? CodesetType.CNV :
        		codesetTypeComboBox.getItemCount() > CodesetType.values().length + 2
                && codesetTypeComboBox.getSelectedIndex() == 0 ? null : (CodesetType)selectedItem;
        
        // True only for the two Sample Plex labels, telling loadRawData to list multiplexed
        // codesets of the base type.
        boolean nPlexing = GX_N_PLEXING.equals(selectedItem) || CNV_N_PLEXING.equals(selectedItem);
        
        rawDataTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	        
        rawDataTreeRootNode.loadRawData(codesetList, selectedCodesetType, nPlexing, false);
        rawDataTreeModel.reload();
        
        List<Codeset> codesets = model.getCodeset();
        // Keeps the model's earlier codesets only if the first one matches both the new type and
        // the plex mode; e.g. a multiplexed GX codeset survives a switch to GX Sample Plex but is
        // cleared on plain GX.
        if (codesets != null && codesets.size() > 0) {
	        if (codesets.get(0).getCodesetType() == selectedCodesetType) {
	        	if ((codesets.get(0).isMultiplexedFlag() && !nPlexing) || (!codesets.get(0).isMultiplexedFlag() && nPlexing) ) {
		        	clearSelection();	
	        	} else {
	        		// Uses the model's saved lane list, or every lane of the codesets when that
	        		// list is empty, and limits the table to those lanes.
	        		lanesTablePanel.setLanesProvider(new CompoundLanesProvider(codesets));
	        		List<Lane> lanes = model.getLanes();
	        		if (lanes.size() == 0) {
	        			for (Codeset codeset : codesets) {
	        				lanes.addAll(codeset.getLanes());
	        			}
	        		}
	            			
	            	lanesTablePanel.getTableModel().keepLanes(lanes);
	        	}
	        } else {
	        	clearSelection();
	        }
        } else {
        	clearSelection();
        }
        
    }
    
    private void clearSelection()
    {
    	// Clearing the tree fires its selection listener, which passes an empty list on; the table
    	// is then left with no provider.
    	rawDataTree.clearSelection();
        lanesTablePanel.setLanesProvider(null);
    }
    
    /**
     * Merges several codesets into one provider; each Codeset is itself a LanesProvider, as the
     * loops below rely on.
     */
    private class CompoundLanesProvider implements LanesProvider
    {
        private final List<Codeset> providers = new ArrayList<Codeset>();
        
        private CompoundLanesProvider(List<Codeset> providers)
        {
            // Copies the list, so later changes to the caller's list do not affect this provider.
            this.providers.addAll(providers);
        }
        
        @Override
        public List<Lane> getLanes()
        {
            List<Lane> result = new ArrayList<Lane>();
            // Concatenates lanes in codeset order; an empty provider list yields an empty result.
            for(LanesProvider provider : providers)
                result.addAll(provider.getLanes());
            return result;
        }
        
        @Override
        public boolean isPlex32()
        {
            // Unlike the selection listener's provider, reports plex-32 when any codeset is
            // plex-32, not just the first.
            boolean result = false;
            for(Codeset provider : providers)
            	if (provider.isPlex32()) {
            		result = true;
            	}
            return result;
        }
        
        @Override
        public List<LaneSample> getLaneSamples()
        {
            // Concatenates each codeset's lane samples in the same order as getLanes.
            List<LaneSample> result = new ArrayList<LaneSample>();
            for(LanesProvider provider : providers)
                result.addAll(provider.getLaneSamples());
            return result;
        }
    }
    
}
