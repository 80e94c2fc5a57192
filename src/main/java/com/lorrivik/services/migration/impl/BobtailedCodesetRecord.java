/*
 * Plain data record extending Entity; Lombok generates its accessors and both constructors, and
 * the all-args constructor names its parameters in field order through ConstructorProperties.
 */
package com.lorrivik.services.migration.impl;

import com.lorrivik.model.Entity;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"id", "orderNumber", "codesetName", "codesetId", "probeId", "codesetClassId"}))
public class BobtailedCodesetRecord extends Entity {
    private long id;
    private int orderNumber;
    private String codesetName;
    // Boxed ids may be null, unlike id and orderNumber.
    private Long codesetId;
    private Long probeId;
    private Long codesetClassId;
}
