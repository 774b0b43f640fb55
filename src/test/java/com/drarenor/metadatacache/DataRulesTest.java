/*
 * Sends an enable for site dr5F1 whose parent company dr5NONE has no EOC mapping, expects state
 * code 213, and deletes any rows stored under uid dr5o1.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Rules of the data layer: DAOs, exceptions and their state codes. */
class DataRulesTest extends MdcTestBase {

    @Test
    void aSiteWhoseCompanyEocLacksIsRefusedWithItsStateCode() throws Exception {
        String tBody = "{\"tenant_id\":\"t1\",\"action\":\"enable\",\"mapping_info\":[{\"eoc_id\":\"dr5F1\",\"intg_id\":\"dr5F1\",\"eoc_name\":\"\","
                + "\"intg_name\":\"x\",\"level\":\"site_id\",\"prod_name\":\"E10\",\"uid\":\"dr5o1\",\"parent_eoc_id\":\"dr5NONE\",\"parent_level\":\"company_id\"}]}";
        // The finally removes rows even when the assertion fails, so a partial write does not
        // linger into the next run.
        try {
            assertEquals("213", code(call("operationManageSettingUpdate", tBody, "token", "token-u1")));
        } finally {
            jdbc.update("DELETE FROM eoc_intg_mapping WHERE product_uid = 'dr5o1'");
        }
    }
}
