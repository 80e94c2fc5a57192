/*
 * Shows each probe with its attribute columns followed by one average-count column per codeset.
 * probeCodesetRecIdxs maps a probe id to, for each codeset, the index of that probe's record in
 * the codeset's records list. The probe and codeset lists and the map are held as passed, not
 * copied, so changes to them show up in the table.
 */
package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class ProbeToCodesetTableModel extends DataChangeSupportTableModelImpl implements UIConstants {
    
    private static final String AVG_COUNT_TEXT = "Avg. Count Of ";

    private final List<Probe> probes;
    /**
     * Every probe id in probes needs an entry here with every codeset as a key, or reading a count
     * cell fails.
     */
    private final Map<Long, Map<Codeset, Integer>> probeCodesetRecIdxs;
    private final List<Codeset> codesets;
    private final List<ProbeAttribute> attributes;

    public ProbeToCodesetTableModel(List<Probe> probes, List<Codeset> codesets,
                                    Map<Long, Map<Codeset, Integer>> probeCodesetRecIdxs) {
        this.probes = probes;
        this.codesets = codesets;
        attributes = ProbeAttribute.createAttributes(codesets);
        this.probeCodesetRecIdxs = probeCodesetRecIdxs;
    }

    @Override
    public int getDataRowCount() {
        return probes.size();
    }

    @Override
    public int getColumnCount() {
        // For example, two codesets without CNV give five attributes (probe name, sequence, gene
        // name and two annotations) plus two count columns, seven in all. Columns 5 and 6 are the
        // counts.
        return attributes.size() + codesets.size();
    }

    @Override
    public String getColumnName(int column) {
        if (column < attributes.size()) {
            return attributes.get(column).getName();
        } else {
            return AVG_COUNT_TEXT + codesets.get(column - attributes.size()).getCodesetName();
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < attributes.size()) {
            return attributes.get(columnIndex).getPropertyClass();
        } else {
            // Count columns report double.class, while the values come from getAverageCount.
            return double.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex < attributes.size()) {
            return attributes.get(columnIndex).getValue(probes.get(rowIndex));
        } else {
            // A missing probe id or codeset in the map makes the lookup throw
            // NullPointerException. The stored index must be valid in that codeset's records list.
            Codeset codeset = codesets.get(columnIndex - attributes.size());
            Probe probe = probes.get(rowIndex);
            return codeset.getRecords().get(
                            probeCodesetRecIdxs.get(probe.getId()).get(codeset))
                            .getAverageCount();
        }
    }
    
    @Override
    public boolean isAttribute(int columnIndex) {
        if (columnIndex < 0) {
            return false;
        }
        if (columnIndex < attributes.size()) {
            return attributes.get(columnIndex).isFixed();
        }
        return false;
    }
    
    /**
     * Each hidden attribute's position is reported one higher than its place in attributes.
     * Sequence at attribute index 1 is reported as 2. indexOf matches by name, so the first
     * attribute with that header decides the position.
     */
    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        List<Integer> result = new ArrayList<Integer>();
        for (ProbeAttribute attribute : attributes) {
            if (attribute.isHidden()) {
                result.add(attributes.indexOf(attribute) + 1);
            }
        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }
    
    /**
     * This yields the headers of the attributes flagged hidden, in column order.
     */
    @Override
    public List<String> getHiddenColumnsByDefault() {
        List<String> result = new ArrayList<String>();
        for (ProbeAttribute attribute : attributes) {
            if (attribute.isHidden()) {
                result.add(attribute.getName());
            }
        }
        return result;
    }
}
