package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ProductJobsTest extends MdcTestBase {

    private static final String APP = "digi-middleware-auth-app";
    private static final String APP_TOKEN = JWT.create().withClaim("id", "app").sign(Algorithm.none());

    private static int services(String pUid) {
        return jdbc.queryForObject("select count(*) from service s join product p on s.product_id = p.id where p.uid = ?", Integer.class, pUid);
    }

    @Test
    void addsProductServicesOnceWithAnAppToken() throws Exception {
        String tBody = """
                {"eai_uid":"h3eai2","product":[{"name":"h3prd","uid":"h3uid2","version":"1","ip":"h","id":"a",
                 "services":[{"name":"s1"},{"name":"s2","version":"2"}]}]}""";
        assertEquals("205", code(call("productInfoAdd", tBody)));
        assertEquals("205", code(call("productInfoAdd", tBody, APP, JWT.create().withClaim("id", " ").sign(Algorithm.none()))));
        assertEquals("000", code(call("productInfoAdd", tBody, APP, APP_TOKEN)));
        assertEquals("000", code(call("productInfoAdd", tBody, APP, APP_TOKEN)));
        assertEquals(2, services("h3uid2"));
        assertEquals("215", code(call("productInfoAdd", "{\"product\":[]}", APP, APP_TOKEN)));
        assertEquals("101", code(call("productInfoAdd", "{\"product\":[{\"name\":\"h3prd\"}]}", APP, APP_TOKEN)));
    }

    @Test
    void bindsAListedProductToATenantThroughItsEocMapping() throws Exception {
        String tList = """
                {"eai_uid":"h3eai","gateway_id":"g3","tenant":["h3ten"],"product":[{"name":"ERP","uid":"h3uid","version":"1","ip":"h","id":"a",
                 "services":[{"name":"s1"}]}]}""";
        assertEquals("205", code(call("tenantProductListUpdate", tList)));
        assertEquals("101", code(call("tenantProductListUpdate", "{\"eai_uid\":\"h3eai\",\"product\":[]}", APP, APP_TOKEN)));
        assertEquals("000", code(call("tenantProductListUpdate", tList, APP, APP_TOKEN)));
        assertEquals("h3ten", jdbc.queryForObject("select tenant_id from eai_tenant_mapping where eai_uid = 'h3eai'", String.class));
        for (int i = 0; i < 50 && services("h3uid") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, services("h3uid"));

        String tMap = "{\"tenant_id\":\"h3ten\",\"action\":\"update\",\"mapping_info\":[{\"eoc_id\":\"c3\",\"intg_id\":\"i3\",\"level\":\"company\",\"prod_name\":\"ERP\",\"uid\":\"h3uid\"}]}";
        assertEquals("000", code(call("eocIntgMapUpdate", tMap, "token", "token-u1")));
        assertEquals("i3", jdbc.queryForObject("select intg_id from eoc_intg_mapping where tenant_id = 'h3ten' and eoc_id = 'c3'", String.class));
        assertEquals("h3ten", jdbc.queryForObject("select tenant_id from product where uid = 'h3uid'", String.class));
        assertEquals("101", code(call("eocIntgMapUpdate", "{\"tenant_id\":\"h3ten\",\"action\":\"delete\"}", "token", "token-u1")));

        Map<String, Object> tProduct = Map.of("name", "ERP", "version", "1", "ip", "h", "id", "a", "uid", "h3uid", "type", "ERP");
        Map<String, Object> tExpected = Map.of("tenant_id", "h3ten", "gateway", List.of(Map.of("gateway_id", "g3", "product", List.of(tProduct))));
        assertEquals(tExpected, data(call("tenantBindProductListGet", "{\"tenant_id\":\"h3ten\"}")));
        assertEquals(tExpected, data(call("tenantProductTypeGet", "{\"tenant_id\":\"h3ten\",\"prod_type\":\"ERP\"}", "token", "token-u1")));
        assertEquals("301", code(call("tenantProductTypeGet", "{\"tenant_id\":\"h3ten\",\"prod_type\":\"XX\"}", "token", "token-u1")));
        assertEquals("101", code(call("tenantBindProductListGet", "{}")));
    }

    @Test
    void listsTheTrimmedAppVersionsOfATenant() throws Exception {
        jdbc.update("delete from app_support_version where tenant_id = 'h3ten'");
        jdbc.update("insert into app_support_version (tenant_id, app_id, app_version) values ('h3ten', ' h3app ', '1.0 ')");
        assertEquals(Map.of("tenant_id", "h3ten", "app_ver", List.of(Map.of("appid", "h3app", "version", "1.0"))),
                data(call("appSupportListGet", "{\"tenant_id\":\"h3ten\"}", "token", "token-u1")));
        assertEquals("207", code(call("appSupportListGet", "{\"tenant_id\":\"h3ten\",\"appid\":\"other\"}", "token", "token-u1")));
        assertEquals("101", code(call("appSupportListGet", "{}", "token", "token-u1")));
    }
}
