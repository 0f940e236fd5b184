/*
 * Holds a fixed user id and phone number pair with a mutable isUnbind flag starting false.
 */
package com.alnonix.lmiotappv4.bean;

public class BindPhone {
	public final String userId;
	public final String phoneNumber;
	
	public boolean isUnbind = false;
	
	public BindPhone(String userId, String phoneNumber) {
		this.userId = userId;
		this.phoneNumber = phoneNumber;
	}
}
