/*
 * Reads a tenant's EOC, ERP and tenant information, translates organisation ids through
 * eoc_intg_mapping, and toggles whether a tenant skips EOC setting. Reads needing a user send the
 * token-u2 header, and answers are mostly compared whole with Map.equals. Tests touching the
 * database clear their own t7org rows first, so they do not depend on earlier runs.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OrganisationOperationsTest extends MdcTestBase {

    /**
     * Header pair for user token-u2, spread into call's varargs.
     */
    private static final String[] TOKEN = {"token", "token-u2"};

    @Test
    void readsATenantsEocErpAndIamInformation() throws Exception {
        Map<String, Object> tEoc = data(call("eocInfoGet", "{\"tenant_id\":\"t2\"}"));
        assertEquals(Map.of("id", "E02", "name", "Enterprise Two", "sid", 2000), tEoc.get("enterprise"));
        // Only the first area is checked; sid compares as an Integer.
        assertEquals(Map.of("id", "A21", "name", "South Area", "sid", 2021, "type", "1"), ((List<?>) tEoc.get("areas")).get(0));
        Map<String, Object> tV2 = data(call("getEOCInfoV2Get", "{\"tenant_id\":\"t2\"}", TOKEN));
        // getEOCInfoV2Get answers a flat id-to-name map covering companies, sites and areas.
        assertEquals(List.of("Company 21", "Factory 22", "South Area"), List.of(tV2.get("C21"), tV2.get("F22"), tV2.get("A21")));
        Map<String, Object> tErp = data(call("intgInfoGet", "{\"tenant_id\":\"t2\",\"prod_name\":\"E10\",\"uid\":\"\"}", TOKEN));
        assertEquals(List.of(Map.of("region_no", "A21", "region_type", "1", "region_name", "ERP South")), tErp.get("org_type_region"));
        assertEquals("C21", ((Map<?, ?>) ((List<?>) tErp.get("org_type_company")).get(0)).get("company_no"));
        assertEquals(Map.of("id", "t2", "sid", 200, "name", "Tenant Two", "version", "v2"), data(call("getTenantInfoGet", "{\"tenant_id\":\"t2\"}")));

        for (String tOperation : List.of("eocInfoGet", "getEOCInfoV2Get", "intgInfoGet", "getTenantInfoGet")) {
            // A numeric tenant_id fails every one of the four operations with 101; the operation
            // name is the failure message.
            assertEquals("101", code(call(tOperation, "{\"tenant_id\":2}", TOKEN)), tOperation);
        }
        // the platform's refusal (unknown tenant, product without ERP data) is passed on as a failure
        assertThrows(Exception.class, () -> call("eocInfoGet", "{\"tenant_id\":\"t7none\"}"));
        assertThrows(Exception.class, () -> call("getTenantInfoGet", "{\"tenant_id\":\"t7none\"}"));
        assertThrows(Exception.class, () -> call("intgInfoGet", "{\"tenant_id\":\"t2\",\"prod_name\":\"t7none\"}", TOKEN));
    }

    @Test
    void translatesOrganisationIdsThroughTheTenantsMappings() throws Exception {
        jdbc.update("delete from eoc_intg_mapping where tenant_id = 't7org'");
        String tInsert = "insert into eoc_intg_mapping (tenant_id, product_name, product_uid, eoc_level, eoc_id, intg_id) values ('t7org', ?, ?, ?, ?, ?)";
        // C01 maps to 01 under two E7 uids and to X01 under E8; the E7 lookup answers a single 01,
        // so duplicates collapse and other products are left out.
        jdbc.update(tInsert, "E7", "u7a", "company_id", "C01", "01");
        jdbc.update(tInsert, "E7", "u7b", "company_id", "C01", "01");
        jdbc.update(tInsert, "E7", "u7a", "site_id", "F01", "S01");
        jdbc.update(tInsert, "E8", "u7c", "company_id", "C01", "X01");
        assertEquals(Map.of("result", List.of("01")), data(call("tenantOrganizationTransGet", trans("t7org", "eoc", "prod", "C01"), TOKEN)));
        // The reverse direction maps the product id S01 back to F01.
        assertEquals(Map.of("result", List.of("F01")), data(call("tenantOrganizationTransGet", trans("t7org", "prod", "eoc", "S01"), TOKEN)));
        // S01 is no EOC id, so the lookup answers an empty list rather than a refusal.
        assertEquals(Map.of("result", List.of()), data(call("tenantOrganizationTransGet", trans("t7org", "eoc", "prod", "S01"), TOKEN)));
        assertEquals(Map.of("result", List.of()), data(call("tenantOrganizationTransGet", trans("t7other", "eoc", "prod", "C01"), TOKEN)));
        // erp is not an accepted source, so the call is refused.
        assertEquals("101", code(call("tenantOrganizationTransGet", trans("t7org", "erp", "eoc", "01"), TOKEN)));
    }

    private static String trans(String pTenant, String pSource, String pTarget, String pValue) {
        return String.format("{\"tenant_id\":\"%s\",\"prod_name\":\"E7\",\"source\":\"%s\",\"target\":\"%s\",\"value\":\"%s\"}", pTenant, pSource, pTarget, pValue);
    }

    @Test
    void marksTheTenantsProductsForEocSettingUnlessTheTenantSkipsIt() throws Exception {
        jdbc.update("delete from tenant_eoc_set_info where tenant_id = 't7org'");
        jdbc.update("delete from product where tenant_id = 't7org'");
        // One product with setting_eoc_flag 0, so the check's effect on the flag can be read back.
        jdbc.update("insert into product (name, uid, tenant_id, setting_eoc_flag) values ('E7', 'u7set', 't7org', 0)");
        String tTenant = "{\"tenant_id\":\"t7org\"}";
        String tSkip = "{\"tenant_id\":\"t7org\",\"action\":\"add\"}";

        assertEquals("000", code(call("ignoreEocSetInfo", tSkip, TOKEN)));
        // A second add still leaves one skip row.
        assertEquals("000", code(call("ignoreEocSetInfo", tSkip, TOKEN)));
        assertEquals(1, skips());
        // While skipped, the check answers 0 and leaves the product flag at 0.
        assertEquals(Map.of("setting_eoc_flag", 0), data(call("eocSetInfoCheck", tTenant, TOKEN)));
        assertEquals(0, flag());

        assertEquals("000", code(call("ignoreEocSetInfo", "{\"tenant_id\":\"t7org\",\"action\":\"delete\"}", TOKEN)));
        assertEquals(0, skips());
        // After delete the check answers 1 and sets the product flag to 1.
        assertEquals(Map.of("setting_eoc_flag", 1), data(call("eocSetInfoCheck", tTenant, TOKEN)));
        assertEquals(1, flag());

        // An unknown tenant answers 0 instead of a refusal.
        assertEquals(Map.of("setting_eoc_flag", 0), data(call("eocSetInfoCheck", "{\"tenant_id\":\"t7none\"}", TOKEN)));
        // skip is not an accepted action.
        assertEquals("101", code(call("ignoreEocSetInfo", "{\"tenant_id\":\"t7org\",\"action\":\"skip\"}", TOKEN)));
        assertEquals("101", code(call("eocSetInfoCheck", "{}", TOKEN)));
    }

    private static int skips() {
        return jdbc.queryForObject("select count(*) from tenant_eoc_set_info where tenant_id = 't7org'", Integer.class);
    }

    /**
     * queryForObject needs exactly one product row for t7org, which the delete and insert above
     * ensure.
     */
    private static int flag() {
        return jdbc.queryForObject("select setting_eoc_flag from product where tenant_id = 't7org'", Integer.class);
    }
}
