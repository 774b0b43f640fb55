/*
 * Checks each read operation against data stored once before all tests. Setup deletes rows left by
 * earlier runs, records a start time one minute back, stores three APIs, evicts a product-mapping
 * cache entry and registers a product that serves t5api.a. The get helper asserts a 000 code and
 * pulls one key out of the response data. cache() reaches the MdcCacheService bean so a test can
 * inspect what a read left cached. One test stores version 1.1 of t5api.b, so the list test checks
 * for version 1.0 with contains instead of equality.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.metadatacache.services.MdcCacheService;
import com.drarenor.metadatacache.util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The API metadata operations; apis t5api.*, uc.t5api, tenant t5ten, product T5PRD. */
class ApiMetadataOperationsTest extends MdcTestBase {

    /**
     * Token and userId header pairs sent with every call made through update and get.
     */
    private static final String[] HEADERS = {"token", "token-u1", "userId", "u1"};
    /**
     * One minute before setup ran, so versions stored in setup have build times after it.
     */
    private static String tStart;

    /**
     * Like the jobs test helper but with provider t5prov and no tenant, so pExtra supplies
     * tenant_id and parent_api_name where needed.
     */
    private static String api(String pName, String pVersion, String pExtra) {
        return """
                {"api_name":"%s","type":"sync","category":"c","provider":"t5prov"%s,
                 "description":{"zh_TW":"d","zh_CN":"d","en":"d"},"remark":{"zh_TW":"r","zh_CN":"r","en":"r"},
                 "api_version_info":[{"api_version":"%s","approved_status":1,"idempotency":true,"data_metadata":{"k":"%s"}}]}""".formatted(pName, pExtra, pVersion, pVersion);
    }

    private static void update(String... pApis) throws Exception {
        assertEquals("000", code(call("StdApiMetadataUpdate", "{\"api_data\":[" + String.join(",", pApis) + "]}", HEADERS)));
    }

    /**
     * Unchecked cast: T is whatever the caller assigns the value to, so a wrong type fails only
     * where the caller uses it; the whole answer is the assertion message.
     */
    @SuppressWarnings("unchecked")
    private static <T> T get(String pOperation, String pBody, String pKey) throws Exception {
        Map<String, Object> tAnswer = call(pOperation, pBody, HEADERS);
        assertEquals("000", code(tAnswer), tAnswer.toString());
        return (T) ((Map<String, Object>) data(tAnswer)).get(pKey);
    }

    private static MdcCacheService cache() {
        return context.getBean(MdcCacheService.class);
    }

    @BeforeAll
    static void store() throws Exception {
        // Metadata and version rows are deleted through joins before the api rows they point to,
        // clearing earlier runs so the size and list assertions see only this setup.
        jdbc.update("delete m, v from api_metadata m join api_version v on m.api_version_id = v.id join api a on v.api_id = a.id where a.name like 't5api.%' or a.name = 'uc.t5api'");
        jdbc.update("delete from api where name like 't5api.%' or name = 'uc.t5api'");
        tStart = DateUtil.formatToSecond(new Date(System.currentTimeMillis() - 60000));
        update(api("t5api.a", "1.0", ""), api("t5api.b", "1.0", ",\"tenant_id\":\"t5ten\",\"parent_api_name\":\"t5api.a\""), api("uc.t5api", "1.0", ",\"tenant_id\":\"t5ten\""));
        // Drops any cached product mapping for t5api.a before the product is registered, so the
        // provider read below sees the new product.
        cache().remove("espmdc:product:mapping:agile:t5api.a");
        // productInfoAdd is authorised with an app token header instead of HEADERS.
        assertEquals("000", code(call("productInfoAdd", "{\"product\":[{\"name\":\"T5PRD\",\"uid\":\"t5uid\",\"version\":\"1\",\"ip\":\"h\",\"id\":\"a5\",\"services\":[{\"name\":\"t5api.a\",\"version\":\"1.0\"}]}]}",
                "digi-middleware-auth-app", appToken("app"))));
    }

