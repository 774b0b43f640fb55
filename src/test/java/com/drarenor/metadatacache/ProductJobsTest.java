/*
 * Runs the product, tenant-list, EOC-mapping and app-version operations through call, then checks
 * each answer's code and the rows stored in the database via jdbc. Calls without APP and a valid
 * APP_TOKEN must answer 205, and incomplete bodies must answer 101. Stored services may appear
 * after the answer returns, so tests poll the database or cache up to 50 times, 100 ms apart,
 * before asserting. Tests that reuse fixed uids delete their rows or cache entries first, so a
 * rerun starts from the same state.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.drarenor.metadatacache.services.MdcCacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProductJobsTest extends MdcTestBase {

    /**
     * App name sent with APP_TOKEN in every authorised call; a missing name, or the name with
     * another token, answers 205 in the first test.
     */
    private static final String APP = "digi-middleware-auth-app";
    private static final String APP_TOKEN = appToken("app");

    /**
     * Counts the service rows joined to the product with uid pUid; gives 0 when no product has
     * that uid, because count over an empty join is zero.
     */
    private static int services(String pUid) {
        return jdbc.queryForObject("select count(*) from service s join product p on s.product_id = p.id where p.uid = ?", Integer.class, pUid);
    }

    @Test
    void addsProductServicesOnceWithAnAppToken() throws Exception {
        // The product has two services, so after two successful adds services("h3uid2") must still
        // be 2, which shows the second add does not duplicate them.
        String tBody = """
                {"eai_uid":"h3eai2","product":[{"name":"h3prd","uid":"h3uid2","version":"1","ip":"h","id":"a",
                 "services":[{"name":"s1"},{"name":"s2","version":"2"}]}]}""";
        // No app headers, a token made for id " ", and an unsigned token each answer 205 before
        // anything is stored.
        assertEquals("205", code(call("productInfoAdd", tBody)));
        assertEquals("205", code(call("productInfoAdd", tBody, APP, appToken(" "))));
        // an unsigned token
        assertEquals("205", code(call("productInfoAdd", tBody, APP, JWT.create().withClaim("id", "app").sign(Algorithm.none()))));
        assertEquals("000", code(call("productInfoAdd", tBody, APP, APP_TOKEN)));
        assertEquals("000", code(call("productInfoAdd", tBody, APP, APP_TOKEN)));
        assertEquals(2, services("h3uid2"));
        // An empty product array answers 215, and a product with only a name answers 101.
        assertEquals("215", code(call("productInfoAdd", "{\"product\":[]}", APP, APP_TOKEN)));
        assertEquals("101", code(call("productInfoAdd", "{\"product\":[{\"name\":\"h3prd\"}]}", APP, APP_TOKEN)));
    }

    @Test
    void bindsAListedProductToATenantThroughItsEocMapping() throws Exception {
        // Binds eai uid h3eai to tenant h3ten through the tenant array and lists one product,
        // under gateway g3, with one service.
        String tList = """
                {"eai_uid":"h3eai","gateway_id":"g3","tenant":["h3ten"],"product":[{"name":"ERP","uid":"h3uid","version":"1","ip":"h","id":"a",
                 "services":[{"name":"s1"}]}]}""";
        assertEquals("205", code(call("tenantProductListUpdate", tList)));
        // With a valid token, an empty product list answers 101.
        assertEquals("101", code(call("tenantProductListUpdate", "{\"eai_uid\":\"h3eai\",\"product\":[]}", APP, APP_TOKEN)));
        assertEquals("000", code(call("tenantProductListUpdate", tList, APP, APP_TOKEN)));
        assertEquals("h3ten", jdbc.queryForObject("select tenant_id from eai_tenant_mapping where eai_uid = 'h3eai'", String.class));
        // Waits at most 50 × 100 ms = 5 s for the service row, which may be stored after the
        // answer.
        for (int i = 0; i < 50 && services("h3uid") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, services("h3uid"));

        // Mapping company c3 to product uid h3uid also sets that product's tenant_id to h3ten
        // (checked below), which the bound-product list then relies on.
        String tMap = "{\"tenant_id\":\"h3ten\",\"action\":\"update\",\"mapping_info\":[{\"eoc_id\":\"c3\",\"intg_id\":\"i3\",\"level\":\"company\",\"prod_name\":\"ERP\",\"uid\":\"h3uid\"}]}";
        assertEquals("000", code(call("eocIntgMapUpdate", tMap, "token", "token-u1")));
        assertEquals("i3", jdbc.queryForObject("select intg_id from eoc_intg_mapping where tenant_id = 'h3ten' and eoc_id = 'c3'", String.class));
        assertEquals("h3ten", jdbc.queryForObject("select tenant_id from product where uid = 'h3uid'", String.class));
        // A delete action without mapping_info answers 101.
        assertEquals("101", code(call("eocIntgMapUpdate", "{\"tenant_id\":\"h3ten\",\"action\":\"delete\"}", "token", "token-u1")));

        // The expected product has type "ERP" and carries no services: the list answers only the
        // product's fields, grouped under its gateway g3.
        Map<String, Object> tProduct = Map.of("name", "ERP", "version", "1", "ip", "h", "id", "a", "uid", "h3uid", "type", "ERP");
        Map<String, Object> tExpected = Map.of("tenant_id", "h3ten", "gateway", List.of(Map.of("gateway_id", "g3", "product", List.of(tProduct))));
        assertEquals(tExpected, data(call("tenantBindProductListGet", "{\"tenant_id\":\"h3ten\"}")));
        assertEquals(tExpected, data(call("tenantProductTypeGet", "{\"tenant_id\":\"h3ten\",\"prod_type\":\"ERP\"}", "token", "token-u1")));
        // An unknown prod_type answers 301, and a body without tenant_id answers 101.
        assertEquals("301", code(call("tenantProductTypeGet", "{\"tenant_id\":\"h3ten\",\"prod_type\":\"XX\"}", "token", "token-u1")));
        assertEquals("101", code(call("tenantBindProductListGet", "{}")));
    }

    @Test
    void storesAndReplacesTheServicesOfEveryProductOfOneListUpdate() throws Exception {
        // Services are deleted before their products because the join needs the product rows to
        // find them.
        jdbc.update("delete s from service s join product p on s.product_id = p.id where p.eai_uid = 't9eai21'");
        jdbc.update("delete from product where eai_uid = 't9eai21'");
        // Filled with the product index and a second service name; each round stores products
        // t9u21..t9u25, each with t9.a plus that round's service.
        String tProduct = "{\"name\":\"T9P\",\"uid\":\"t9u2%d\",\"version\":\"1\",\"ip\":\"h\",\"id\":\"a\",\"services\":[{\"name\":\"t9.a\"},{\"name\":\"%s\"}]}";
        // The second round replaces t9.b with t9.c in all five products, so the check proves the
        // old service is gone from every product and not just from the first.
        for (String tService : new String[] {"t9.b", "t9.c"}) {
            List<String> tProducts = new ArrayList<>(), tExpected = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                tProducts.add(tProduct.formatted(i, tService));
                // Built in uid order, then service order, which matches "order by 1": "t9u21 t9.a"
                // < "t9u21 t9.b" < "t9u22 t9.a".
                tExpected.addAll(List.of("t9u2" + i + " t9.a", "t9u2" + i + " " + tService));
            }
            assertEquals("000", code(call("tenantProductListUpdate", "{\"eai_uid\":\"t9eai21\",\"tenant\":[],\"product\":[" + String.join(",", tProducts) + "]}", APP, APP_TOKEN)));
            List<String> tStored = List.of();
            // tStored starts empty, so with a non-empty expected list the loop reads the database
            // at least once before comparing.
            for (int i = 0; i < 50 && !tStored.equals(tExpected); i++) {
                Thread.sleep(100);
                tStored = jdbc.queryForList("select concat(p.uid, ' ', s.name) from service s join product p on s.product_id = p.id where p.eai_uid = 't9eai21' order by 1", String.class);
            }
            assertEquals(tExpected, tStored);
        }
    }

    @Test
    void listsTheTrimmedAppVersionsOfATenant() throws Exception {
        // app_id and app_version are stored with surrounding spaces; the answer must give them
        // trimmed to "h3app" and "1.0".
        jdbc.update("delete from app_support_version where tenant_id = 'h3ten'");
        jdbc.update("insert into app_support_version (tenant_id, app_id, app_version) values ('h3ten', ' h3app ', '1.0 ')");
        assertEquals(Map.of("tenant_id", "h3ten", "app_ver", List.of(Map.of("appid", "h3app", "version", "1.0"))),
                data(call("appSupportListGet", "{\"tenant_id\":\"h3ten\"}", "token", "token-u1")));
        // Filtering by an appid the tenant does not have answers 207.
        assertEquals("207", code(call("appSupportListGet", "{\"tenant_id\":\"h3ten\",\"appid\":\"other\"}", "token", "token-u1")));
        assertEquals("101", code(call("appSupportListGet", "{}", "token", "token-u1")));
    }

    @Test
    void reportsAProductWhoseLockAnotherRequestHoldsAndKeepsThatLock() throws Exception {
        MdcCacheService tCache = context.getBean(MdcCacheService.class);
        String tLock = "espmdc:lock:T9P:t9u11:t9eaicache";
        // Another holder's value is preset under the lock key of the product that is about to be
        // added.
        tCache.setSync(tLock, "other");
        try {
            String tBody = "{\"eai_uid\":\"t9eai\",\"product\":[{\"name\":\"T9P\",\"uid\":\"t9u11\",\"version\":\"1\",\"ip\":\"h\",\"id\":\"a\",\"services\":[{\"name\":\"s1\"}]}]}";
            // The add answers 999, stores no service, and leaves the other holder's lock value
            // unchanged.
            assertEquals("999", code(call("productInfoAdd", tBody, APP, APP_TOKEN)));
            assertEquals(0, services("t9u11"));
            assertEquals("other", tCache.get(tLock));
        } finally {
            // Removing the lock in finally keeps a failed assertion from leaving it set for later
            // adds of this product.
            tCache.remove(tLock);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> cachedServices(MdcCacheService pCache) {
        // Tenant t1's cache entry maps a product key to a list: the product's fields joined by
        // "/", then each service name followed by "/". A missing map or key gives an empty list,
        // so the polling loops can call this before anything is cached.
        Map<String, List<String>> tProducts = (Map<String, List<String>>) pCache.get("espmdc:product:mapping:t1");
        return tProducts == null ? List.of() : tProducts.getOrDefault("T9C:t9u14:t9eai14", List.of());
    }

    @Test
    void dropsOnlyTheRemovedServiceFromTheTenantsCachedProduct() throws Exception {
        MdcCacheService tCache = context.getBean(MdcCacheService.class);
        // Clears the product, its services and t1's cache entry, so the first list call fills the
        // cache from this run's data.
        jdbc.update("delete s from service s join product p on s.product_id = p.id where p.uid = 't9u14'");
        jdbc.update("delete from product where uid = 't9u14'");
        tCache.remove("espmdc:product:mapping:t1");
        String tList = "{\"eai_uid\":\"t9eai14\",\"tenant\":[],\"product\":[{\"name\":\"T9C\",\"uid\":\"t9u14\",\"version\":\"1\",\"ip\":\"h\",\"id\":\"a\",\"services\":[%s]}]}";
        assertEquals("000", code(call("tenantProductListUpdate", tList.formatted("{\"name\":\"t9.sub.get\"},{\"name\":\"t9.sub.get.detail\"}"), APP, APP_TOKEN)));
        for (int i = 0; i < 50 && services("t9u14") < 2; i++) {
            Thread.sleep(100);
        }
        // Binds the product to t1 directly in the database, once both services are stored.
        jdbc.update("update product set tenant_id = 't1' where uid = 't9u14'");
        // Asking for each api name puts both services into t1's cached product entry; "t9.sub.get"
        // is a prefix of "t9.sub.get.detail", so removing the shorter name must not drop the
        // longer one.
        for (String tApi : new String[] {"t9.sub.get", "t9.sub.get.detail"}) {
            assertEquals("000", code(call("tenantProductListGet", "{\"tenant_id\":\"t1\",\"api_name\":\"" + tApi + "\"}")));
        }
        assertTrue(cachedServices(tCache).contains("t9.sub.get/"));
        // The second update keeps only t9.sub.get.detail; the loop waits until the cache no longer
        // holds "t9.sub.get/".
        assertEquals("000", code(call("tenantProductListUpdate", tList.formatted("{\"name\":\"t9.sub.get.detail\"}"), APP, APP_TOKEN)));
        for (int i = 0; i < 50 && cachedServices(tCache).contains("t9.sub.get/"); i++) {
            Thread.sleep(100);
        }
        // The entry must be exactly the product line plus the remaining service, so the longer
        // name with the shared prefix survives.
        assertEquals(List.of("T9C/t9u14/t9eai14/1/h/a/null", "t9.sub.get.detail/"), cachedServices(tCache));
    }
}
