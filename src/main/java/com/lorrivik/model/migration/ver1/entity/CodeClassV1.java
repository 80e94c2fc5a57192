/*
 * Maps the version 1 code_class table: a named class with an activity value, source, preparer and
 * date.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "code_class")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class CodeClassV1 extends com.lorrivik.model.Entity {

    private static final int ACTIVE = 2;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "name", length = 4000)
    private String name;

    /**
     * Integer rather than int, so a null column loads as null instead of failing.
     */
    @Column(name = "active")
    private Integer active;

    @Column(name = "source")
    private String source;

    @Column(name = "preparer")
    private String preparer;

    @Column(name = "date")
    private Date date;
}
