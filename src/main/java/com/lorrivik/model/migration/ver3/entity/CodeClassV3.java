/*
 * Maps one row of the code_class table: a name, an integer active flag, source and preparer
 * strings, and a date. The entity holds data only, with plain accessors and two constructors.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.beans.ConstructorProperties;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "code_class")
public class CodeClassV3 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "name", length = 4000)
    private String name;

    /**
     * Stored as an int rather than a boolean, so values other than 0 and 1 pass through unchecked.
     */
    @Column(name = "active")
    private int active;

    /**
     * With no length given, these string columns take the provider's default length, unlike name,
     * which allows 4000.
     */
    @Column(name = "source")
    private String source;

    @Column(name = "preparer")
    private String preparer;

    @Column(name = "date")
    private Date date;

    /**
     * Returns the generated key; 0 means not yet saved.
     */
    @Override
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getActive() {
        return active;
    }

    public String getSource() {
        return source;
    }

    public String getPreparer() {
        return preparer;
    }

    public Date getDate() {
        return date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPreparer(String preparer) {
        this.preparer = preparer;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Used by JPA when it loads rows; all fields start at their Java defaults.
     */
    public CodeClassV3() {
    }

    @ConstructorProperties({"id", "name", "active", "source", "preparer", "date"})
    public CodeClassV3(long id, String name, int active, String source, String preparer, Date date) {
        this.id = id;
        this.name = name;
        this.active = active;
        this.source = source;
        this.preparer = preparer;
        this.date = date;
    }
}
