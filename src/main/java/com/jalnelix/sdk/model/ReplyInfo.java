package com.jalnelix.sdk.model;

/**
 * One reply in a community message (DepMessage.replyList). Nothing reads its fields here.
 */
public class ReplyInfo {
}
