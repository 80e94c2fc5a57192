/*
 * Contract for objects that expose a QCFlag through getQcFlag.
 */
package com.lorrivik.model;

public interface QCFlagAware {

    QCFlag getQcFlag();
}
