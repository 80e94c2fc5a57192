/*
 * Contract for any object that can supply a list of codesets.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.Codeset;

import java.util.List;

public interface CodesetListProvider {
    List<Codeset> getCodesetList();
}