    @Test
    void apiListGivesTheTenantsOrSharedApisWithTheirVersions() throws Exception {
        // With tenant t5ten and the name t5api, t5api.b is the one API listed, though uc.t5api
        // also belongs to t5ten; without a tenant the list holds t5api.a alone.
        List<Map<String, Object>> tApis = get("apiListGet", "{\"api_name\":\"t5api\",\"tenant_id\":\"t5ten\"}", "api_data");
        assertEquals(1, tApis.size());
        assertEquals("t5api.b", tApis.get(0).get("api_name"));
        assertTrue(((List<?>) tApis.get(0).get("api_version_info")).contains(Map.of("api_version", "1.0", "approved_status", 1L, "idempotency", true)), tApis.toString());
        assertEquals(List.of("t5api.a"), ((List<Map<String, Object>>) get("apiListGet", "{\"api_name\":\"t5api\"}", "api_data")).stream().map(x -> x.get("api_name")).collect(Collectors.toList()));
        // A numeric api_name is rejected with 101.
        assertEquals("101", code(call("apiListGet", "{\"api_name\":5}", HEADERS)));
    }

    @Test
    void apiMetadataIsReadThroughTheCacheKeyThatStoringEvicts() throws Exception {
        String tB = "{\"api_name\":\"t5api.b\",\"tenant_id\":\"t5ten\"}";
        Map<String, Object> tData = data(call("apiMetadataGet", tB));
        assertEquals(Map.of("k", "1.0"), tData.get("data_metadata"));
        assertEquals("t5ten", tData.get("tenant_id"));
        // The first read filled the key espmdc:api:metadata:<tenant>:<api>; the next read after
        // storing 1.1 returns 1.1 instead of the cached 1.0, so storing must evict that key.
        assertEquals(Map.of("k", "1.0"), ((Map<?, ?>) cache().get("espmdc:api:metadata:t5ten:t5api.b")).get("data_metadata"));
        update(api("t5api.b", "1.1", ",\"tenant_id\":\"t5ten\""));
        assertEquals("1.1", ((Map<?, ?>) data(call("apiMetadataGet", tB))).get("api_version"));
        tData = data(call("apiMetadataGet", "{\"api_name\":\"t5api.a\",\"api_version\":\"1.0\"}"));
        assertEquals(List.of("1.0", true, "http://127.0.0.1:18080/CROSS/RESTful"), List.of(tData.get("api_version"), tData.get("idempotency"), tData.get("url")));
        assertEquals("201", code(call("apiMetadataGet", "{\"api_name\":\"t5api.none\"}")));
        // 203 here for an unknown version, where apiMetadataGetByApi answers 202.
        assertEquals("203", code(call("apiMetadataGet", "{\"api_name\":\"t5api.a\",\"api_version\":\"9.9\"}")));
        assertEquals("101", code(call("apiMetadataGet", "{\"api_version\":\"1.0\"}")));
    }

    @Test
    void apiInfoGivesTheVersionsBuiltSinceATimeOfOneProvider() throws Exception {
        // Filters by build time after tStart and by provider; anyMatch allows other t5prov rows to
        // be present as well.
        List<Map<String, Object>> tInfos = get("apiInfoGet", "{\"build_time\":\"" + tStart + "\",\"provider\":\"t5prov\"}", "api_info");
        assertTrue(tInfos.stream().anyMatch(x -> "t5api.a".equals(x.get("api_name")) && "1.0".equals(x.get("api_version")) && "c".equals(x.get("category"))), tInfos.toString());
        // A far-future build_time gives an empty list, and a build_time that is not a date gives
        // 101.
        assertEquals(List.of(), get("apiInfoGet", "{\"build_time\":\"2999-01-01 00:00:00\"}", "api_info"));
        assertEquals("101", code(call("apiInfoGet", "{\"build_time\":\"yesterday\"}", HEADERS)));
    }

