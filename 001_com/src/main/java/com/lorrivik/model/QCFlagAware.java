/*
 * Lets an implementing type report its QCFlag through one getter.
 */
package com.lorrivik.model;

public interface QCFlagAware {
    QCFlag getQCFlag();
}
