package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class RawDataTreeRootNode.
 */
public class RawDataTreeRootNode extends EntityTreeNode implements Texts {

    private final List<Codeset> codesetList = new ArrayList<>();


    /**
     * Instantiates a new raw data tree root node.
     */
    public RawDataTreeRootNode() {
        super("RLF Files");
        setEntity(new RawTreeRootEntity() {
            @Override
            public List<Codeset> getCodesetList() {
                return codesetList;
            }
        });
    }

    /**
     * Load raw data.
     *
     * @param codesetList the codeset list with lanes
     */
    public void loadRawData(List<Codeset> codesetList) {
        // Loads every codeset with no filter and adds lane nodes.
        loadRawData(codesetList, null, false, true);
    }

    /**
     * Load raw data.
     *
     * @param codesetList  the codeset list
     * @param filter       the analyte type filter
     * @param multiplexed  multiplexed or not multiplexed codeset
     * @param addLaneNodes the add lane nodes
     */
    public void loadRawData(List<Codeset> codesetList, AnalyteType filter, boolean multiplexed, boolean addLaneNodes) {
        // The list is copied in and the children are cleared, so each call replaces the whole
        // tree.
        this.codesetList.clear();
        this.codesetList.addAll(codesetList);

        removeAllChildren();

        for (Codeset codeset : codesetList) {
            if (filter != null) {
                boolean containsAnalyteTypes = AnalyteTypeDetailsUtil.containsAnyAnalyteType(
                        CodesetUtil.getAnalyteTypeDetailsList(codeset), new AnalyteType[]{filter});
                // With a filter, a codeset must contain the analyte type and its multiplexed flag
                // must equal the argument. Without a filter, the multiplexed flag is ignored.
                if (!containsAnalyteTypes
                        || codeset.isMultiplexedFlag() != multiplexed) {
                    continue;
                }

            }

            EntityTreeNode node = new EntityTreeNode(codeset);

            if (addLaneNodes) {
                for (Lane lane : codeset.getLanes()) {
                    node.add(new EntityTreeNode(lane));
                }
            }

            add(node);
        }
    }

}
