/*
 * Holds one message for the message center, with no checks in its setters, and names the table's
 * columns as string constants that mapping code uses to read and write rows. The bean and the
 * constants are separate, so copying between a row and a bean is done by that code, field by
 * field.
 */
package com.talvonor.market.bean;

/**
 * A message of the message center. The constants are the columns of the TENCRM_MSG table, in the
 * order DataBaseHelper creates them.
 */
public class MessageBean {

	/**
	 * ID has no matching field in the bean; the message's own id travels in msgId, which pairs
	 * with MSG_ID.
	 */
	public static final String ID = "id";
	public static final String MSG_ID = "msg_id";
	public static final String MSG_TITLE = "msg_title";
	/**
	 * The column is msg_context while the field is msgContent, so mapping code must pair these two
	 * by hand.
	 */
	public static final String MSG_CONTEXT = "msg_context";
	public static final String MSG_DATE = "msg_date";
	public static final String MSG_TYPE = "msg_type";
	public static final String MSG_IS_READ = "msg_is_read";
	public static final String MSG_URL = "msg_url";

	private int msgId;
	private String msgTitle;
	private String msgContent;
	/**
	 * An int while the other values are mostly text; turning it into something readable is left to
	 * whoever shows it.
	 */
	private int msgDate;
	private String msgType;
	private boolean msgIsRead;
	private String msgUrl;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(int msgDate) {
		this.msgDate = msgDate;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public boolean isMsgIsRead() {
		return msgIsRead;
	}

	public void setMsgIsRead(boolean msgIsRead) {
		this.msgIsRead = msgIsRead;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}
}
