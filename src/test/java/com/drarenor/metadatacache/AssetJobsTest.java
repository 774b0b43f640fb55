/*
 * Registers one business data model asset twice with the same source, product, type and code, then
 * checks that the second registration replaced the first. It also checks that assetListGet finds
 * the asset by owner, by code, by content text and by comment. The queries show that code and
 * content match regardless of case (t4dm01, T4_QTY) and that the comment matches on a fragment
 * ("t4 order"). Each query must return exactly one asset, carrying its latest name and its stored
 * tables.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class AssetJobsTest extends StandInJobsBase {

    @Test
    void registersAssetsThatTheListFinds() throws Exception {
        // The name slot is %s so the loop can register the same asset under two names.
        String tBody = "{\"property_source\":\"bm\",\"owner_product\":\"t4asset\",\"property_type\":\"BusinessDataModel\",\"data\":[{\"code\":\"t4DM01\",\"name\":\"%s\","
                + "\"property_comment\":\"t4 order model\",\"property_content\":{\"tables\":[{\"name\":\"t4_orders\",\"fields\":[{\"name\":\"t4_qty\"}]}],\"links\":[]}}]}";
        for (String tName : List.of("Orders", "Orders v2")) {
            assertEquals("000", code(call("assetRegister", String.format(tBody, tName), "userId", "u1")));
        }
        // the same source, product, type and code replace the asset
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM asset_property WHERE owner_product = 't4asset'", Integer.class));
        assertEquals("Orders v2", jdbc.queryForObject("SELECT name FROM asset_data_model WHERE code = 't4DM01'", String.class));
        for (String tQuery : List.of("\"owner_product\":\"t4asset\"", "\"code\":\"t4dm01\"", "\"property_content\":\"T4_QTY\",\"property_type\":\"BusinessDataModel\"",
                "\"property_comment\":\"t4 order\",\"size\":5")) {
            JsonNode tFound = json(call("assetListGet", "{" + tQuery + "}"));
            assertEquals("000", tFound.path("execution").path("code").asText());
            assertEquals(1, tFound.path("data").path("count").asInt(), tQuery);
            JsonNode tAsset = tFound.path("data").path("data").path(0);
            assertEquals(List.of("t4DM01", "Orders v2"), texts(tAsset, "code", "name"));
            assertEquals("t4_orders", tAsset.path("content").path("tables").path(0).path("name").asText());
        }
        // Changing property_type to Table makes the registration fail with 101.
        assertEquals("101", code(call("assetRegister", String.format(tBody, "x").replace("BusinessDataModel", "Table"))));
    }
}
