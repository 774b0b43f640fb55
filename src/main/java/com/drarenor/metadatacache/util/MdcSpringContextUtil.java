package com.drarenor.metadatacache.util;

import org.springframework.context.ApplicationContext;

/**
 * Holds the module's Spring context, which MdcApplicationParameter sets, and reads settings from its
 * environment.
 */
public class MdcSpringContextUtil {

    public static ApplicationContext context;

    public static String getProperty(String key) {
        return context.getEnvironment().getProperty(key);
    }
}
