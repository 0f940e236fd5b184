/*
 * Gson models for push message JSON. MsgContainer binds only the MsgType key, so the same text can
 * be parsed into it to read the type alone, since Gson skips keys a class does not declare. Msg
 * carries the fuller payload, with snake_case keys such as bind_user_id and obj_name mapped onto
 * camelCase fields; every value is kept as a String, and PushMsg itself holds no data.
 */
package com.alnonix.lmiotappv4.bean;

import com.google.gson.annotations.SerializedName;

public class PushMsg {
	
	
	public static class MsgContainer {
		/**
		 * The field name must match the JSON key MsgType exactly, unlike Msg, whose type comes
		 * from msg_type.
		 */
		private String MsgType;

		public String getMsgType() {
			return MsgType;
		}

		public void setMsgType(String msgType) {
			MsgType = msgType;
		}
	}
	
	
	public static class Msg {
		/**
		 * No annotation, so it is read from the key action.
		 */
		private String action;
		@SerializedName("bind_user_id")
		private String bindUserId;
		@SerializedName("datetime")
		private String dateTime;
		@SerializedName("hostid")
		private String hostId;
		@SerializedName("msg_type")
		private String msgType;
		@SerializedName("obj_id")
		private String objId;
		@SerializedName("obj_name")
		private String objName;
		@SerializedName("obj_type")
		private String objType;
		@SerializedName("oper_code")
		private String operCode;
		
		@SerializedName("phone_os")
		private String phoneOs;

		public String getAction() {
			return action;
		}

		public String getBindUserId() {
			return bindUserId;
		}

		public String getDateTime() {
			return dateTime;
		}

		public String getHostId() {
			return hostId;
		}

		public String getMsgType() {
			return msgType;
		}

		public String getObjId() {
			return objId;
		}

		public String getObjName() {
			return objName;
		}

		public String getObjType() {
			return objType;
		}

		public String getOperCode() {
			return operCode;
		}

		public String getPhoneOs() {
			return phoneOs;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setBindUserId(String bindUserId) {
			this.bindUserId = bindUserId;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public void setHostId(String hostId) {
			this.hostId = hostId;
		}

		public void setMsgType(String msgType) {
			this.msgType = msgType;
		}

		public void setObjId(String objId) {
			this.objId = objId;
		}

		public void setObjName(String objName) {
			this.objName = objName;
		}

		public void setObjType(String objType) {
			this.objType = objType;
		}

		public void setOperCode(String operCode) {
			this.operCode = operCode;
		}

		public void setPhoneOs(String phoneOs) {
			this.phoneOs = phoneOs;
		}
	}
}
