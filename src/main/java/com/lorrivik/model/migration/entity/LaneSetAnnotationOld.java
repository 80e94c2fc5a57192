/*
 * Maps the legacy lane_set_annotation table: an annotation text for a numbered set within one
 * lane. It is the owning side of LaneOld.annotations, which loads these rows eagerly through the
 * lane field.
 */
package com.lorrivik.model.migration.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "lane_set_annotation")
public class LaneSetAnnotationOld extends com.lorrivik.model.Entity {
    
    @Id
    @GeneratedValue
    private long id;
    
    @Column(name = "set_number")
    private int setNumber;
    
    @Column(name = "set_annotation", length = 4000)
    private String setAnnotation;
    
    /**
     * The foreign key lives here. Setting this field, not adding to the lane's list, is what links
     * the row to a lane when it is saved.
     */
    @ManyToOne
    private LaneOld lane;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(int setNumber) {
        this.setNumber = setNumber;
    }

    public String getSetAnnotation() {
        return setAnnotation;
    }

    public void setSetAnnotation(String setAnnotation) {
        this.setAnnotation = setAnnotation;
    }

    public LaneOld getLane() {
        return lane;
    }
    
    public void setLane(LaneOld lane) {
        this.lane = lane;
    }
}
