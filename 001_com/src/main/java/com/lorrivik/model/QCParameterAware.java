/*
 * Adds a QCParameter getter to the contract of CodesetTypeAware.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.QCParameter;

public interface QCParameterAware extends CodesetTypeAware{
    QCParameter getQcParameter ();
}
