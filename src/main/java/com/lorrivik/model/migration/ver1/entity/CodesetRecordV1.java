/*
 * Maps the version 1 codeset_record table: each record belongs to a codeset, code class and probe,
 * and stores order, barcode, comments, control count and a positive flag.
 */
package com.lorrivik.model.migration.ver1.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "codeset_record")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class CodesetRecordV1 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "order_number")
    private int orderNumber;

    @Column(name = "barcode")
    private String barcode;

    @Column(name = "comments")
    private String comments;

    /**
     * A primitive double, so a null control_count cannot be loaded into it; positiveFlag, as a
     * Boolean, can hold null.
     */
    @Column(name = "control_count")
    private double controlCount;

    @Column(name = "positive_flag")
    private Boolean positiveFlag;

    @Transient
    private double averageCount;

    @Transient
    private double minCount;

    @Transient
    private double maxCount;

    @Transient
    private double cv;

    @Transient
    private double median;

    @Transient
    private double standardDeviation;

    @ManyToOne
    private CodesetV1 codeset;

    @ManyToOne
    private CodeClassV1 codeClass;

    @ManyToOne
    private ProbeV1 probe;
}
