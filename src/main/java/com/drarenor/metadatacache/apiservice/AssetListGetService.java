/*
 * Searches asset records. processData copies the supported request fields into a condition map,
 * filling in paging defaults, and hands the map to ElasticsearchService.searchAssetDataDoc. The
 * returned node is wrapped, unchanged, as the response data together with the validation state
 * code and a description in this.locale. This method makes no check on the search result, so an
 * empty search is answered rather than turned into an exception.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.ElasticsearchService;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssetListGetService extends AbstractApiService {

    @Autowired
    private ElasticsearchService elasticsearchService;

    public AssetListGetService() {
        this.jsonSchemaFileName = "asset_list_get_schema.json";
    }


    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();


        //查詢條件
        Map<String, String> mapCondition = new HashMap<>();


        // Paging defaults are from 0 and size 50, kept as strings. A request value replaces them
        // only when it is non-blank, so "size": "" still asks for 50 records from offset 0.
        mapCondition.put("from", "0");
        mapCondition.put("size", "50");

        // Each optional field follows the same pattern: if it is present and not blank per
        // StringUtil.isEmptyOrSpace, it is copied as text. Numbers are copied as their text, e.g.
        // "from": 20 becomes "20".
        if (null != tRequestJsonNode.get("from")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("from").asText())) {
                mapCondition.put("from", tRequestJsonNode.get("from").asText());
            }
        }
        if (null != tRequestJsonNode.get("size")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("size").asText())) {
                mapCondition.put("size", tRequestJsonNode.get("size").asText());
            }
        }
        if (null != tRequestJsonNode.get("property_source")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("property_source").asText())) {
                mapCondition.put("property_source", tRequestJsonNode.get("property_source").asText());
            }
        }
        if (null != tRequestJsonNode.get("owner_product")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("owner_product").asText())) {
                mapCondition.put("owner_product", tRequestJsonNode.get("owner_product").asText());
            }
        }
        if (null != tRequestJsonNode.get("property_type")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("property_type").asText())) {
                mapCondition.put("property_type", tRequestJsonNode.get("property_type").asText());
            }
        }
        if (null != tRequestJsonNode.get("code")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("code").asText())) {
                mapCondition.put("code", tRequestJsonNode.get("code").asText());
            }
        }
        if (null != tRequestJsonNode.get("name")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("name").asText())) {
                mapCondition.put("name", tRequestJsonNode.get("name").asText());
            }
        }
        if (null != tRequestJsonNode.get("property_content")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("property_content").asText())) {
                // property_content is stored under the key content. Every other field keeps its
                // request name.
                mapCondition.put("content", tRequestJsonNode.get("property_content").asText());
            }
        }
        if (null != tRequestJsonNode.get("property_comment")) {
            if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("property_comment").asText())) {
                mapCondition.put("property_comment", tRequestJsonNode.get("property_comment").asText());
            }
        }


        // The map holds from and size, plus whichever filters passed their checks.
        ObjectNode tSearchResultNode = this.elasticsearchService.searchAssetDataDoc(mapCondition);


        // The state code comes from the validation result, so a completed search answers with the
        // code validation reported.
        StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
        String tDescription = getDescriptionByLocale(tStateCode, this.locale);
        ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, tSearchResultNode);

        return converJsonNodeToMap(tResponseJsonNode);
    }
}
