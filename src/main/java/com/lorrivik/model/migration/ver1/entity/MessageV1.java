/*
 * Stores one text message attached to a lane. LaneV1 reads these rows eagerly through its messages
 * set, and this entity's lane field owns that link.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity @Table(name = "message") public class MessageV1 extends com.lorrivik.model.Entity {
    @Id @GeneratedValue(strategy = GenerationType.IDENTITY) private long id;
    @Column(name = "message_text", length = 4000) private String messageText;

    /**
     * Persisting or merging a message carries the operation to its lane, so a new unsaved lane is
     * inserted with the message; removal does not cascade.
     */
    @ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE }) private LaneV1 lane;

    @Override public long getId() {
        return id;
    }

    public String getMessageText() {
        return messageText;
    }

    public LaneV1 getLane() {
        return lane;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setLane(LaneV1 lane) {
        this.lane = lane;
    }

    public MessageV1() {
    }

    /**
     * Takes the lane as given without adding this message to the lane's own messages set, so that
     * set in memory does not list the new message.
     */
    @ConstructorProperties({ "id", "messageText", "lane" }) public MessageV1(long id, String messageText, LaneV1 lane) {
        this.id = id;
        this.messageText = messageText;
        this.lane = lane;
    }
}
