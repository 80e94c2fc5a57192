/*
 * Maps the legacy message table, where each text is attached to a lane, and migrates it into a
 * current Message linked to a given new lane.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Message;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "message")
public class MessageOld extends com.lorrivik.model.Entity {
    
    @Id
    @GeneratedValue
    private long id;
    
    @Column(name = "message_text", length = 4000)
    private String messageText;
    
    /**
     * Persist and merge cascade to the lane, so saving or merging a message does the same to its
     * lane.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private LaneOld lane;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public LaneOld getLane() {
        return lane;
    }

    public void setLane(LaneOld lane) {
        this.lane = lane;
    }
    
    public Message migrate(Lane lane) {
        Message message = new Message();
        
        message.setMessageText(getMessageText());
        // Links to the lane passed in, which is the new lane LaneOld.migrate is building, not this
        // message's legacy lane.
        message.setLane(lane);
        
        return message;
    }
}
