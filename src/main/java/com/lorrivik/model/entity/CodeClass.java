/*
 * Maps a code class row holding a name, an integer active value, a source, a preparer and a date.
 * The date setter routes its value through the inherited cutDate. getNameWithoutSetNumber derives
 * a shortened name by cutting the stored name at its first digit.
 */
package com.lorrivik.model.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang3.math.NumberUtils;

@Entity
@Table(name = "code_class")
public class CodeClass extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Column(name = "name", length = 4000)
    private String name;
    /**
     * Stored as an int, not a boolean.
     */
    @Column(name = "active")
    private int active;
    @Column(name = "source")
    private String source;
    @Column(name = "preparer")
    private String preparer;
    @Column(name = "date")
    private Date date;

    public void setDate(Date date) {
        this.date = cutDate(date);
    }

    /**
     * Scans the name from the start and returns everything before the first digit character, so
     * "ABC12" gives "ABC" and "A1B2" gives "A". A name with no digits comes back whole, and one
     * starting with a digit gives "". A null name throws a NullPointerException.
     */
    public String getNameWithoutSetNumber() {
        for (int i = 0; i < name.length(); i++) {
            Character c = name.charAt(i);
            // NumberUtils.isDigits is true for a one-character string only when that character is
            // a digit.
            if(NumberUtils.isDigits(c.toString())) {
                return name.substring(0, i);
            }
        }

        return name;
    }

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
}
