/*
 * Converts Jackson trees into typed Java objects with one shared mapper, which drops fields the
 * target class lacks instead of failing.
 */
package com.drarenor.metadatacache.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 轉換工具
 */
public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    /** 以 JSON 欄位名對應 Java 屬性名轉成物件；未知欄位略過。 */
    public static <T> T toJavaObj(JsonNode pNode, Class<T> pClass) {
        return MAPPER.convertValue(pNode, pClass);
    }
}
