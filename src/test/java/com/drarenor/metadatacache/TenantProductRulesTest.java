package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class TenantProductRulesTest extends StandInJobsBase {

    @Test
    void namesASiteFromTheErpCompanyItsParentIsMappedTo() throws Exception {
        jdbc.update("DELETE FROM eoc_intg_mapping WHERE product_uid = 't7o1'");
        mapping("t1", "E10", "t7o1", "company_id", null, "T7C1", "C03");
        jdbc.update("INSERT INTO eoc_intg_mapping (tenant_id, product_name, product_uid, eoc_level, eoc_id, intg_id, parent_mapping_id, build_time) "
                + "SELECT 't1', 'E10', 't7o1', 'site_id', 'T7F1', 'F31', id, NOW() FROM eoc_intg_mapping WHERE product_uid = 't7o1' AND eoc_level = 'company_id'");
        JsonNode tE10 = find(json(call("tenantProductOperationListGet", "{\"tenant_id\":\"t1\",\"name_include\":true}")).path("prod_eoc_mapping"), "prod_name", "E10");
        JsonNode tCompany = find(tE10.path("org_type_company"), "eoc_company_id", "T7C1");
        assertEquals(List.of("C03", "ERP Company Three"), texts(tCompany, "om_company_id", "om_company_name"));
        assertEquals("ERP Site 31", find(tCompany.path("org_type_site"), "eoc_site_id", "T7F1", "om_site_id", "F31").path("om_site_name").asText());
    }
}
