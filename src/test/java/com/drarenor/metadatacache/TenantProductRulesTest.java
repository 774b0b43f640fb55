/*
 * Writes EOC mappings, products and eai bindings straight into the database, then checks how
 * tenantProductOperationListGet fills in organisation names and how tenantBindProductListGet picks
 * a tenant's product. Each test deletes its own rows before inserting, so reruns start from the
 * same state.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class TenantProductRulesTest extends StandInJobsBase {

    @Test
    void namesASiteFromTheErpCompanyItsParentIsMappedTo() throws Exception {
        jdbc.update("DELETE FROM eoc_intg_mapping WHERE product_uid = 't7o1'");
        mapping("t1", "E10", "t7o1", "company_id", null, "T7C1", "C03");
        // The site row takes its parent_mapping_id from the company row that mapping() just
        // inserted, so this must run after that call, or the SELECT finds no row and no site is
        // inserted.
        jdbc.update("INSERT INTO eoc_intg_mapping (tenant_id, product_name, product_uid, eoc_level, eoc_id, intg_id, parent_mapping_id, build_time) "
                + "SELECT 't1', 'E10', 't7o1', 'site_id', 'T7F1', 'F31', id, NOW() FROM eoc_intg_mapping WHERE product_uid = 't7o1' AND eoc_level = 'company_id'");
        JsonNode tE10 = find(json(call("tenantProductOperationListGet", "{\"tenant_id\":\"t1\",\"name_include\":true}")).path("prod_eoc_mapping"), "prod_name", "E10");
        JsonNode tCompany = find(tE10.path("org_type_company"), "eoc_company_id", "T7C1");
        // The om id and name come from the ERP company C03 that T7C1 is mapped to.
        assertEquals(List.of("C03", "ERP Company Three"), texts(tCompany, "om_company_id", "om_company_name"));
        // The site is found by its ERP id F31, and its name comes from that ERP site.
        assertEquals("ERP Site 31", find(tCompany.path("org_type_site"), "eoc_site_id", "T7F1", "om_site_id", "F31").path("om_site_name").asText());
    }

    @Test
    void listsTheMappingsWithoutTheNamesThatCannotBeRead() throws Exception {
        // t3 has no EOC organisations: its companies come without EOC names
        jdbc.update("DELETE FROM eoc_intg_mapping WHERE tenant_id = 't3'");
        mapping("t3", "T9E", "t9o8", "company_id", null, "C01", "C01");
        JsonNode tT3 = json(call("tenantProductOperationListGet", "{\"tenant_id\":\"t3\",\"name_include\":true}"));
        assertEquals("000", tT3.path("execution").path("code").asText());
        // has() is false: the name field is left out entirely, not sent blank.
        assertFalse(find(find(tT3.path("prod_eoc_mapping"), "prod_name", "T9E").path("org_type_company"), "eoc_company_id", "C01").has("eoc_company_name"));
        // a region mapping without a region type, whose number the ERP also has
        mapping("t1", "E10", "t9o19", "region_id", null, "A01", "A01");
        // t1 is shared with other tests, so the region row is removed in finally even if the check
        // fails.
        try {
            JsonNode tT1 = json(call("tenantProductOperationListGet", "{\"tenant_id\":\"t1\",\"name_include\":true}"));
            // With no region type, both region_type and om_region_name come back as "".
            assertEquals("", find(find(tT1.path("prod_eoc_mapping"), "prod_name", "E10").path("org_type_region"), "eoc_region_id", "A01", "region_type", "").path("om_region_name").asText());
        } finally {
            jdbc.update("DELETE FROM eoc_intg_mapping WHERE product_uid = 't9o19'");
        }
    }

    @Test
    void listsABoundProductWhoseUidAnUnboundProductHadFirst() throws Exception {
        jdbc.update("DELETE FROM product WHERE uid = 't9u5'");
        jdbc.update("DELETE FROM eai_tenant_mapping WHERE eai_uid = 't9eai5'");
        jdbc.update("INSERT INTO eai_tenant_mapping (tenant_id, eai_uid, build_time) VALUES ('t9ten5', 't9eai5', NOW())");
        // Inserts two rows with uid t9u5, first unbound (null tenant), then bound to t9ten5; the
        // bound one must still be listed for the tenant.
        for (String tTenant : new String[] {null, "t9ten5"}) {
            jdbc.update("INSERT INTO product (name, uid, eai_uid, version, ip, apid, product_type, tenant_id, build_time) VALUES ('T9B', 't9u5', 't9eai5', '1', 'h', 'a', 'standard', ?, NOW())", tTenant);
        }
        JsonNode tGateways = json(call("tenantBindProductListGet", "{\"tenant_id\":\"t9ten5\"}")).path("data").path("gateway");
        // Reads the uid of the first product of the first gateway; it is "" when the list is
        // empty, so the assertion also fails then.
        assertEquals("t9u5", tGateways.path(0).path("product").path(0).path("uid").asText());
    }
}
