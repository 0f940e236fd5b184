package com.jalnelix.sdk.systemrom;

/**
 * Read access to the system build properties (BuildProperties).
 */
public interface BuildMap {

    String getValue(String key);

    boolean containsKey(String key);
}
