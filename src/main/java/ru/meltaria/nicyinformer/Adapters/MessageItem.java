/*
 * One chat message: a direction string, text, send time and two integer ids, read directly by
 * MessageAdapter. mGetOrSend must be non-null before display.
 */
package ru.meltaria.nicyinformer.Adapters;

public class MessageItem {
	String mGetOrSend;
	String mMessage;
	String mSend;
	int mRowId;
	int mMessId;

	public MessageItem(){

	}
	
	public MessageItem(String getOrSend, String message, String send, int rowid, int messid){
		this.mGetOrSend = getOrSend;
		this.mMessage = message;
		this.mSend = send;
		this.mRowId = rowid;
		this.mMessId = messid;
	}
}
