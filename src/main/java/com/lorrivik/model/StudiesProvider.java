/*
 * Contract for anything that supplies a list of Study entities.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.Study;

import java.util.List;

public interface StudiesProvider {

    List<Study> getStudies();
}
