/*
 * Drives the cloud-mapping, region-mapping, tenant product listing and asset vocabulary operations
 * through call, and checks each answer's execution code and the rows read back. Update tests write
 * a mapping and then read it through the matching Get, so each read depends on the write before it
 * in the same method. Display names such as "Company One" are never sent in any update here, so
 * they reach the answers from data outside this class. The vocabulary tests delete and re-insert
 * their own cm8-prefixed rows over jdbc before querying, so every run starts from the same data.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.metadatacache.services.DispatchService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Cloud mapping and region mapping updates read back by their Gets, the deprecated product list and the industry vocabulary list. */
class CloudMappingOperationsTest extends MdcTestBase {

    /**
     * Header name/value pair spread into call's varargs; call reads the entries two at a time, so
     * the array must keep an even length.
     */
    private static final String[] U1 = {"token", "token-u1"};

    /**
     * Builds a body for tenant t1 and product E10 with the given uid; rest is spliced raw before
     * the closing brace, so it must be empty or start with a comma, e.g. product("cm8uid", "")
     * ends in "uid":"cm8uid"}.
     */
    private static String product(String uid, String rest) {
        return "{\"tenant_id\":\"t1\",\"prod_name\":\"E10\",\"uid\":\"" + uid + "\"" + rest + "}";
    }

    /**
     * Builds one org_type_mapping entry; enable is written as a bare JSON boolean, while the three
     * ids are quoted without any escaping.
     */
    private static String item(String eoc, String om, String type, boolean enable) {
        return "{\"eoc_mapping_id\":\"" + eoc + "\",\"om_mapping_id\":\"" + om + "\",\"type\":\"" + type + "\",\"enable\":" + enable + "}";
    }

