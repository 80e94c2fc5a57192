/*
 * JPA entity for the message table: a text of up to 4000 characters attached to one lane.
 */
package com.lorrivik.model.migration.ver3.entity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "message")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MessageV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "message_text", length = 4000)
    private String messageText;

    /**
     * Persisting or merging a message also persists or merges its lane, so a message can be stored
     * together with a new LaneV3; removing a message leaves the lane in place.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private LaneV3 lane;
}
