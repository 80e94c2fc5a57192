/*
 * Static helpers for lanes. They check that a group of lanes shares one codeset, drop some control
 * records from CNV codesets, and attach to each lane the non-baseline condition of an experiment
 * that lists it. Both verifyCodeset overloads end in isSameCodeset. The list and normalized-data
 * forms of the treatment-group helpers pass their lanes to the array form, which changes the Lane
 * objects it is given in place.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LaneUtil {

    public static void verifyCodeset(Lane... lanes) {
        if (lanes == null) {
            throw new NullPointerException("Lanes is null");
        }
        verifyCodeset(Arrays.asList(lanes));
    }

    /**
     * Null and empty input get their own exceptions here, because isSameCodeset would just report
     * false for an empty list.
     */
    public static void verifyCodeset(List<Lane> lanes) {
        if (lanes == null) {
            throw new NullPointerException("Lanes is null");
        }
        if (lanes.isEmpty()) {
            throw new IllegalArgumentException("Lanes is empty");
        }
        if (!isSameCodeset(lanes)) {
            throw new IllegalStateException("Some lanes refer to different codesets.");
        }
    }

    /**
     * Compares each lane's codeset to the first lane's codeset with equals. An empty list counts
     * as not matching.
     */
    public static boolean isSameCodeset(List<Lane> lanes) {
        if (lanes.isEmpty()) {
            return false;
        }
        Codeset codeset = lanes.get(0).getCodeset();
        for (Lane lane : lanes) {
            if (!lane.getCodeset().equals(codeset)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Excludes Reserved, Extended, Binding and Purification controls for CNV
     * @param records codeset records
     * @return list of records for table
     */
    public static List<CodesetRecord> cleanControls(List<CodesetRecord> records) {
        List<CodesetRecord> result = new ArrayList<CodesetRecord>();
        // Empty input gives a new empty list, not the argument itself.
        if (records.size() > 0) {
            // Removes Reserved, Extended, Binding and Purification controls for CNV
            if (records.get(0).getCodeset().getCodesetType() == CodesetType.CNV) {
                for (CodesetRecord codesetRecord : records) {
                    // The prefix test ignores case: a class named "Reserved_Pos" becomes
                    // "reserved_pos" and is dropped.
                    String name = codesetRecord.getCodeClass().getName().toLowerCase();
                    if (!name.startsWith("reserved") &&
                        !name.startsWith("extended") &&
                        !name.startsWith("binding") &&
                        !name.startsWith("purification")) {
                        result.add(codesetRecord);
                    }
                }
            } else {
                result.addAll(records);
            }
        }
        return result;
    }

    public static List<Lane> populateLanesWithTreatmentGroups(Experiment experiment, List<Lane> lanes) {
        // The returned list is a fixed-size view over a copied array, but it holds the same Lane
        // objects, and those are the ones changed.
        Lane[] result = populateLanesWithTreatmentGroups(experiment, lanes.toArray(new Lane[lanes.size()]));
        return Arrays.asList(result);
    }

    public static List<NormalizedData> populateNormDataWithTreatmentGroups(Experiment experiment, List<NormalizedData> normalizedDataList) {
        Lane[] result =  new Lane[normalizedDataList.size()];
        for (int i = 0; i < normalizedDataList.size(); i++) {
            result[i] = normalizedDataList.get(i).getLane();
        }
        // Each item's lane is updated in place. The list that comes back is the same one that was
        // passed in.
        populateLanesWithTreatmentGroups(experiment, result);
        return normalizedDataList;
    }

    public static Lane[] populateLanesWithTreatmentGroups(Experiment experiment, Lane... lanes) {
        // With a null experiment, the lanes are returned unchanged and keep any treatment group
        // they already had.
        if (experiment != null) {
            List<Condition> conditions = experiment.getConditions();

            Map<Long, Condition> lanesToConditions = new HashMap<Long, Condition>();
            for (Condition condition : conditions) {
                if (!condition.getBaselineFlag()) {
                    List<Lane> conditionLanes = condition.getLanes();
                    for (Lane conditionLane : conditionLanes) {
                        // If a lane is listed under two non-baseline conditions, the condition
                        // processed last replaces the earlier one in the map.
                        lanesToConditions.put(conditionLane.getId(), condition);
                    }
                }
            }

            for (Lane lane : lanes) {
                // A lane with no non-baseline condition gets null, which clears any group set
                // before.
                lane.setTreatmentGroup(lanesToConditions.get(lane.getId()));
            }
        }
        return lanes;
    }

    private LaneUtil() {
    }
}
