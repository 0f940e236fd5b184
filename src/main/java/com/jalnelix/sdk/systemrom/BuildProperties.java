/*
 * Loads build.prop from the system directory (Environment.getRootDirectory()) into a Properties
 * map once per instance and answers key lookups from that map, returning null for an absent key.
 * The constructor is private, so newInstance is the only way in, and it passes on the IOException
 * of an unreadable file.
 */
package com.jalnelix.sdk.systemrom;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build.prop, read once, for telling the phone's ROM apart (SystemParm).
 */
public class BuildProperties implements BuildMap {

    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        try (InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    public static BuildProperties newInstance() throws IOException {
        return new BuildProperties();
    }

    @Override
    public String getValue(String key) {
        return properties.getProperty(key);
    }

    @Override
    public boolean containsKey(String key) {
        return properties.containsKey(key);
    }
}
