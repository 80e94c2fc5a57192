/*
 * A RawDataVisitor whose codeset and lane callbacks both do nothing when called.
 */
package com.lorrivik.services.migration.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.migration.RawDataVisitor;

public class CopyRawDataVisitor implements RawDataVisitor {

    @Override
    public void visit(Codeset codeset) {
    }

    @Override
    public void visit(Lane lane) {
    }
}
