/*
 * Lists API versions chosen by a build_time and an optional provider, each rendered with its API's
 * definition plus version, approval status, idempotency and build time. processData parses the
 * time, asks ApiVersionDao.getApiInfo for the rows and reuses ApiListGetService.createApiNode for
 * the API fields, so this reply and the API list describe an API the same way.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.DateUtil;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * API 詳細資訊查詢：build_time 之後建立的 API 版本 (可限提供者) 及其 API 的定義。
 */
@Service
public class ApiInfoGetService extends AbstractApiService {

    @Autowired
    private ApiVersionDao apiVersionDao;

    public ApiInfoGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.API_INFO_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        Calendar tBuildTime = Calendar.getInstance();
        // build_time must match DateUtil.FORMAT_TO_SECOND, or a ParseException leaves processData;
        // a new SimpleDateFormat per call keeps that non-thread-safe class unshared.
        tBuildTime.setTime(new SimpleDateFormat(DateUtil.FORMAT_TO_SECOND).parse(tRequestJsonNode.get("build_time").asText()));
        // A missing or blank provider is passed to the DAO as null.
        String tProvider = StringUtil.isEmptyOrSpace(tRequestJsonNode.get("provider")) ? null : tRequestJsonNode.get("provider").asText();

        ArrayNode tApiInfoAryNode = mapper.createArrayNode();
        List<ApiVersion> tApiVersions = apiVersionDao.getApiInfo(tBuildTime, tProvider);
        // A null result gives an empty api_info array rather than an error.
        if (tApiVersions != null) {
            for (ApiVersion tApiVersion : tApiVersions) {
                // Version fields are appended to the node that createApiNode returns, so each
                // element mixes API and version data; getBuildTime must be non-null for the
                // formatting to succeed.
                tApiInfoAryNode.add(ApiListGetService.createApiNode(mapper, tApiVersion.getApi()).put("api_version", tApiVersion.getVersion())
                        .put("approved_status", tApiVersion.getApprovedStatus()).put("idempotency", tApiVersion.isIdempotency())
                        .put("build_time", DateUtil.formatToSecond(tApiVersion.getBuildTime().getTime())));
            }
        }
        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.set("api_info", tApiInfoAryNode);
        // The reply state follows the validator's state code, unlike ApiBaseInfoGetService, which
        // always reports SUCCESS_STATE.
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
