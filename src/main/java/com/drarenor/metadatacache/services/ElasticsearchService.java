/*
 * Stores asset documents in one Elasticsearch index and searches them through the low-level REST
 * client. The client is created lazily and closed at shutdown. The index is created with a fixed
 * mapping on the first save, so a search before any save relies on ignore_unavailable to return
 * nothing. A search turns a flat condition map into a bool filter query and returns the total
 * count plus each hit's _source.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.metadatacache.constant.AssetConstant;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.apache.http.HttpHost;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;
import org.elasticsearch.client.RestClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 資產文件在Elasticsearch中的索引與查詢(低階REST client)
 */
@Service
public class ElasticsearchService {

    public static final String ASSET_INDEX = "mdc_asset_data";
    /**
     * Text fields also get a keyword sub-field for exact and wildcard matching; values longer than
     * 256 characters are not indexed there, so term and wildcard filters cannot match them.
     */
    private static final String TEXT_KEYWORD = "{\"type\":\"text\",\"fields\":{\"keyword\":{\"type\":\"keyword\",\"ignore_above\":256}}}";
    /**
     * content is an object with dynamic mapping off: only tables.name and tables.fields.name are
     * indexed, while the rest of content stays in _source but is not searchable.
     */
    private static final String ASSET_MAPPING = "{\"mappings\":{\"properties\":{"
            + "\"property_source\":" + TEXT_KEYWORD + ",\"owner_product\":" + TEXT_KEYWORD + ",\"property_type\":" + TEXT_KEYWORD
            + ",\"code\":" + TEXT_KEYWORD + ",\"name\":" + TEXT_KEYWORD + ",\"property_comment\":" + TEXT_KEYWORD
            + ",\"content\":{\"type\":\"object\",\"dynamic\":false,\"properties\":{\"tables\":{\"properties\":{\"name\":" + TEXT_KEYWORD
            + ",\"fields\":{\"properties\":{\"name\":" + TEXT_KEYWORD + "}}}}}}}}}";

    private final ObjectMapper mapper = new ObjectMapper();

    @Value("${es.host}")
    private String host;
    @Value("${es.port}")
    private int port;

    private RestClient client;
    /**
     * Set once the index is known to exist. Several threads may still run the check at the same
     * time, which the already-exists handling tolerates.
     */
    private volatile boolean assetIndexReady;

    /**
     * synchronized so that concurrent first calls build a single client; after close() the next
     * call builds a new one.
     */
    private synchronized RestClient getClient() {
        if (client == null) {
            client = RestClient.builder(new HttpHost(host, port, "http")).build();
        }
        return client;
    }

