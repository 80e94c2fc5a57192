package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.annotation.AnnotationProducer;

import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * A lane column named by its label whose values are read from each lane for one analyte type;
 * producers of the same column for the same analyte type are equal.
 */
@Getter
@EqualsAndHashCode
public abstract class AbstractLaneAnnotationProducer implements AnnotationProducer<Lane> {
    /**
     * These two fields alone decide the generated equals and hashCode.
     */
    private final String name;
    private final AnalyteType analyteType;

    protected AbstractLaneAnnotationProducer(String name, AnalyteType analyteType) {
        this.name = name;
        this.analyteType = analyteType;
    }

    @Override
    public Object getValue(Lane lane) {
        return getLaneProperty(lane);
    }

    /**
     * Subclasses supply the value; getValue simply delegates here.
     */
    public abstract Object getLaneProperty(Lane lane);
}
