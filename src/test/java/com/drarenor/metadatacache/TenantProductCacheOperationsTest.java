/*
 * Seeds EOC mappings, api dispatch rows, an eai binding, a global parameter and a product once. It
 * then checks the answers and error codes of the tenant, product, global-parameter and app-version
 * operations. store calls cleanUp first, so rows left by an interrupted run cannot turn the
 * inserts into duplicates; cleanUp runs again after all tests. The last test reads through three
 * operations to fill their cache entries, then checks that showCache lists each entry and that
 * cleanCache removes it.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tenant, product and cache operations; data of tenants/products prefixed t6/T6. */
class TenantProductCacheOperationsTest extends MdcTestBase {

    /**
     * Pairs of header name and value, passed to call as varargs.
     */
    private static final String[] HEADERS = {"token", "token-u1", "locale", "en_US"};

    @BeforeAll
    static void store() {
        cleanUp();
        // Tenant t1's company mapping of T6DSP feeds the dispatch test; t6om's enterprise_id
        // mapping supplies its om tenant id OM6.
        jdbc.update("insert into eoc_intg_mapping (tenant_id, product_name, product_uid, eoc_level, eoc_id, intg_id) values"
                + " ('t1','T6DSP','t6u1','company_id','t6c1','t6i1'), ('t6om','T6OM','t6u2','enterprise_id','t6e1','OM6')");
        jdbc.update("insert into product_api_dispatch_info (product_name, api_name, eoc_level, field_name) values"
                + " ('T6PAD','t6.api.a','company_id','company_no'), ('T6PAD','t6.api.b','site_id','site_no')");
        jdbc.update("insert into eai_tenant_mapping (tenant_id, eai_uid) values ('t6eai','t6eaiuid')");
        jdbc.update("insert into global_param (name, value, description) values ('t6param','v6','d6')");
        // The product with app_id t6appid lets appSupportVersionGet answer product_name T6APP.
        jdbc.update("insert into product (name, uid, app_id) values ('T6APP','t6u3','t6appid')");
    }

    @AfterAll
    static void cleanUp() {
        jdbc.update("delete from eoc_intg_mapping where product_name in ('T6DSP','T6OM')");
        jdbc.update("delete from product_api_dispatch_info where product_name = 'T6PAD'");
        jdbc.update("delete from eai_tenant_mapping where tenant_id = 't6eai'");
        jdbc.update("delete from global_param where name = 't6param'");
        jdbc.update("delete from product where app_id = 't6appid'");
        // The t6app rows come from appSupportVersionAdd rather than store, so they are removed
        // here as well.
        jdbc.update("delete from app_support_version where tenant_id = 't6app'");
    }

    @Test
    void tenantProductInfoGivesWhatTheProductMayDispatch() throws Exception {
        Map<String, Object> tAnswer = call("tenantProductListDispatchInfoGet", "{\"tenant_id\":\"t1\",\"prod_name\":\"T6DSP\"}", HEADERS);
        assertEquals("000", code(tAnswer));
        Map<String, Object> tData = data(tAnswer);
        // Each dispatch entry holds the uid, EOC level, eoc_id and intg_id of one of the tenant's
        // mappings for the product.
        assertEquals(List.of(Map.of("uid", "t6u1", "eoc_level", "company_id", "eoc_id", "t6c1", "intg_id", "t6i1")), tData.get("dispatch"));
        // Without prod_name the call answers 101.
        assertEquals("101", code(call("tenantProductListDispatchInfoGet", "{\"tenant_id\":\"t1\"}", HEADERS)));
    }

    @Test
    void productApiDispatchInfoListsTheProductsApis() throws Exception {
        Map<String, Object> tAnswer = call("tenantProductApiDispatchInfoGet", "{\"prod_name\":\"T6PAD\"}");
        assertEquals("000", code(tAnswer));
        List<Object> tApis = (List<Object>) ((Map<String, Object>) data(tAnswer)).get("api_list");
        // Both T6PAD rows are listed; only membership is checked, not order.
        assertEquals(2, tApis.size());
        assertTrue(tApis.contains(Map.of("api_name", "t6.api.a", "eoc_level", "company_id", "field_name", "company_no")));
        assertEquals("101", code(call("tenantProductApiDispatchInfoGet", "{}")));
    }

