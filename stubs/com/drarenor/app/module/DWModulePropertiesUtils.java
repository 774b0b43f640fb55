package com.drarenor.app.module;

import com.drarenor.app.common.DWApplicationConfigUtils;

/**
 * Stand-in for the platform's module settings: reads {type}/{module}.properties from the classpath.
 */
public class DWModulePropertiesUtils {

    public static String getProperty(String type, String module, String key) {
        return DWApplicationConfigUtils.load(type + "/" + module + ".properties").getProperty(key);
    }
}
