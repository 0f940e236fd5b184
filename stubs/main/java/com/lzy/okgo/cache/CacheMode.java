/*
 * Replacement for OkGo (com.lzy.okgo, not served by any registry): CacheMode.
 * DEFAULT lets OkHttp follow the HTTP cache headers (with whatever cache its client has);
 * NO_CACHE always asks the network.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE
}
