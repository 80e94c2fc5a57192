/*
 * Converts point properties between a map keyed by DictionaryItem and a TreeMap keyed by item id,
 * sorted by id. getPropertiesMap builds new DictionaryItem objects from the ids alone.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.lorrivik.model.scatterplot.DictionaryItem;

import java.util.Map;
import java.util.TreeMap;

public class PointPropertiesWrapper {
	private Map<Long, PointProperties> pointProperties;

	/**
	 * Leaves the map null. setPointProperties must be called before getPropertiesMap, which
	 * iterates the map.
	 */
	public PointPropertiesWrapper() {
	}

	public PointPropertiesWrapper(Map<DictionaryItem, PointProperties> propertiesMap) {
		pointProperties = new TreeMap<Long, PointProperties>();

		for (DictionaryItem dictionaryItem : propertiesMap.keySet()) {
			PointProperties value = propertiesMap.get(dictionaryItem);
			// Items that share an id collapse to one entry, and the last one iterated wins.
			pointProperties.put(dictionaryItem.getId(), value);
		}
	}

	public Map<Long, PointProperties> getPointProperties() {
		return pointProperties;
	}

	public void setPointProperties(Map<Long, PointProperties> pointProperties) {
		this.pointProperties = pointProperties;
	}

	public Map<DictionaryItem, PointProperties> getPropertiesMap() {
		// Returns a fresh map on each call, so changes to it do not reach the stored id map.
		Map<DictionaryItem, PointProperties> propertiesMap = new TreeMap<DictionaryItem, PointProperties>();

		for (Long id : pointProperties.keySet()) {
			PointProperties value = pointProperties.get(id);
			DictionaryItem i = new DictionaryItem(id);

			propertiesMap.put(i, value);
		}
		return propertiesMap;
	}
}
