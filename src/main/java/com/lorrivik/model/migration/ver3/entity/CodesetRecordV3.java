/*
 * Maps one row of the codeset_record table: a position within a codeset and the codeset it belongs
 * to. CodesetV3.records is the inverse side of this link, and background parameters and sample
 * patterns refer to these records through join tables.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "codeset_record")
public class CodesetRecordV3 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    /**
     * The position of the record in its codeset; nothing here checks that it is unique or in
     * range.
     */
    @Column(name = "order_number")
    private int orderNumber;

    /**
     * The owning side of CodesetV3.records (mappedBy "codeset"): the foreign key set here is what
     * gets saved, while changes made only to that list are not.
     */
    @ManyToOne
    private CodesetV3 codeset;

    @Override
    public long getId() {
        return id;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public CodesetV3 getCodeset() {
        return codeset;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setCodeset(CodesetV3 codeset) {
        this.codeset = codeset;
    }

    /**
     * Required by JPA for loading rows.
     */
    public CodesetRecordV3() {
    }

    @ConstructorProperties({"id", "orderNumber", "codeset"})
    public CodesetRecordV3(long id, int orderNumber, CodesetV3 codeset) {
        this.id = id;
        this.orderNumber = orderNumber;
        this.codeset = codeset;
    }
}
