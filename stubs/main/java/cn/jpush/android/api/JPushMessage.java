// Stand-in for the closed JPush SDK (cn.jpush.android): the result of an alias/tag/mobile-number operation.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
	private final int sequence;
	private final String alias;
	private final Set<String> tags;
	private final String checkTag;
	private final String mobileNumber;
	private final int errorCode;

	public JPushMessage(int sequence, String alias, Set<String> tags, String checkTag, String mobileNumber, int errorCode) {
		this.sequence = sequence;
		this.alias = alias;
		this.tags = tags;
		this.checkTag = checkTag;
		this.mobileNumber = mobileNumber;
		this.errorCode = errorCode;
	}

	public int getSequence() { return sequence; }
	public String getAlias() { return alias; }
	public Set<String> getTags() { return tags; }
	public String getCheckTag() { return checkTag; }
	public String getMobileNumber() { return mobileNumber; }
	public int getErrorCode() { return errorCode; }
}
