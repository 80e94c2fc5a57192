/*
 * Persists a SelectedGenes value in a Preferences node through PreferencesUtil, keyed by codeset
 * name and analyte type; readSelectedGenes returns what saveSelectedGenes stored under the same
 * key.
 */
package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.experiment.SelectedGenes;
import com.lorrivik.services.util.PreferencesUtil;

import java.util.prefs.Preferences;

public class NormalizationGenesSelectionService {

    private final Preferences preferences;

    public NormalizationGenesSelectionService(final Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public SelectedGenes readSelectedGenes(final String codesetName, final AnalyteType analyteType) {
        final Object selectedGenes = PreferencesUtil.get(preferences, getKey(codesetName, analyteType));
        if (selectedGenes != null) {
            return (SelectedGenes) selectedGenes;
        }
        return null;
    }

    public void saveSelectedGenes(final SelectedGenes selectedGenes, final String codesetName, final AnalyteType analyteType) {
        PreferencesUtil.put(preferences, getKey(codesetName, analyteType), selectedGenes);
    }

    private String getKey(final String codesetName, final AnalyteType analyteType) {
        // Builds a key such as "CS1[L]" for codeset "CS1" and an analyte type whose label is "L".
        return codesetName + "[" + analyteType.getLabel() + "]";
    }

}
