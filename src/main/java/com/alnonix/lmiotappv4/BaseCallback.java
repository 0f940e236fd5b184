package com.alnonix.lmiotappv4;

/**
 * The screens' base API callback: success is the caller's, failures are told to the user as
 * ErrorToastCallback does.
 */
public class BaseCallback<T> extends ErrorToastCallback<T> {
}
