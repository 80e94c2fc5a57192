/*
 * Stores one numbered text annotation for a lane in the lane_set_annotation table. LaneV1 loads
 * these rows through its annotations list, and this entity's lane field owns that link.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity @Table(name = "lane_set_annotation") public class LaneSetAnnotationV1 extends com.lorrivik.model.Entity {
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY) private long id;
    /**
     * A primitive int, so an unset set number reads as 0 rather than null.
     */
    @Column(name = "set_number") private int setNumber;
    @Column(name = "set_annotation", length = 4000) private String setAnnotation;

    /**
     * Owning side of LaneV1.annotations; with no join column given, the provider derives the
     * foreign key column name from this field.
     */
    @ManyToOne private LaneV1 lane;

    @Override public long getId() {
        return id;
    }

    public int getSetNumber() {
        return setNumber;
    }

    public String getSetAnnotation() {
        return setAnnotation;
    }

    public LaneV1 getLane() {
        return lane;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSetNumber(int setNumber) {
        this.setNumber = setNumber;
    }

    public void setSetAnnotation(String setAnnotation) {
        this.setAnnotation = setAnnotation;
    }

    public void setLane(LaneV1 lane) {
        this.lane = lane;
    }

    public LaneSetAnnotationV1() {
    }

    @ConstructorProperties({ "id", "setNumber", "setAnnotation", "lane" }) public LaneSetAnnotationV1(long id, int setNumber, String setAnnotation, LaneV1 lane) {
        this.id = id;
        this.setNumber = setNumber;
        this.setAnnotation = setAnnotation;
        this.lane = lane;
    }
}
