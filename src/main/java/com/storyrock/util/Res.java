package com.storyrock.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The installer's top-level resources, read from Res.properties beside this class.
 */
public final class Res {

    private static final Properties RESOURCES = new Properties();

    static {
        // The name is resolved relative to this class's package.
        try (InputStream in = Res.class.getResourceAsStream("Res.properties")) {
            RESOURCES.load(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private Res() {
    }

    /** The resource's value, or null when there is none. */
    public static String get(String key) {
        return RESOURCES.getProperty(key);
    }
}
