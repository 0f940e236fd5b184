package com.jalnelix.sdk.model;

/**
 * One door in a password-open answer (PasswordOpenData.list). Nothing reads its fields here.
 */
public class DoorStatus {
}
