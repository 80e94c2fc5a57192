package com.lorrivik.model.entity.pipeline;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An algorithm a pipeline can run: its code (unique, the key pipelines and runs look it up by),
 * the name shown while it runs and the class that implements it.
 */
@Entity
@Table(name = "algorithm")
public class AlgorithmData extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    /**
     * Unique, so inserting a second algorithm with the same code fails.
     */
    @Column(name = "code", nullable = false, unique = true)
    private String code;

    @Column(name = "name", nullable = false)
    private String name;

    @Column(name = "class_name", nullable = false, length = 4000)
    private String className;

    // Whether a pipeline step running this algorithm saves its result cube; later pipelines read
    // those saved cubes, so it is on unless set otherwise.
    @Column(name = "can_write_result", nullable = false)
    private boolean canWriteResult = true;

    /**
     * The no-argument constructor leaves code, name and className null, which the non-null columns
     * reject on flush unless they are set first.
     */
    public AlgorithmData() {
    }

    public AlgorithmData(String code, String name, String className) {
        this.code = code;
        this.name = name;
        this.className = className;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public boolean canWriteResult() {
        return canWriteResult;
    }
}
