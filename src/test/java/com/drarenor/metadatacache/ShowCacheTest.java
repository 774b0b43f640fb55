package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ShowCacheTest extends MdcTestBase {

    @Test
    void showsTheKeysOfOneCacheType() throws Exception {
        context.getBean(com.drarenor.metadatacache.services.MdcCacheService.class).setSync("espmdc:global:param2:showtest", Map.of("a", "b"));
        Map<String, Object> tAnswer = call("showCache", "{\"type\":\"globalParam\"}", "token", "t");
        assertEquals(Map.of("a", "b"), tAnswer.get("espmdc:global:param2:showtest"));
        assertEquals("101", code(call("showCache", "{}", "token", "t")));
    }
}
