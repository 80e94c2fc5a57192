package com.lorrivik.model;

import com.lorrivik.model.entity.Lane;

import java.util.List;

/**
 * Implemented by objects that expose their lanes as a list.
 */
public interface LanesProvider {

    /**
     * Get collection of lanes.
     *
     * @return collection of lanes
     */
    List<Lane> getLanes();

}
