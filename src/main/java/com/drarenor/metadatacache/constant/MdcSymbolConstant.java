/*
 * Single-character separators; COLON_CN holds the full-width colon, never equal to the ASCII
 * COLON, and LEFT_DASH holds a forward slash.
 */
package com.drarenor.metadatacache.constant;

public class MdcSymbolConstant {
    public static final String COLON = ":";
    public static final String ASTERISK_SYMBOL = "*";
    public static final String COLON_CN = "：";
    public static final String COMMA_EN = ",";
    public static final String LEFT_DASH = "/";
}
