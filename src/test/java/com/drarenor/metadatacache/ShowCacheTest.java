/*
 * Checks showCache against entries written straight into the cache. A type alone returns every key
 * of that type with its value. Type apiMetadata needs a name and returns only the exact key, so
 * h3show:exact2 is left out. A missing type, or apiMetadata without a name, answers 101, and an
 * unknown type answers an empty map.
 */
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
        context.getBean(com.drarenor.metadatacache.services.MdcCacheService.class).setSync("h3show:exact", 1);
        context.getBean(com.drarenor.metadatacache.services.MdcCacheService.class).setSync("h3show:exact2", 2);
        assertEquals(Map.of("h3show:exact", 1), call("showCache", "{\"type\":\"apiMetadata\",\"name\":\"h3show:exact\"}", "token", "t"));
        assertEquals("101", code(call("showCache", "{\"type\":\"apiMetadata\"}", "token", "t")));
        assertEquals(Map.of(), call("showCache", "{\"type\":\"other\"}", "token", "t"));
    }
}