    @PreDestroy
    public synchronized void close() throws IOException {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    /**
     * 以pId寫入(覆蓋)一份資產文件, 並立即refresh讓查詢可見
     */
    public void saveAssetDataDoc(String pId, JsonNode pDoc) throws IOException {
        ensureAssetIndex();
        Request tRequest = new Request("PUT", "/" + ASSET_INDEX + "/_doc/" + URLEncoder.encode(pId, StandardCharsets.UTF_8));
        // refresh=true makes the document searchable as soon as the call returns, at the cost of
        // one refresh per save.
        tRequest.addParameter("refresh", "true");
        tRequest.setJsonEntity(mapper.writeValueAsString(pDoc));
        getClient().performRequest(tRequest);
    }

    /**
     * 依條件查詢資產文件: property_source/owner_product/property_type 精確比對, code/name 包含比對,
     * content 比對表名或欄位名, property_comment 片語比對; 回傳 count 與 data(文件內容)
     */
    public ObjectNode searchAssetDataDoc(Map<String, String> pCondition) throws IOException {
        ObjectNode tQuery = mapper.createObjectNode();
        // from and size default to 0 and 50; a non-numeric value throws NumberFormatException.
        tQuery.put(AssetConstant.FROM, Integer.parseInt(pCondition.getOrDefault(AssetConstant.FROM, "0")));
        tQuery.put(AssetConstant.SIZE, Integer.parseInt(pCondition.getOrDefault(AssetConstant.SIZE, "50")));
        // Without this, Elasticsearch caps hits.total at 10,000 by default, so the count would
        // only be a lower bound.
        tQuery.put("track_total_hits", true);
        // Every clause goes into filter, so each given condition must match and no scoring is
        // done; a condition with a null value is skipped.
        ArrayNode tFilter = tQuery.putObject("query").putObject("bool").putArray("filter");
        for (String tField : new String[]{AssetConstant.PROPERTY_SOURCE, AssetConstant.OWNER_PRODUCT, AssetConstant.PROPERTY_TYPE}) {
            if (pCondition.get(tField) != null) {
                tFilter.addObject().putObject("term").put(tField + AssetConstant.KEYWORD, pCondition.get(tField));
            }
        }
        for (String tField : new String[]{AssetConstant.CODE, AssetConstant.NAME}) {
            if (pCondition.get(tField) != null) {
                tFilter.add(wildcard(tField, pCondition.get(tField)));
            }
        }
        if (pCondition.get(AssetConstant.CONTENT) != null) {
            ObjectNode tBool = tFilter.addObject().putObject("bool");
            // should with minimum_should_match 1 lets the content term match either a table name
            // or a field name.
            tBool.putArray("should").add(wildcard(AssetConstant.CONTENT_TABLES_NAME, pCondition.get(AssetConstant.CONTENT)))
                    .add(wildcard(AssetConstant.CONTENT_TABLES_FIELDS_NAME, pCondition.get(AssetConstant.CONTENT)));
            tBool.put("minimum_should_match", 1);
        }
        if (pCondition.get(AssetConstant.PROPERTY_COMMENT) != null) {
            tFilter.addObject().putObject("match_phrase").put(AssetConstant.PROPERTY_COMMENT, pCondition.get(AssetConstant.PROPERTY_COMMENT));
        }
        Request tRequest = new Request("POST", "/" + ASSET_INDEX + "/_search");
        // A missing index then yields zero hits instead of an error.
        tRequest.addParameter("ignore_unavailable", "true");
        tRequest.setJsonEntity(tQuery.toString());
        JsonNode tHits = mapper.readTree(EntityUtils.toString(getClient().performRequest(tRequest).getEntity())).path("hits");
        ObjectNode tResult = mapper.createObjectNode();
        tResult.put(AssetConstant.COUNT, tHits.path("total").path("value").asLong());
        ArrayNode tData = tResult.putArray(AssetConstant.DATA);
        for (JsonNode tHit : tHits.path("hits")) {
            tData.add(tHit.get("_source"));
        }
        return tResult;
    }

    private ObjectNode wildcard(String pField, String pValue) {
        ObjectNode tNode = mapper.createObjectNode();
        // *, ? and backslash in the value are escaped so they match literally, and the value is
        // wrapped in stars for a contains match; for example, a*b becomes *a\*b*.
        tNode.putObject("wildcard").putObject(pField + AssetConstant.KEYWORD)
                .put("value", "*" + pValue.replaceAll("([*?\\\\])", "\\\\$1") + "*").put("case_insensitive", true);
        return tNode;
    }

    private void ensureAssetIndex() throws IOException {
        if (assetIndexReady) {
            return;
        }
        Response tHead = getClient().performRequest(new Request("HEAD", "/" + ASSET_INDEX));
        if (tHead.getStatusLine().getStatusCode() == 404) {
            Request tCreate = new Request("PUT", "/" + ASSET_INDEX);
            tCreate.setJsonEntity(ASSET_MAPPING);
            try {
                getClient().performRequest(tCreate);
            } catch (ResponseException e) {
                // Another instance may create the index between the HEAD and the PUT; that
                // specific error is ignored, and any other is rethrown.
                if (!EntityUtils.toString(e.getResponse().getEntity()).contains("resource_already_exists_exception")) {
                    throw e;
                }
            }
        }
        assetIndexReady = true;
    }
}
