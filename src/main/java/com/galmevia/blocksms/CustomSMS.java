/*
 * Holds one held-back message in plain fields that only the constructor sets and getters read;
 * time is stored but has no getter.
 */
package com.galmevia.blocksms;

/**
 * A confirmed message waiting in quarantine. Gson stores its fields in the preference list that
 * Utils reads and writes.
 */
public class CustomSMS {
	/**
	 * The tests find this message's pending send on the service's handler under this id.
	 */
	private int id;
	private String number;
	private String contactName;
	private String messageBody;
	private long time;
	private int delayTime;

	public CustomSMS(int id, String number, String contactName, String messageBody, long time, int delayTime) {
		this.id = id;
		this.number = number;
		this.contactName = contactName;
		this.messageBody = messageBody;
		this.time = time;
		this.delayTime = delayTime;
	}

	public int getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getContactName() {
		return contactName;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public int getDelayTime() {
		return delayTime;
	}
}