    /**
     * Answers the first map in the named list whose key equals om, or null when none matches; a
     * missing list throws in stream(), and a null result makes the callers' .get throw, so either
     * case fails the test.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> byOm(Map<String, Object> answer, String list, String key, String om) {
        return ((List<Map<String, Object>>) answer.get(list)).stream().filter(m -> om.equals(m.get(key))).findFirst().orElse(null);
    }

    @Test
    void cloudMappingSettingUpdateIsReadBackByGet() throws Exception {
        DispatchService tDispatch = context.getBean(DispatchService.class);
        // Reading the dispatch once before the update fills its cache, so the later read shows the
        // update cleared it rather than merely loading it for the first time.
        tDispatch.getDispatchV2("t1", "E10");
        // Sends the enterprise pair plus two enabled rows, company C01 and site F01, under uid
        // cm8uid; 000 is the success code.
        assertEquals("000", code(call("cloudMappingSettingUpdate", product("cm8uid", ",\"org_type_enterprise\":{\"eoc_enterprise_id\":\"E01\",\"om_enterprise_id\":\"ENT1\"},"
                + "\"org_type_mapping\":[" + item("C01", "C01", "company_id", true) + "," + item("F01", "F01", "site_id", true) + "]"), U1)));
        Map<String, Object> tGet = call("cloudMappingSettingGet", product("cm8uid", ""), U1);
        // The enterprise comes back as exactly the two ids that were sent; Map.equals would fail
        // on any extra key.
        assertEquals(Map.of("eoc_enterprise_id", "E01", "om_enterprise_id", "ENT1"), tGet.get("org_type_enterprise"));
        // The row carries eoc and om names the update never sent, so the Get joins the stored ids
        // with names from elsewhere.
        assertEquals(Map.of("eoc_mapping_id", "C01", "om_mapping_id", "C01", "eoc_mapping_name", "Company One", "om_mapping_name", "ERP Company One",
                "enable", true, "type", "company_id"), byOm(tGet, "org_type_mapping", "om_mapping_id", "C01"));
        assertEquals(true, byOm(tGet, "org_type_mapping", "om_mapping_id", "F01").get("enable"));
        // F03 was never sent, yet the Get lists it with enable false.
        assertEquals(false, byOm(tGet, "org_type_mapping", "om_mapping_id", "F03").get("enable"));
        // the dispatch cache the update clears now shows the new rows
        assertTrue(tDispatch.getDispatchV2("t1", "E10").stream().anyMatch(m -> "cm8uid".equals(m.get("uid")) && "F01".equals(m.get("eoc_id"))));

        // an empty enterprise deletes it, enable false deletes one row; the same row sent twice is stored once
        assertEquals("000", code(call("cloudMappingSettingUpdate", product("cm8uid", ",\"org_type_enterprise\":{},\"org_type_mapping\":["
                + item("F01", "F01", "site_id", false) + "," + item("C01", "C01", "company_id", true) + "]"), U1)));
        tGet = call("cloudMappingSettingGet", product("cm8uid", ""), U1);
        // An empty enterprise object leaves org_type_enterprise as an empty map in the answer
        // rather than dropping the key.
        assertEquals(Map.of(), tGet.get("org_type_enterprise"));
        // F01 is still listed after its row was deleted, now with enable false.
        assertEquals(false, byOm(tGet, "org_type_mapping", "om_mapping_id", "F01").get("enable"));
        // Queries eoc_intg_mapping directly, because the Get answer alone could not reveal a
        // duplicate stored row.
        assertEquals(1, jdbc.queryForObject("select count(*) from eoc_intg_mapping where product_uid='cm8uid' and eoc_id='C01'", Integer.class));

        // 101 is the refusal code: a body without uid is rejected.
        assertEquals("101", code(call("cloudMappingSettingUpdate", "{\"tenant_id\":\"t1\",\"prod_name\":\"E10\"}", U1)));
        // An entry lacking enable is refused as well, so every entry must carry it.
        assertEquals("101", code(call("cloudMappingSettingUpdate", product("cm8uid", ",\"org_type_mapping\":[{\"eoc_mapping_id\":\"C01\",\"om_mapping_id\":\"C01\",\"type\":\"company_id\"}]"), U1)));
    }

    @Test
    void cloudRegionMappingUpdateIsReadBackByGet() throws Exception {
        // Stores a single region A01 with region_type 1 under uid cm8reg.
        assertEquals("000", code(call("cloudRegionMappingUpdate", product("cm8reg", ",\"org_type_region\":[{\"eoc_region_id\":\"A01\",\"om_region_id\":\"A01\",\"region_type\":\"1\"}]"), U1)));
        Map<String, Object> tGet = call("cloudRegionMappingGet", product("cm8reg", ""), U1);
        // List.of with one map asserts that exactly one region is listed, and the names again come
        // back although none were sent.
        assertEquals(List.of(Map.of("eoc_region_id", "A01", "om_region_id", "A01", "region_type", "1", "eoc_region_name", "North Area",
                "om_region_name", "ERP North", "enable", true)), tGet.get("org_type_region"));
        // The general setting Get lists the same region under org_type_region.
        assertEquals(true, byOm(call("cloudMappingSettingGet", product("cm8reg", ""), U1), "org_type_region", "om_region_id", "A01").get("enable"));

        // the region list is replaced as a whole: an empty one leaves the ERP region unmapped
        assertEquals("000", code(call("cloudRegionMappingUpdate", product("cm8reg", ",\"org_type_region\":[]"), U1)));
        // A01 is still listed, now disabled, after the empty list removed its mapping.
        assertEquals(false, byOm(call("cloudRegionMappingGet", product("cm8reg", ""), U1), "org_type_region", "om_region_id", "A01").get("enable"));

        // Without org_type_region the update is refused, so an absent list is treated differently
        // from an empty one.
        assertEquals("101", code(call("cloudRegionMappingUpdate", product("cm8reg", ""), U1)));
        // A body carrying only tenant_id is refused by the region Get.
        assertEquals("101", code(call("cloudRegionMappingGet", "{\"tenant_id\":\"t1\"}", U1)));
    }

    @Test
    void tenantProductCloudMappingGetListsProductsWithTheirMappings() throws Exception {
        // No headers are sent and the code is not checked; the listing below depends on this row
        // having been stored.
        call("cloudMappingSettingUpdate", "{\"tenant_id\":\"t8cm\",\"prod_name\":\"P8\",\"uid\":\"u8\",\"org_type_mapping\":[" + item("C1", "O1", "company_id", true) + "]}");
        Map<String, Object> tAnswer = call("tenantProductCloudMappingGet", "{\"tenant_id\":\"t8cm\"}");
        assertEquals("000", code(tAnswer));
        // Each mapping is listed with ids and type only, no names or enable, and Map.equals on the
        // list requires P8 to be the tenant's only product.
        assertEquals(List.of(Map.of("prod_name", "P8", "uid", "u8", "org_type_mapping", List.of(Map.of("eoc_mapping_id", "C1", "om_mapping_id", "O1", "type", "company_id")))),
                tAnswer.get("prod_eoc_mapping"));
        // tenant_id is required.
        assertEquals("101", code(call("tenantProductCloudMappingGet", "{}")));
    }

    /**
     * Unwraps data.asset_data from the vocabulary list; a refused answer has no such data and
     * would throw here, so refusals are checked with code instead.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> words(String body) throws Exception {
        return (List<Map<String, Object>>) ((Map<String, Object>) data(call("assetIndustryVocabularyListGet", body))).get("asset_data");
    }

    @Test
    void assetIndustryVocabularyListGetAnswersStoredWords() throws Exception {
        // Deletes run in the reverse order of the inserts below, so each row goes before the rows
        // that refer to it.
        jdbc.update("delete from asset_industry_word_dictionary where standard_word_no like 'cm8%'");
        jdbc.update("delete from asset_industry_term where industry_term_zh_cn like 'cm8%'");
        jdbc.update("delete from asset_industry where industry_no like 'cm8%'");
        jdbc.update("delete from asset_standard_word_dictionary where data_name like 'cm8%'");
        jdbc.update("delete from asset_standard_businesstype where name like 'cm8%'");
        // Only cm8_qty points at this business type, which supplies data_type, size and
        // field_precision in its answer row.
        jdbc.update("insert into asset_standard_businesstype (name, data_type, size, field_precision) values ('cm8bt', 'decimal', '18', '2')");
        // Insert-select takes the generated id of cm8bt, since it is not known in advance.
        jdbc.update("insert into asset_standard_word_dictionary (data_name, description_zh_cn, description_en_us, relate_business_type_id) "
                + "select 'cm8_qty', 'cm8数量', 'cm8 quantity', id from asset_standard_businesstype where name = 'cm8bt'");
        jdbc.update("insert into asset_standard_word_dictionary (data_name, description_zh_cn, description_en_us) values ('cm8_amt', 'cm8金额', 'cm8 amount')");
        jdbc.update("insert into asset_industry (industry_no, industry_name) values ('cm8IND', 'cm8制造')");
        jdbc.update("insert into asset_industry_term (industry_id, industry_term_zh_cn) select industry_id, 'cm8库存数量' from asset_industry where industry_no = 'cm8IND'");
        // Links cm8_qty to the term, so only that word carries industry fields.
        jdbc.update("insert into asset_industry_word_dictionary (standard_word_no, industry_term_id) select 'cm8_qty', industry_term_id from asset_industry_term where industry_term_zh_cn = 'cm8库存数量'");

        // Map.equals means the answer row has exactly these keys; description_en_us is stored but
        // not among them.
        Map<String, Object> tQty = Map.of("data_name", "cm8_qty", "description_zh_cn", "cm8数量", "industry_no", "cm8IND", "industry_name", "cm8制造",
                "industry_term_zh_cn", "cm8库存数量", "data_type", "decimal", "size", "18", "field_precision", "2");
        assertEquals(List.of(tQty), words("{\"standard_word_no\":\"cm8_qty\"}"));
        // A blank standard_word_no does not narrow the search, and standard_word_name matches part
        // of the English description: "cm8 amo" finds cm8_amt, whose description is "cm8 amount".
        List<Map<String, Object>> tByName = words("{\"standard_word_name\":\"cm8 amo\",\"standard_word_no\":\" \"}");
        assertEquals(1, tByName.size());
        assertEquals("cm8_amt", tByName.get(0).get("data_name"));
        // cm8_amt has no term, yet its row is still answered with the term field null.
        assertNull(tByName.get(0).get("industry_term_zh_cn"));
        // the industry term narrows the terms joined to each word
        assertEquals("cm8库存数量", words("{\"standard_word_no\":\"cm8_qty\",\"industry_term\":\"库存\"}").get(0).get("industry_term_zh_cn"));
        // A term matching nothing keeps the word row and leaves its term null.
        assertNull(words("{\"standard_word_no\":\"cm8_qty\",\"industry_term\":\"cm8none\"}").get(0).get("industry_term_zh_cn"));

        // A numeric standard_word_no fails the body check with 101.
        assertEquals("101", code(call("assetIndustryVocabularyListGet", "{\"standard_word_no\":5}")));
    }

    @Test
    void assetIndustryVocabularyListGetAnswersEachIndustryOfAWord() throws Exception {
        jdbc.update("delete from asset_industry_word_dictionary where standard_word_no = 'cm8_two'");
        jdbc.update("delete from asset_industry_term where industry_term_zh_cn like 'cm8two%'");
        jdbc.update("delete from asset_industry where industry_no like 'cm8two%'");
        jdbc.update("delete from asset_standard_word_dictionary where data_name = 'cm8_two'");
        // cm8_two gets two industries, each with its own term, from the loop below.
        jdbc.update("insert into asset_standard_word_dictionary (data_name) values ('cm8_two')");
        for (String tNo : new String[] {"1", "2"}) {
            // Bind parameters carry the per-iteration industry number and name.
            jdbc.update("insert into asset_industry (industry_no, industry_name) values (?, ?)", "cm8two" + tNo, "行业" + tNo);
            jdbc.update("insert into asset_industry_term (industry_id, industry_term_zh_cn) select industry_id, ? from asset_industry where industry_no = ?", "cm8two数量" + tNo, "cm8two" + tNo);
            jdbc.update("insert into asset_industry_word_dictionary (standard_word_no, industry_term_id) select 'cm8_two', industry_term_id from asset_industry_term where industry_term_zh_cn = ?", "cm8two数量" + tNo);
        }
        // industries sorts its strings, so the check does not depend on row order; the word
        // appears once per linked industry.
        assertEquals(List.of("cm8two1/行业1/cm8two数量1", "cm8two2/行业2/cm8two数量2"), industries("{\"standard_word_no\":\"cm8_two\"}"));
        // a term that matches one of the two leaves the other row without industry
        assertEquals(List.of("cm8two2/行业2/cm8two数量2", "null/null/null"), industries("{\"standard_word_no\":\"cm8_two\",\"industry_term\":\"数量2\"}"));
    }

    /**
     * Flattens each row to industry_no/industry_name/term; string concatenation turns a missing
     * value into the text null, which is how the unmatched row reads null/null/null.
     */
    private static List<String> industries(String body) throws Exception {
        return words(body).stream().map(m -> m.get("industry_no") + "/" + m.get("industry_name") + "/" + m.get("industry_term_zh_cn")).sorted().collect(Collectors.toList());
    }
}
