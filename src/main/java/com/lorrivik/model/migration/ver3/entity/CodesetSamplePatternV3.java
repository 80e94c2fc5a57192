/*
 * Maps a row of the codeset_set table. It groups an ordered list of codeset records under an index
 * within one codeset. The records are linked through the samples_to_records join table, and
 * CodesetV3.sets lists these patterns from the codeset side.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "codeset_set")
public class CodesetSamplePatternV3 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    /**
     * The owning side of CodesetV3.sets; the saved link comes from this field.
     */
    @ManyToOne
    private CodesetV3 codeset;

    @ManyToMany
    @JoinTable(name = "samples_to_records"
            , joinColumns = @JoinColumn(name = "sample_id", referencedColumnName = "id", nullable = false)
            , inverseJoinColumns = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false)
    )
    private List<CodesetRecordV3> codesetRecords = new ArrayList<>();

    /**
     * The index of this set in its codeset; compare CodesetV3.setCount, which defaults to 1.
     */
    @Column(name = "set_index", length = 4000)
    private int setIndex;

    @Override
    public long getId() {
        return id;
    }

    public CodesetV3 getCodeset() {
        return codeset;
    }

    public List<CodesetRecordV3> getCodesetRecords() {
        return codesetRecords;
    }

    public int getSetIndex() {
        return setIndex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCodeset(CodesetV3 codeset) {
        this.codeset = codeset;
    }

    public void setCodesetRecords(List<CodesetRecordV3> codesetRecords) {
        this.codesetRecords = codesetRecords;
    }

    public void setSetIndex(int setIndex) {
        this.setIndex = setIndex;
    }

    /**
     * The no-argument constructor JPA uses; codesetRecords starts as an empty list.
     */
    public CodesetSamplePatternV3() {
    }

    /**
     * Stores the records list by reference, so a null passed here replaces the empty default.
     */
    @ConstructorProperties({"id", "codeset", "codesetRecords", "setIndex"})
    public CodesetSamplePatternV3(long id, CodesetV3 codeset, List<CodesetRecordV3> codesetRecords, int setIndex) {
        this.id = id;
        this.codeset = codeset;
        this.codesetRecords = codesetRecords;
        this.setIndex = setIndex;
    }
}
