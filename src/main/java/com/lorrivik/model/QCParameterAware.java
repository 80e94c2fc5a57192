/*
 * Adds access to a QCParameter on top of the AnalyteTypeAware contract.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.QCParameter;

public interface QCParameterAware extends AnalyteTypeAware {

    QCParameter getQcParameter();
}
