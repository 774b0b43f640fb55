/*
 * Builds the shared setup for the job tests: it seeds products with services through
 * productInfoAdd, binds them to tenants by SQL, and inserts EOC mappings. It also turns answers
 * into Jackson trees and picks array elements by their field texts.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Helpers of the tests of the jobs that call the platform services' stand-in and Elasticsearch. */
abstract class StandInJobsBase extends MdcTestBase {

    /**
     * Token for app id "app", the one productInfoAdd accepts together with the app name used
     * below.
     */
    static final String APP_TOKEN = appToken("app");

    /**
     * valueToTree turns the answer map into a tree, on which path() gives a missing node rather
     * than null for an absent field.
     */
    static JsonNode json(Map<String, Object> pAnswer) {
        return new ObjectMapper().valueToTree(pAnswer);
    }

    /** The first element of pArray whose fields have the given texts (name, value, name, value, ...). */
    static JsonNode find(JsonNode pArray, String... pFieldValues) {
        // asText(null) makes an absent field null, which never equals the wanted text, so items
        // lacking a field never match; an odd number of pFieldValues throws
        // ArrayIndexOutOfBoundsException.
        for (JsonNode tItem : pArray) {
            boolean tMatch = true;
            for (int i = 0; i < pFieldValues.length; i += 2) {
                tMatch &= pFieldValues[i + 1].equals(tItem.path(pFieldValues[i]).asText(null));
            }
            if (tMatch) {
                return tItem;
            }
        }
        // Fails the test and shows the wanted pairs and the whole array.
        throw new AssertionError(String.join(",", pFieldValues) + " not in " + pArray);
    }

    /**
     * Gives each field's text in the given order, with null for an absent field, so tests can
     * compare it to List.of(...).
     */
    static List<String> texts(JsonNode pNode, String... pFields) {
        List<String> tTexts = new ArrayList<>();
        for (String tField : pFields) {
            tTexts.add(pNode.path(tField).asText(null));
        }
        return tTexts;
    }

    /** Stores a product with services through /ProductInfo/Add and binds it to a tenant. */
    static void addProduct(String pTenant, String pEaiUid, String pGateway, String pName, String pUid, String... pServices) throws Exception {
        // Each service becomes an object with only a name; names are inserted unescaped, so they
        // must not contain quotes.
        List<String> tServices = new ArrayList<>();
        for (String tService : pServices) {
            tServices.add("{\"name\":\"" + tService + "\"}");
        }
        // gateway_id is sent only when pGateway is non-null; version, ip and id are fixed. For
        // example, ("t1","t4eai1",null,"T4P","t4u9","t4.multi.get") sends product T4P, uid t4u9,
        // id "t4u9-id", with one service t4.multi.get and no gateway_id.
        String tBody = "{\"eai_uid\":\"" + pEaiUid + "\"," + (pGateway == null ? "" : "\"gateway_id\":\"" + pGateway + "\",") + "\"product\":[{\"name\":\""
                + pName + "\",\"uid\":\"" + pUid + "\",\"version\":\"10.1\",\"ip\":\"127.0.0.1\",\"id\":\"" + pUid + "-id\",\"services\":[" + String.join(",", tServices) + "]}]}";
        assertEquals("000", code(call("productInfoAdd", tBody, "digi-middleware-auth-app", APP_TOKEN)));
        // The add body names no tenant, so the tenant is set by SQL after the add succeeds.
        jdbc.update("UPDATE product SET tenant_id = ? WHERE uid = ?", pTenant, pUid);
    }

    /**
     * Inserts one eoc_intg_mapping row stamped with NOW(); pCloudType may be null, which leaves
     * cloud_mapping_type unset.
     */
    static void mapping(String pTenant, String pProduct, String pUid, String pLevel, String pCloudType, String pEocId, String pIntgId) {
        jdbc.update("INSERT INTO eoc_intg_mapping (tenant_id, product_name, product_uid, eoc_level, cloud_mapping_type, eoc_id, intg_id, build_time) VALUES (?, ?, ?, ?, ?, ?, ?, NOW())",
                pTenant, pProduct, pUid, pLevel, pCloudType, pEocId, pIntgId);
    }
}