    @Test
    void apiProviderGivesTheProductsOfTheServices() throws Exception {
        // The unknown t5api.none adds no row, leaving one provider row with prod_type agile.
        List<Map<String, Object>> tProviders = get("apiProviderGet", "{\"service_name\":[\"t5api.a\",\"t5api.none\"]}", "provider");
        assertEquals(List.of(List.of("t5api.a", "1.0", "T5PRD", "t5uid", "agile")), tProviders.stream()
                .map(x -> List.of(x.get("service_name"), x.get("provider_api_version"), x.get("prod_name"), x.get("product_uid"), x.get("prod_type"))).collect(Collectors.toList()));
        // prod_name narrows the rows: T5PRD keeps the one row and an unknown product leaves none;
        // an empty service_name list gives 101.
        assertEquals(1, ((List<?>) get("apiProviderGet", "{\"service_name\":[\"t5api.a\"],\"prod_name\":\"T5PRD\"}", "provider")).size());
        assertEquals(List.of(), get("apiProviderGet", "{\"service_name\":[\"t5api.a\"],\"prod_name\":\"T5OTHER\"}", "provider"));
        assertEquals("101", code(call("apiProviderGet", "{\"service_name\":[]}", HEADERS)));
    }

    @Test
    void ucTenantListHoldsTheTenantsWithUcApis() throws Exception {
        // t5ten is listed because uc.t5api is stored for it; a JSON array body instead of an
        // object gives 101.
        assertTrue(((List<?>) get("ucTenantListGet", "{}", "tenant_list")).contains("t5ten"));
        assertEquals("101", code(call("ucTenantListGet", "[]", HEADERS)));
    }

    @Test
    void tenantApiProductsAreThoseOfTheApiOrItsParent() throws Exception {
        // HashMap because Map.of refuses null values, and the answer carries gatewayId as null.
        Map<String, Object> tProduct = new HashMap<>(Map.of("name", "T5PRD", "uid", "t5uid", "version", "1", "ip", "h", "id", "a5"));
        tProduct.put("gatewayId", null);
        String tBody = "{\"tenantId\":\"t5ten\",\"apiNames\":[\"t5api.a\",\"t5api.b\",\"t5api.none\"]}";
        // t5api.b has no product of its own and gets a's product through its parent; the unknown
        // API maps to an empty list.
        Map<String, Object> tExpected = Map.of("t5api.a", List.of(tProduct), "t5api.b", List.of(tProduct), "t5api.none", List.of());
        assertEquals(tExpected, get("batchGetTenantApiProduct", tBody, "serviceProductMap"));
        // Repeats the request to check that the second answer equals the first.
        assertEquals(tExpected, get("batchGetTenantApiProduct", tBody, "serviceProductMap"));
        assertEquals("101", code(call("batchGetTenantApiProduct", "{\"tenantId\":\"t5ten\"}", HEADERS)));
    }

    @Test
    void apiRelationGivesTheRelationsOfAParentOrASub() throws Exception {
        List<Map<String, Object>> tRelation = List.of(Map.of("parent_api_name", "t5api.a", "sub_api_name", "t5api.b", "sub_tenant_id", "t5ten"));
        // The relation is found from either end, by parent a or by sub b; without tenant_id none
        // is found, an unknown API gives 201 and a missing api_name gives 101.
        assertEquals(tRelation, get("ApiRelationGet", "{\"api_name\":\"t5api.a\",\"tenant_id\":\"t5ten\"}", "api_relation"));
        assertEquals(tRelation, get("ApiRelationGet", "{\"api_name\":\"t5api.b\",\"tenant_id\":\"t5ten\"}", "api_relation"));
        assertEquals(List.of(), get("ApiRelationGet", "{\"api_name\":\"t5api.a\"}", "api_relation"));
        assertEquals("201", code(call("ApiRelationGet", "{\"api_name\":\"t5api.none\"}")));
        assertEquals("101", code(call("ApiRelationGet", "{\"tenant_id\":\"t5ten\"}")));
    }
}
