package com.jalnelix.sdk.model;

/**
 * The storage access token in OssTokenData. Nothing reads its fields here.
 */
public class OssToken {
}
