/*
 * Integration tests that store API metadata through StdApiMetadataUpdate and then read, relate and
 * delete it, asserting result codes and table rows through the inherited call and jdbc helpers.
 * The api helper builds one API with a single version whose data_metadata echoes the version, so
 * reads show which version they returned. The first test runs store, read, relation and delete
 * steps in one method because each step relies on rows the earlier ones left. The second checks
 * per-version rows and keeps a shared API without tenant apart from a tenant's API of the same
 * name.
 */
package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ApiMetadataJobsTest extends MdcTestBase {

    /**
     * pExtra is spliced right after tenant_id and must start with a comma, such as
     * ,"parent_api_name":"h3api.a"; the version fills both api_version and data_metadata.k, so
     * api("h3api.a","1.10","") stores {"k":"1.10"}.
     */
    private static String api(String pName, String pVersion, String pExtra) {
        return """
                {"api_name":"%s","type":"sync","category":"c","provider":"p","tenant_id":"h3ten"%s,
                 "description":{"zh_TW":"d","zh_CN":"d","en":"d"},"remark":{"zh_TW":"r","zh_CN":"r","en":"r"},
                 "api_version_info":[{"api_version":"%s","approved_status":1,"idempotency":true,"data_metadata":{"k":"%s"}}]}""".formatted(pName, pExtra, pVersion, pVersion);
    }

    /**
     * Counts relation rows whose sub API is h3api.b of tenant h3ten, the row that b's
     * parent_api_name creates in the first update.
     */
    private static int relations() {
        return jdbc.queryForObject("select count(*) from api_relation where sub_api_name='h3api.b' and sub_tenant_id='h3ten'", Integer.class);
    }

    @Test
    void storesReadsRelatesAndDeletesApis() throws Exception {
        String tA = "{\"api_name\":\"h3api.a\"}";
        // Because b names a as its parent, this update also writes the relation that relations()
        // counts.
        assertEquals("000", code(call("StdApiMetadataUpdate", "{\"api_data\":[" + api("h3api.a", "1.0", "") + "," + api("h3api.b", "1.0", ",\"parent_api_name\":\"h3api.a\"") + "]}", "userId", "u1")));
        // Storing 1.10 adds a second version of a and keeps 1.0: reads without api_version then
        // return 1.10, while a read naming 1.0 still finds the first data.
        assertEquals("000", code(call("StdApiMetadataUpdate", "{\"api_data\":[" + api("h3api.a", "1.10", "") + "]}")));
        // An API given only a name fails validation with 101.
        assertEquals("101", code(call("StdApiMetadataUpdate", "{\"api_data\":[{\"api_name\":\"h3api.c\"}]}")));

        Map<String, Object> tData = data(call("apiMetadataGetByApi", tA));
        assertEquals(Map.of("k", "1.10"), tData.get("data_metadata"));
        assertEquals("1.10", tData.get("api_version"));
        assertEquals("h3ten", tData.get("tenant_id"));
        assertEquals(true, tData.get("idempotency"));
        // 201 for an unknown API name, and 202 below for a known API with an unknown version.
        assertEquals("201", code(call("apiMetadataGetByApi", "{\"api_name\":\"h3api.none\"}")));
        assertEquals(Map.of("k", "1.0"), ((Map<?, ?>) data(call("apiMetadataGetByApi", "{\"api_name\":\"h3api.a\",\"api_version\":\"1.0\"}"))).get("data_metadata"));
        assertEquals("202", code(call("apiMetadataGetByApi", "{\"api_name\":\"h3api.a\",\"api_version\":\"9.9\"}")));

        tData = data(call("ApiBaseInfoGet", "{\"api_name\":\"h3api.a\",\"tenant_id\":\"h3ten\"}"));
        // Map equality also proves that ApiBaseInfoGet returns no fields beyond these four.
        assertEquals(Map.of("api_name", "h3api.a", "tenant_id", "h3ten", "api_version", "1.10", "idempotency", true), tData);
        assertEquals("201", code(call("ApiBaseInfoGet", "{\"api_name\":\"h3api.none\"}")));

        // the update stored b's parent; a relation the other way round is refused
        assertEquals(1, relations());
        String tRelation = "{\"parent_api_name\":\"%s\",\"sub_api_name\":\"%s\",\"sub_tenant_id\":\"h3ten\"}";
        assertEquals("304", code(call("ApiRelationSave", tRelation.formatted("h3api.b", "h3api.a"))));
        // An unknown parent gives 201, and a request missing the parent and tenant gives 101.
        assertEquals("201", code(call("ApiRelationSave", tRelation.formatted("h3api.none", "h3api.b"))));
        assertEquals("101", code(call("ApiRelationSave", "{\"sub_api_name\":\"h3api.b\"}")));
        // Deleting and then saving again moves the count from 1 to 0 and back to 1, so the delete
        // step below starts from one relation.
        assertEquals("000", code(call("ApiRelationDelete", "{\"sub_api_name\":\"h3api.b\",\"sub_tenant_id\":\"h3ten\"}")));
        assertEquals(0, relations());
        assertEquals("000", code(call("ApiRelationSave", tRelation.formatted("h3api.a", "h3api.b"), "userId", "u1")));
        assertEquals(1, relations());
        assertEquals("101", code(call("ApiRelationDelete", "{}")));

        // deleting b's last version with sendMqJudge also drops its relation
        assertEquals("101", code(call("stdApiMetadataDelete", "{\"api_info\":[{\"name\":\"h3api.a\"}]}")));
        // Both versions of a go in one call, so a later read of a answers 201.
        assertEquals("000", code(call("stdApiMetadataDelete", "{\"sendMqJudge\":true,\"api_info\":[{\"name\":\"h3api.a\",\"version\":\"1.0\",\"tenant_id\":\"h3ten\"},"
                + "{\"name\":\"h3api.a\",\"version\":\"1.10\",\"tenant_id\":\"h3ten\"},"
                + "{\"name\":\"h3api.b\",\"version\":\"1.0\",\"tenant_id\":\"h3ten\"}]}")));
        assertEquals("201", code(call("apiMetadataGetByApi", tA)));
        assertEquals(0, relations());
    }

    @Test
    void keepsEachVersionsOwnDataAndTheSharedApiApartFromATenantsApi() throws Exception {
        // Replacing the closing }}]} appends a second version object: 1.0 approved and idempotent,
        // and 2.0 unapproved and not idempotent.
        String tTwo = api("t9api.v", "1.0", "").replace("}}]}", "}},{\"api_version\":\"2.0\",\"approved_status\":0,\"idempotency\":false,\"data_metadata\":{\"k\":\"2.0\"}}]}");
        assertEquals("000", code(call("StdApiMetadataUpdate", "{\"api_data\":[" + tTwo + "]}")));
        // The expected 1L and 0L match the Long values the rows come back with, and ordering by
        // version fixes the list order.
        assertEquals(List.of(Map.of("version", "1.0", "approved_status", 1L, "idempotency", true, "metadata", "{\"k\":\"1.0\"}"),
                        Map.of("version", "2.0", "approved_status", 0L, "idempotency", false, "metadata", "{\"k\":\"2.0\"}")),
                jdbc.queryForList("select v.version, v.approved_status, v.idempotency, m.metadata from api a join api_version v on v.api_id = a.id "
                        + "join api_metadata m on m.api_version_id = v.id where a.name = 't9api.v' order by v.version"));

        // a shared api (no tenant_id) beside a tenant's api of the same name
        String tShared = api("t9api.s", "1.0", "").replace(",\"tenant_id\":\"h3ten\"", "").replace("{\"k\":\"1.0\"}", "{\"k\":\"shared\"}");
        // A tenant copy and a shared copy of t9api.s are stored in one update with different
        // metadata, {"k":"1.0"} and {"k":"shared"}, so the query can tell the rows apart; ifnull
        // shows the shared row's null tenant as '-'.
        assertEquals("000", code(call("StdApiMetadataUpdate", "{\"api_data\":[" + api("t9api.s", "1.0", "") + "," + tShared + "]}")));
        String tRows = "select ifnull(a.tenant_id, '-') from api a join api_version v on v.api_id = a.id join api_metadata m on m.api_version_id = v.id "
                + "where a.name = 't9api.s' and m.metadata = ?";
        assertEquals(List.of("h3ten"), jdbc.queryForList(tRows, String.class, "{\"k\":\"1.0\"}"));
        assertEquals(List.of("-"), jdbc.queryForList(tRows, String.class, "{\"k\":\"shared\"}"));
        // Deleting without tenant_id removes the shared API and leaves the h3ten row.
        assertEquals("000", code(call("stdApiMetadataDelete", "{\"api_info\":[{\"name\":\"t9api.s\",\"version\":\"1.0\"}]}")));
        assertEquals(List.of("h3ten"), jdbc.queryForList("select tenant_id from api where name = 't9api.s'", String.class));
    }
}
