package com.drarenor.app.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Stand-in for the platform's application settings: reads application.properties from the classpath.
 */
public class DWApplicationConfigUtils {

    private static final Properties PROPERTIES = load("application.properties");

    public static String getProperty(String key) {
        return PROPERTIES.getProperty(key);
    }

    public static Properties load(String resource) {
        Properties properties = new Properties();
        try (InputStream in = DWApplicationConfigUtils.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
