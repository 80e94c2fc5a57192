/*
 * Visitor with one callback each for codesets and lanes.
 */
package com.lorrivik.services.migration;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;

public interface RawDataVisitor {

    void visit(Codeset codeset);

    void visit(Lane lane);

}
