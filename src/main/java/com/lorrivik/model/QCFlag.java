package com.lorrivik.model;

/**
 * QC flag applied to a lane.
 * 
 * 
 */
public enum QCFlag {
    /**
     * NOT_PERFORMED and NOT_APPLICABLE are never produced by getQCFlag; only explicit assignment
     * yields them.
     */
    NO, YES, NOT_PERFORMED, NOT_APPLICABLE;

    public static QCFlag getQCFlag(boolean flagged) {
        return flagged ? YES : NO;
    }

    /**
     * Only YES counts as raised; null and every other value return false.
     */
    public static boolean isFlagUp(QCFlag flag) {
        return YES == flag;
    }

}
