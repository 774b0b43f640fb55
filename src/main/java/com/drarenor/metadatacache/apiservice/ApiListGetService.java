/*
 * Lists APIs matching an optional name and tenant, each with all its versions. processData builds
 * a condition map from the request, fetches Api rows through ApiDao and then each API's versions
 * through ApiVersionDao, so one request makes one query plus one per API found. createApiNode is
 * static and package-visible so that ApiInfoGetService can render API fields the same way.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * API 資訊列表查詢：依名稱前綴與租戶 (未帶租戶為共用 API) 列出 API 及其各版本。
 */
@Service
public class ApiListGetService extends AbstractApiService {

    @Autowired
    private ApiDao apiDao;

    @Autowired
    private ApiVersionDao apiVersionDao;

    public ApiListGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.API_LIST_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        // Only non-blank request fields enter the condition; with neither present, an empty map is
        // passed to fetch.
        Map<String, String> tCondition = new HashMap<>();
        if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("api_name"))) {
            tCondition.put("name", tRequestJsonNode.get("api_name").asText());
        }
        if (!StringUtil.isEmptyOrSpace(tRequestJsonNode.get("tenant_id"))) {
            tCondition.put("tenant_id", tRequestJsonNode.get("tenant_id").asText());
        }
        ArrayNode tApiAryNode = mapper.createArrayNode();
        // The fetched list is iterated without a null check, unlike the version list below, so
        // fetch must return a list.
        for (Api tApi : apiDao.fetch(tCondition)) {
            ObjectNode tApiNode = createApiNode(mapper, tApi);
            // putArray attaches the array before it is filled, so an API with no versions still
            // carries an empty api_version_info.
            ArrayNode tVersionAryNode = tApiNode.putArray("api_version_info");
            List<ApiVersion> tApiVersions = apiVersionDao.getByApiId(tApi.getId());
            if (tApiVersions != null) {
                for (ApiVersion tApiVersion : tApiVersions) {
                    tVersionAryNode.addObject().put("api_version", tApiVersion.getVersion())
                            .put("approved_status", tApiVersion.getApprovedStatus()).put("idempotency", tApiVersion.isIdempotency());
                }
            }
            tApiAryNode.add(tApiNode);
        }
        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.set("api_data", tApiAryNode);
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }

    /** API 的定義欄位 (名稱、租戶、套件、呼叫類型、分類、提供者、描述、備註)。 */
    static ObjectNode createApiNode(ObjectMapper pMapper, Api pApi) {
        // tenant_id and package_name are left out when empty or whitespace, while the other fields
        // are always written and become JSON null when their value is null.
        ObjectNode tApiNode = pMapper.createObjectNode();
        tApiNode.put("api_name", pApi.getName());
        if (!StringUtil.isEmptyOrSpace(pApi.getTenantId())) {
            tApiNode.put("tenant_id", pApi.getTenantId());
        }
        if (!StringUtil.isEmptyOrSpace(pApi.getPackageName())) {
            tApiNode.put("package_name", pApi.getPackageName());
        }
        tApiNode.put("type", pApi.getInvokedType());
        tApiNode.put("category", pApi.getCategory());
        tApiNode.put("provider", pApi.getProvider());
        // Description and remark are nested objects keyed zh_TW, zh_CN and en, each possibly null.
        tApiNode.putObject("description").put("zh_TW", pApi.getDescriptionZhTw()).put("zh_CN", pApi.getDescriptionZhCn()).put("en", pApi.getDescriptionEn());
        tApiNode.putObject("remark").put("zh_TW", pApi.getRemarkZhTw()).put("zh_CN", pApi.getRemarkZhCn()).put("en", pApi.getRemarkEn());
        return tApiNode;
    }
}
