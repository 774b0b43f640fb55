/*
 * Seeds tenants t1 and t2 once with products, eai bindings, EOC mappings, api dispatch info and
 * api metadata. It then checks what tenantProductListGet, getServiceBaseInfo and
 * defaultEocMappingGet answer from that data. Queries by api name are asked twice: the first
 * answer comes from the database, the next from the cache. Seeding uses NOT EXISTS guards, or
 * deletes before inserting, so the rows stay single when the database already holds them.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drarenor.metadatacache.services.MdcCacheService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TenantProductJobsTest extends StandInJobsBase {

    @BeforeAll
    static void storeProducts() throws Exception {
        // t4u1 has gateway t4gw and two services; t4u9, in the same eai without a gateway, also
        // serves t4.multi.get, so two t1 products provide that api.
        addProduct("t1", "t4eai1", "t4gw", "E10", "t4u1", "t4.item.get", "t4.multi.get");
        addProduct("t1", "t4eai1", null, "T4P", "t4u9", "t4.multi.get");
        // t2's products carry no services.
        addProduct("t2", "t4eai2", null, "E10", "t4u2");
        addProduct("t2", "t4eai2", null, "T4Q", "t4u3");
        for (String[] tBinding : new String[][] {{"t1", "t4eai1"}, {"t2", "t4eai2"}}) {
            // The INSERT ... SELECT FROM DUAL WHERE NOT EXISTS adds a binding only when the eai
            // uid has none, so reruns keep one row per eai.
            jdbc.update("INSERT INTO eai_tenant_mapping (tenant_id, eai_uid, build_time) SELECT ?, ?, NOW() FROM DUAL WHERE NOT EXISTS "
                    + "(SELECT 1 FROM eai_tenant_mapping WHERE eai_uid = ?)", tBinding[0], tBinding[1], tBinding[1]);
        }
        // Deleting first keeps exactly one mapping for each of these uids.
        jdbc.update("DELETE FROM eoc_intg_mapping WHERE product_uid IN ('t4u2', 't4u3')");
        // t4u2 gets a company mapping without a cloud type and t4u3 a cloud_mapping_id one; only
        // t4u3 then reports operation_manage_enable true for t2.
        mapping("t2", "E10", "t4u2", "company_id", null, "C21", "C21");
        mapping("t2", "T4Q", "t4u3", "cloud_mapping_id", "site_id", "F21", "F21");
        // Company-level dispatch info for t4.item.get, inserted only once.
        jdbc.update("INSERT INTO product_api_dispatch_info (product_name, api_name, eoc_level, field_name) SELECT 'E10', 't4.item.get', 'company_id', 'company_no' "
                + "FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM product_api_dispatch_info WHERE api_name = 't4.item.get')");
        // Gives t4.item.get version 1.0 with idempotency true, which the tests read back as
        // api_version and idempotency.
        assertEquals("000", code(call("StdApiMetadataUpdate", "{\"api_data\":[{\"api_name\":\"t4.item.get\",\"type\":\"sync\",\"category\":\"basic\",\"provider\":\"E10\","
                + "\"description\":{\"zh_TW\":\"\",\"zh_CN\":\"\",\"en\":\"t4\"},\"remark\":{\"zh_TW\":\"\",\"zh_CN\":\"\",\"en\":\"\"},"
                + "\"api_version_info\":[{\"api_version\":\"1.0\",\"approved_status\":1,\"idempotency\":true,\"data_metadata\":{}}]}]}", "userId", "u1")));
        // Maps company C02 and its site F02 (parent C02) for t4u1, which supplies the EOC tree and
        // the site dispatch that getServiceBaseInfo returns.
        assertEquals("000", code(call("eocIntgMapUpdate", "{\"tenant_id\":\"t1\",\"action\":\"update\",\"mapping_info\":["
                + "{\"eoc_id\":\"C02\",\"intg_id\":\"C02\",\"level\":\"company_id\",\"prod_name\":\"E10\",\"uid\":\"t4u1\"},"
                + "{\"eoc_id\":\"F02\",\"intg_id\":\"F02\",\"level\":\"site_id\",\"prod_name\":\"E10\",\"uid\":\"t4u1\",\"parent_eoc_id\":\"C02\",\"parent_level\":\"company_id\"}]}",
                "token", "token-u1")));
    }

    @Test
    void listsTheTenantsProductsAndTheProductsOfAnApi() throws Exception {
        JsonNode tGateways = json(call("tenantProductListGet", "{\"tenant_id\":\"t1\"}")).path("data").path("gateway");
        JsonNode tE10 = find(find(tGateways, "gateway_id", "t4gw", "eai_uid", "t4eai1").path("product"), "uid", "t4u1");
        assertEquals(List.of("E10", "true"), texts(tE10, "name", "operation_manage_enable"));
        // The product added without a gateway is found under gateway_id text "null"; it has no
        // mapping, so operation_manage_enable is false.
        assertEquals("false", find(find(tGateways, "gateway_id", "null").path("product"), "uid", "t4u9").path("operation_manage_enable").asText());
        // a v2 tenant counts only cloud mappings
        JsonNode tV2 = find(json(call("tenantProductListGet", "{\"tenant_id\":\"t2\"}")).path("data").path("gateway"), "eai_uid", "t4eai2").path("product");
        assertEquals("false", find(tV2, "uid", "t4u2").path("operation_manage_enable").asText());
        assertEquals("true", find(tV2, "uid", "t4u3").path("operation_manage_enable").asText());
        // by api: first from the database, then from the cache; a service without a version gets the api's latest
        for (int i = 0; i < 2; i++) {
            JsonNode tByApi = json(call("tenantProductListGet", "{\"tenant_id\":\"t1\",\"api_name\":\"t4.item.get\"}"));
            assertEquals("000", tByApi.path("execution").path("code").asText());
            JsonNode tProduct = find(tByApi.path("data").path("gateway"), "gateway_id", "t4gw").path("product").path(0);
            assertEquals(List.of("E10", "t4u1", "1.0"), texts(tProduct, "name", "uid", "api_version"));
        }
        // An api no product provides still answers 000, with an empty gateway array.
        JsonNode tNone = json(call("tenantProductListGet", "{\"tenant_id\":\"t1\",\"api_name\":\"t4.none.get\"}"));
        assertEquals("000", tNone.path("execution").path("code").asText());
        assertEquals(0, tNone.path("data").path("gateway").size());
    }

    @Test
    void servesTheBaseInfoOfAServiceWithDispatchAndIdempotency() throws Exception {
        // needDispatch and needIdempotency request the dispatch list and the api's idempotency
        // flag.
        JsonNode tAnswer = json(call("getServiceBaseInfo", "{\"apiName\":\"t4.item.get\",\"tenantId\":\"t1\",\"needDispatch\":true,\"needIdempotency\":true}"));
        assertEquals("000", tAnswer.path("execution").path("code").asText());
        JsonNode tData = tAnswer.path("data");
        assertEquals(List.of("t4.item.get", "true"), texts(tData.path("api"), "name", "idempotency"));
        assertEquals(List.of("E10", "t4u1", "standard"), texts(tData.path("prod"), "name", "uid", "productType"));
        // t1 answers tenantVersion v1, unlike t2, which the list test treats as a v2 tenant.
        assertEquals("v1", tData.path("tenantVersion").asText());
        JsonNode tCompany = find(tData.path("eoc").path("org_type_company"), "eoc_company_id", "C02");
        assertEquals("F02", tCompany.path("org_type_site").path(0).path("eoc_site_id").asText());
        // find throws when no entry has all four values, so this call alone asserts the site-level
        // F02 dispatch.
        find(tData.path("dispatch"), "uid", "t4u1", "eoc_level", "site_id", "eoc_id", "F02", "intg_id", "F02");
        // two products of the tenant provide the api and the knowledge graph names none of them
        assertEquals("P.MDC.500.0320", json(call("getServiceBaseInfo", "{\"apiName\":\"t4.multi.get\",\"tenantId\":\"t1\"}")).path("errorCode").asText());
        // the tenant's configured product (T9K) before the system's (E10)
        addProduct("t1", "t9eai12", null, "T9K", "t9u12a", "t9.pair.get");
        addProduct("t1", "t9eai12", null, "E10", "t9u12b", "t9.pair.get");
        assertEquals("T9K", json(call("getServiceBaseInfo", "{\"apiName\":\"t9.pair.get\",\"tenantId\":\"t1\"}")).path("data").path("prod").path("name").asText());
    }

    /**
     * Reads the name and api_version of the first product of the first gateway; both are null when
     * nothing is found.
     */
    private static List<String> productOfApi(String pTenant, String pApi) throws Exception {
        return texts(json(call("tenantProductListGet", "{\"tenant_id\":\"" + pTenant + "\",\"api_name\":\"" + pApi + "\"}")).path("data").path("gateway").path(0).path("product").path(0), "name", "api_version");
    }

    @Test
    void answersTheTenantsStandardProductBeforeCachedAgileOnesAndEachTenantsUcVersion() throws Exception {
        MdcCacheService tCache = context.getBean(MdcCacheService.class);
        // Clearing both cache entries makes the first lookups read this run's database rows.
        tCache.remove("espmdc:product:mapping:t1");
        tCache.remove("espmdc:product:mapping:agile:t9.std.get");
        // T9A is added without eai_uid and never bound to a tenant, unlike T9S, which addProduct
        // binds to t1.
        assertEquals("000", code(call("productInfoAdd", "{\"product\":[{\"name\":\"T9A\",\"uid\":\"t9u6a\",\"version\":\"1\",\"ip\":\"h\",\"id\":\"a\","
                + "\"services\":[{\"name\":\"t9.std.get\"},{\"name\":\"uc.t9.get\"}]}]}", "digi-middleware-auth-app", APP_TOKEN)));
        addProduct("t1", "t9eai6", null, "T9S", "t9u6s", "t9.std.get");
        // t2 has only the agile product, which it caches for all tenants
        assertEquals("T9A", productOfApi("t2", "t9.std.get").get(0));
        // t1 gets its bound T9S even though T9A's entry is already cached by the t2 lookup.
        assertEquals("T9S", productOfApi("t1", "t9.std.get").get(0));

        // Per-tenant metadata for uc.t9.get: version 1.0 for t1 and 2.0 for t2, sent without
        // headers.
        for (String[] tVersion : new String[][] {{"t1", "1.0"}, {"t2", "2.0"}}) {
            assertEquals("000", code(call("StdApiMetadataUpdate", "{\"api_data\":[{\"api_name\":\"uc.t9.get\",\"tenant_id\":\"" + tVersion[0] + "\",\"type\":\"sync\",\"category\":\"c\",\"provider\":\"p\","
                    + "\"description\":{\"zh_TW\":\"\",\"zh_CN\":\"\",\"en\":\"\"},\"remark\":{\"zh_TW\":\"\",\"zh_CN\":\"\",\"en\":\"\"},\"api_version_info\":[{\"api_version\":\"" + tVersion[1] + "\",\"approved_status\":1,\"idempotency\":true,\"data_metadata\":{}}]}]}")));
        }
        // from the database, then from the agile cache with each tenant's own latest version
        assertEquals(List.of("T9A", "1.0"), productOfApi("t1", "uc.t9.get"));
        // The repeated t1 lookup, served from the cache, must still give 1.0, and t2 must then get
        // 2.0 from the same cached product.
        assertEquals(List.of("T9A", "1.0"), productOfApi("t1", "uc.t9.get"));
        assertEquals(List.of("T9A", "2.0"), productOfApi("t2", "uc.t9.get"));
    }

    @Test
    void mapsTheEocOrganisationsToTheErpOnesWithTheSameIds() throws Exception {
        JsonNode tAnswer = json(call("defaultEocMappingGet", "{\"tenant_id\":\"t1\",\"prod_name\":\"E10\",\"uid\":\"t4u1\"}", "token", "token-u1"));
        assertEquals("000", tAnswer.path("execution").path("code").asText());
        JsonNode tMappings = tAnswer.path("mapping_info");
        // Each find asserts one entry: company C01 for uid t4u1, site F01 under C01, and region
        // A01 of type 1.
        find(tMappings, "level", "company_id", "eoc_id", "C01", "intg_id", "C01", "uid", "t4u1");
        find(tMappings, "level", "site_id", "eoc_id", "F01", "parent_eoc_id", "C01");
        find(tMappings, "level", "region_id", "eoc_id", "A01", "region_type", "1");
        // C02 is known to EOC only, C03 and F03 to the ERP only
        assertFalse(tMappings.findValuesAsText("eoc_id").stream().anyMatch(List.of("C02", "C03", "F03")::contains));
        // A body without uid answers 101.
        assertEquals("101", code(call("defaultEocMappingGet", "{\"tenant_id\":\"t1\",\"prod_name\":\"E10\"}", "token", "token-u1")));
    }
}
