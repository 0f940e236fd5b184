package com.alnonix.lmiotappv4;

/**
 * The callback the cloud and device API calls take where the caller handles success itself (or
 * nothing at all): failures are told to the user as ErrorToastCallback does.
 */
public class ApiCallback<T> extends ErrorToastCallback<T> {
}
