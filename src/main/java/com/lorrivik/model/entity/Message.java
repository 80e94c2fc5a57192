package com.lorrivik.model.entity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "message")
public class Message extends com.lorrivik.model.Entity {
	
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	
	/**
	 * Texts longer than 4000 characters do not fit the column.
	 */
	@Column(name = "message_text", length = 4000)
	private String messageText;

	/**
	 * Saving or merging a message also saves or merges its lane; removing a message leaves the
	 * lane alone.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private Lane lane;
	
	/**
	 * Constructor.
	 */
	public Message() {
	}
	
	/**
	 * Get ID.
	 * 
	 * @return ID
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the messageText
	 */
	public String getMessageText() {
		return messageText;
	}

	/**
	 * @return the lane
	 */
	public Lane getLane() {
		return lane;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param messageText the messageText to set
	 */
	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	/**
	 * @param lane the lane to set
	 */
	public void setLane(Lane lane) {
		this.lane = lane;
	}
	
}
