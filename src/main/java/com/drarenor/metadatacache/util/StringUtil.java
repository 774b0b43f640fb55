/*
 * Blank checks for strings and Jackson nodes; isEmpty treats "  " as non-empty, while
 * isEmptyOrSpace treats it as empty.
 */
package com.drarenor.metadatacache.util;

import com.fasterxml.jackson.databind.JsonNode;

import org.apache.commons.lang3.StringUtils;

/**
 * 字串判斷工具
 */
public class StringUtil {

    public static boolean isEmpty(String pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmptyOrSpace(String pValue) {
        return StringUtils.isBlank(pValue);
    }

    /** 節點不存在、為 JSON null 或其文字為空白時為 true。 */
    public static boolean isEmptyOrSpace(JsonNode pNode) {
        // A number node's text is its digits, so 0 counts as non-empty; an object or array node
        // has empty text and counts as empty.
        return pNode == null || pNode.isNull() || pNode.isMissingNode() || StringUtils.isBlank(pNode.asText());
    }
}
