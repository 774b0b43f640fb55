/*
 * Exercises the operation-manage and cloud-mapping reads and writes for tenants t1 and t2,
 * checking answers as JSON trees. storeMappings runs once before the tests: through
 * eocIntgMapUpdate it stores company C01, site F01 under C01 and region A01 for uid t4o1, and
 * through the base class's mapping helper it stores cloud mappings C21 and A21 for uid t4o2.
 * Several tests read those rows, so they must stay as stored here, while tests that write use
 * their own uids such as t4o3, t9u2 and t9u16.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.drarenor.metadatacache.util.EocInfoServiceUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OperationSettingJobsTest extends StandInJobsBase {

    @BeforeAll
    static void storeMappings() throws Exception {
        // Action update with the token header; F01 names C01 as its company-level parent, and A01
        // carries region_type 1.
        assertEquals("000", code(call("eocIntgMapUpdate", "{\"tenant_id\":\"t1\",\"action\":\"update\",\"mapping_info\":["
                + "{\"eoc_id\":\"C01\",\"intg_id\":\"C01\",\"level\":\"company_id\",\"prod_name\":\"E10\",\"uid\":\"t4o1\"},"
                + "{\"eoc_id\":\"F01\",\"intg_id\":\"F01\",\"level\":\"site_id\",\"prod_name\":\"E10\",\"uid\":\"t4o1\",\"parent_eoc_id\":\"C01\",\"parent_level\":\"company_id\"},"
                + "{\"eoc_id\":\"A01\",\"intg_id\":\"A01\",\"level\":\"region_id\",\"prod_name\":\"E10\",\"uid\":\"t4o1\",\"region_type\":\"1\"}]}", "token", "token-u1")));
        // Clears t4o2 first so the two rows below do not pile up across runs.
        jdbc.update("DELETE FROM eoc_intg_mapping WHERE product_uid = 't4o2'");
        mapping("t2", "E10", "t4o2", "cloud_mapping_id", "company_id", "C21", "C21");
        mapping("t2", "E10", "t4o2", "cloud_mapping_id", "region_id", "A21", "A21");
    }

    @Test
    void listsTheOperationMappingsOfV1AndV2Tenants() throws Exception {
        // name_include true adds names; prod_eoc_mapping holds the tenant's products, and E10 is
        // picked out of it.
        JsonNode tE10 = find(json(call("tenantProductOperationListGet", "{\"tenant_id\":\"t1\",\"name_include\":true}")).path("prod_eoc_mapping"), "prod_name", "E10");
        JsonNode tCompany = find(tE10.path("org_type_company"), "eoc_company_id", "C01", "om_company_id", "C01");
        assertEquals(List.of("Company One", "ERP Company One"), texts(tCompany, "eoc_company_name", "om_company_name"));
        // Sites sit nested under their company in org_type_site.
        assertEquals(List.of("Factory One", "ERP Site One"), texts(find(tCompany.path("org_type_site"), "eoc_site_id", "F01"), "eoc_site_name", "om_site_name"));
        assertEquals(List.of("North Area", "ERP North"), texts(find(tE10.path("org_type_region"), "eoc_region_id", "A01"), "eoc_region_name", "om_region_name"));
        // one product (read twice: the second answer comes from the cache)
        for (int i = 0; i < 2; i++) {
            JsonNode tOne = json(call("tenantProductOperationListGet", "{\"tenant_id\":\"t1\",\"prod_name\":\"E10\",\"uid\":\"t4o1\"}"));
            assertEquals(List.of("t4o1", "standard"), texts(tOne, "uid", "prod_type"));
            assertEquals("F01", tOne.path("org_type_company").path(0).path("org_type_site").path(0).path("om_site_id").asText());
            assertEquals(List.of("A01", "1"), texts(tOne.path("org_type_region").path(0), "om_region_id", "region_type"));
        }
        // An unknown product still answers 000, but without product fields such as prod_type.
        JsonNode tUnknown = json(call("tenantProductOperationListGet", "{\"tenant_id\":\"t1\",\"prod_name\":\"T4NONE\"}"));
        assertEquals("000", tUnknown.path("execution").path("code").asText());
        assertFalse(tUnknown.has("prod_type"));
        // a v2 tenant lists its cloud mappings
        JsonNode tV2 = find(json(call("tenantProductOperationListGet", "{\"tenant_id\":\"t2\",\"name_include\":true}")).path("prod_eoc_mapping"), "prod_name", "E10");
        // For t2 the same operation lists org_type_mapping rather than the company tree.
        assertEquals("Company 21", find(tV2.path("org_type_mapping"), "eoc_mapping_id", "C21").path("eoc_mapping_name").asText());
    }

    @Test
    void listsTheCloudMappingsWithTheirNames() throws Exception {
        JsonNode tE10 = find(json(call("tenantProductOperationListV2Get", "{\"tenant_id\":\"t2\",\"name_include\":true}")).path("prod_eoc_mapping"), "prod_name", "E10");
        assertEquals(List.of("company_id", "Company 21", "ERP Company 21"), texts(find(tE10.path("org_type_mapping"), "eoc_mapping_id", "C21"), "type", "eoc_mapping_name", "om_mapping_name"));
        assertEquals(List.of("region_id", "South Area", "ERP South"), texts(find(tE10.path("org_type_mapping"), "eoc_mapping_id", "A21"), "type", "eoc_mapping_name", "om_mapping_name"));
        // Without name_include the mappings carry ids only, with neither name field.
        JsonNode tPlain = find(json(call("tenantProductOperationListV2Get", "{\"tenant_id\":\"t2\"}")).path("prod_eoc_mapping"), "prod_name", "E10");
        JsonNode tC21 = find(tPlain.path("org_type_mapping"), "eoc_mapping_id", "C21");
        assertFalse(tC21.has("eoc_mapping_name") || tC21.has("om_mapping_name"));
    }

    @Test
    void readsTheOperationManageSettingAgainstTheErp() throws Exception {
        JsonNode tSetting = json(call("operationManageSettingGet", "{\"tenant_id\":\"t1\",\"prod_name\":\"E10\",\"uid\":\"t4o1\"}", "token", "token-u1"));
        assertEquals("000", tSetting.path("execution").path("code").asText());
        JsonNode tC01 = find(tSetting.path("org_type_company"), "eoc_company_id", "C01", "enable", "true");
        find(tC01.path("org_type_site"), "om_site_id", "F01", "enable", "true");
        // what only the ERP has is offered disabled
        assertEquals(List.of("false", "ERP Site Three"), texts(find(tC01.path("org_type_site"), "om_site_id", "F03"), "enable", "om_site_name"));
        // C03 is not among the stored rows yet is listed, with its site F31, all disabled.
        JsonNode tC03 = find(tSetting.path("org_type_company"), "om_company_id", "C03");
        assertEquals(List.of("false", "ERP Company Three"), texts(tC03, "enable", "om_company_name"));
        find(tC03.path("org_type_site"), "om_site_id", "F31", "enable", "false");
        find(tSetting.path("org_type_region"), "eoc_region_id", "A01", "enable", "true");
        // Without prod_name and uid the read is refused.
        assertEquals("101", code(call("operationManageSettingGet", "{\"tenant_id\":\"t1\"}", "token", "token-u1")));
    }

    @Test
    void enablesMappingsAndCreatesTheCompaniesEocLacks() throws Exception {
        // C02 carries a name; T4C9 has an empty eoc_name, and after the update T4C9 is found among
        // the companies of the user's EOC info.
        String tBody = "{\"tenant_id\":\"t1\",\"action\":\"enable\",\"mapping_info\":["
                + "{\"eoc_id\":\"C02\",\"intg_id\":\"C02\",\"eoc_name\":\"Company Two\",\"intg_name\":\"ERP C02\",\"level\":\"company_id\",\"prod_name\":\"E10\",\"uid\":\"t4o3\"},"
                + "{\"eoc_id\":\"T4C9\",\"intg_id\":\"T4C9\",\"eoc_name\":\"\",\"intg_name\":\"ERP T4C9\",\"level\":\"company_id\",\"prod_name\":\"E10\",\"uid\":\"t4o3\"}]}";
        assertEquals("000", code(call("operationManageSettingUpdate", tBody, "token", "token-u1")));
        JsonNode tSetting = json(call("operationManageSettingGet", "{\"tenant_id\":\"t1\",\"prod_name\":\"E10\",\"uid\":\"t4o3\"}", "token", "token-u1"));
        assertEquals("Company Two", find(tSetting.path("org_type_company"), "eoc_company_id", "C02", "enable", "true").path("eoc_company_name").asText());
        find(EocInfoServiceUtil.getEocInfoByUserToken("token-u1").path("data").path("companies"), "id", "T4C9");
        // another eai_uid than that of the tenant's products
        addProduct("t1", "t4eaiO", null, "E10", "t4o9");
        // The replace puts eai_uid t4eaiX ahead of tenant_id; it differs from t4eaiO, given to a
        // t1 product just above, and the update is refused with 217.
        assertEquals("217", code(call("operationManageSettingUpdate", tBody.replace("{\"tenant_id", "{\"eai_uid\":\"t4eaiX\",\"tenant_id"), "token", "token-u1")));
    }

    @Test
    void enablesAnEocSettingAloneAndASiteStoredWithoutItsCompany() throws Exception {
        addProduct("t3", "t9eai2", null, "T9E", "t9u2");
        // An empty mapping_info with eoc_setting still succeeds, and the setting is written to
        // t3's product t9u2.
        assertEquals("000", code(call("operationManageSettingUpdate", "{\"tenant_id\":\"t3\",\"action\":\"enable\",\"eoc_setting\":\"t9set\",\"mapping_info\":[]}", "token", "token-u1")));
        assertEquals("t9set", jdbc.queryForObject("select eoc_setting from product where uid = 't9u2'", String.class));
        jdbc.update("DELETE FROM eoc_intg_mapping WHERE product_uid = 't9u16'");
        // Stores site F01 for t9u16 without a company row; the enable that follows names C01 as
        // parent and must still answer 000.
        mapping("t1", "T9E", "t9u16", "site_id", null, "F01", "F01");
        assertEquals("000", code(call("operationManageSettingUpdate", "{\"tenant_id\":\"t1\",\"action\":\"enable\",\"mapping_info\":[{\"eoc_id\":\"F01\",\"intg_id\":\"F01\","
                + "\"eoc_name\":\"Factory One\",\"intg_name\":\"ERP Site One\",\"level\":\"site_id\",\"prod_name\":\"T9E\",\"uid\":\"t9u16\",\"parent_eoc_id\":\"C01\",\"parent_level\":\"company_id\"}]}",
                "token", "token-u1")));
    }

    @Test
    void readsTheCloudMappingSettingAgainstTheErp() throws Exception {
        // Uses the token-u2 header, unlike the t1 reads.
        JsonNode tSetting = json(call("cloudMappingSettingGet", "{\"tenant_id\":\"t2\",\"prod_name\":\"E10\",\"uid\":\"t4o2\"}", "token", "token-u2"));
        assertEquals("000", tSetting.path("execution").path("code").asText());
        JsonNode tMappings = tSetting.path("org_type_mapping");
        // C21 is enabled as stored; F21 was never stored and is offered disabled with type
        // site_id.
        assertEquals(List.of("true", "company_id", "Company 21", "ERP Company 21"), texts(find(tMappings, "eoc_mapping_id", "C21"), "enable", "type", "eoc_mapping_name", "om_mapping_name"));
        assertEquals(List.of("false", "site_id", "Factory 21", "ERP Site 21"), texts(find(tMappings, "eoc_mapping_id", "F21"), "enable", "type", "eoc_mapping_name", "om_mapping_name"));
        find(tSetting.path("org_type_region"), "eoc_region_id", "A21", "enable", "true");
        // uid is required.
        assertEquals("101", code(call("cloudMappingSettingGet", "{\"tenant_id\":\"t2\",\"prod_name\":\"E10\"}", "token", "token-u2")));
    }
}