    @Test
    void tenantEaiInfoGivesTheEaiUidOrBlank() throws Exception {
        Map<String, Object> tAnswer = call("tenantEaiInfoGet", "{\"tenant_id\":\"t6eai\"}");
        assertEquals("000", code(tAnswer));
        assertEquals(Map.of("tenant_id", "t6eai", "eai_uid", "t6eaiuid"), data(tAnswer));
        // A tenant without a binding still answers 000 data with eai_uid "".
        assertEquals("", ((Map<String, Object>) data(call("tenantEaiInfoGet", "{\"tenant_id\":\"t6none\"}"))).get("eai_uid"));
        // A numeric tenant_id answers 101, so the field's type is checked and not only its
        // presence.
        assertEquals("101", code(call("tenantEaiInfoGet", "{\"tenant_id\":1}")));
    }

    @Test
    void omTenantIdIsTheEnterpriseMappingsIntgId() throws Exception {
        Map<String, Object> tAnswer = call("omTenantIdGet", "{\"tenant_id\":\"t6om\"}");
        assertEquals("000", code(tAnswer));
        assertEquals(Map.of("tenant_id", "t6om", "om_tenant_id", "OM6"), data(tAnswer));
        // A tenant without an enterprise mapping answers 206.
        assertEquals("206", code(call("omTenantIdGet", "{\"tenant_id\":\"t6none\"}")));
        assertEquals("101", code(call("omTenantIdGet", "{}")));
    }

    @Test
    void globalParamsAreReadByName() throws Exception {
        Map<String, Object> tAnswer = call("globalParamsGet", "{\"name\":\"t6param\"}", HEADERS);
        assertEquals("000", code(tAnswer));
        assertEquals(List.of(Map.of("name", "t6param", "value", "v6", "description", "d6")), data(tAnswer));
        // A numeric name answers 101.
        assertEquals("101", code(call("globalParamsGet", "{\"name\":6}", HEADERS)));
    }

    @Test
    void appSupportVersionIsAddedThenUpdated() throws Exception {
        // Before any add the tenant has no version and the call answers 207.
        assertEquals("207", code(call("appSupportVersionGet", "{\"tenant_id\":\"t6app\"}", HEADERS)));
        assertEquals("000", code(call("appSupportVersionAdd", "{\"tenant_id\":\"t6app\",\"appid\":\"t6appid\",\"version\":\"1.0\"}", HEADERS)));
        // A second add for the same tenant and appid replaces the version: the get returns a
        // single row with 2.0.
        assertEquals("000", code(call("appSupportVersionAdd", "{\"tenant_id\":\"t6app\",\"appid\":\"t6appid\",\"version\":\"2.0\"}", HEADERS)));
        Map<String, Object> tAnswer = call("appSupportVersionGet", "{\"tenant_id\":\"t6app\"}", HEADERS);
        assertEquals("000", code(tAnswer));
        assertEquals(List.of(Map.of("appid", "t6appid", "product_name", "T6APP", "version", "2.0")), ((Map<String, Object>) data(tAnswer)).get("app_ver"));
        // An add without version answers 101.
        assertEquals("101", code(call("appSupportVersionAdd", "{\"tenant_id\":\"t6app\",\"appid\":\"t6appid\"}", HEADERS)));
    }

    @Test
    void cleanCacheRemovesWhatShowCacheShows() throws Exception {
        // These reads fill the cache entries listed in tKeys; their answers are not checked.
        call("omTenantIdGet", "{\"tenant_id\":\"t6om\"}");
        call("globalParamsGet", "{\"name\":\"t6param\"}", HEADERS);
        call("tenantProductListDispatchInfoGet", "{\"tenant_id\":\"t1\",\"prod_name\":\"T6DSP\"}", HEADERS);
        // Maps each showCache type to the key expected under it; Map.of has no fixed iteration
        // order, but each type is checked on its own.
        Map<String, String> tKeys = Map.of("omTenant", "espmdc:om:tenant2:t6om", "globalParam", "espmdc:global:param2:t6param", "dispatch", "espmdc:product:dispatch2:t1");
        for (Map.Entry<String, String> tType : tKeys.entrySet()) {
            String tBody = "{\"type\":\"" + tType.getKey() + "\"}";
            // The type is passed as the assertion message, so a failure names the type.
            assertTrue(call("showCache", tBody, HEADERS).containsKey(tType.getValue()), tType.getKey());
            assertEquals("000", code(call("cleanCache", tBody, HEADERS)));
            assertFalse(call("showCache", tBody, HEADERS).containsKey(tType.getValue()), tType.getKey());
        }
        // cleanCache without a type answers 101.
        assertEquals("101", code(call("cleanCache", "{}", HEADERS)));
    }
}
