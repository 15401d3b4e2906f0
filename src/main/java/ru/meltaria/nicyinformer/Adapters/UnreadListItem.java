/*
 * One conversation summary as read by MessagesListAdapter and UnreadMessageListAdapter. mNewMsg
 * "1" marks it unread, and an empty mImgUrl means no saved photo; both must be non-null.
 */
package ru.meltaria.nicyinformer.Adapters;

public class UnreadListItem {
	String mUserId;
	String mNewMsg;
	String mYears;
	int mTotal;
	String mImgUrl;
	String mNick;
	String mMessage;
	String mSend;
	String mOnSite;

	public UnreadListItem(){

	}
	
	public UnreadListItem(String userId, String newMsg, int total, String imgUrl, String nick, String years, String message, String send, String lastOnSite){
		this.mUserId = userId;
		this.mNewMsg = newMsg;
		this.mTotal = total;
		this.mYears = years;
		this.mImgUrl = imgUrl;
		this.mNick = nick;
		this.mMessage = message;
		this.mSend = send;
		this.mOnSite = lastOnSite;
	}
}
