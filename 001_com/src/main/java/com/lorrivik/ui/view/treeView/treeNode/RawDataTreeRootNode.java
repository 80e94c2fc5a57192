/*
 * Root "RLF Files" node that lists codesets and, optionally, each codeset's lanes as children. Its
 * entity returns this node's own list, which keeps every codeset passed in, including those
 * filtered out of the tree.
 */
package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;

import java.util.ArrayList;
import java.util.List;

public class RawDataTreeRootNode extends EntityTreeNode implements Texts {

	private final List<Codeset> codesetList = new ArrayList<Codeset>();

	public RawDataTreeRootNode() {
		super("RLF Files");
		setEntity(new RawTreeRootEntity() {
			@Override
			public List<Codeset> getCodesetList() {
				return codesetList;
			}
		});
	}

	public void loadRawData(List<Codeset> codesetList) {
		// Defaults to no type filter and no multiplex filter, with lane nodes added.
		loadRawData(codesetList, null, null, true);
	}

	public void loadRawData(List<Codeset> codesetList, CodesetType filter, Boolean nPlexing, boolean addLaneNodes) {
		this.codesetList.clear();
		this.codesetList.addAll(codesetList);

		removeAllChildren();
		for (Codeset codeset : this.codesetList) {
			// nPlexing is checked only when a type filter is given. For example, with filter set
			// and nPlexing TRUE, a matching codeset whose multiplexed flag is false is skipped.
			if (filter != null) {
				if (codeset.getCodesetType() != filter
						|| (nPlexing != null && codeset.isMultiplexedFlag() != nPlexing)) {
					continue;
				}
			}
			EntityTreeNode codesetNode = new EntityTreeNode(codeset);
			if (addLaneNodes) {
				for (Lane lane : codeset.getLanes()) {
					codesetNode.add(new EntityTreeNode(lane));
				}
			}
			add(codesetNode);
		}
	}

}
