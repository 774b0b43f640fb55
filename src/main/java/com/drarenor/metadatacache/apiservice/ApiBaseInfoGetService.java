/*
 * Looks up the newest version of an API that a tenant can use and reports its version string and
 * idempotency flag. processData reads api_name and an optional tenant_id, calls getBaseInfo and
 * turns a null result into ApiNameNotExistException. On a miss in the api_base_info_cachemap hash
 * held by LoadCacheService, getBaseInfo queries ApiVersionDao, picks the latest version and stores
 * a four-entry map back, so later calls for the same name and tenant skip the database.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.ApiNameNotExistException;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.services.LoadCacheService;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * API 基本資訊查詢：租戶可用的 API (租戶自訂與共用) 的最新版本及其冪等設定，經 api_base_info_cachemap 快取。
 */
@Service
public class ApiBaseInfoGetService extends AbstractApiService {

    @Autowired
    private ApiVersionDao apiVersionDao;

    @Autowired
    private LoadCacheService loadCacheService;

    public ApiBaseInfoGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.API_BASE_INFO_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        String tApiName = tRequestJsonNode.get("api_name").asText();
        // A tenant_id that is present but JSON null still yields a string, because asText on a
        // null node gives "null"; only an absent field becomes Java null.
        String tTenantId = tRequestJsonNode.get("tenant_id") == null ? null : tRequestJsonNode.get("tenant_id").asText();

        ApiVersion tApiVersion = getBaseInfo(tApiName, tTenantId);
        // getBaseInfo returns null only when no version row exists, and that becomes an exception
        // rather than an empty reply.
        if (tApiVersion == null) {
            throw new ApiNameNotExistException(this.getClass());
        }
        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.put("api_name", tApiName);
        // The reply leaves tenant_id out when the found API's tenant is empty or whitespace, so
        // shared APIs come back without it.
        if (!StringUtil.isEmptyOrSpace(tApiVersion.getApi().getTenantId())) {
            tDataNode.put("tenant_id", tApiVersion.getApi().getTenantId());
        }
        tDataNode.put("api_version", tApiVersion.getVersion());
        tDataNode.put("idempotency", tApiVersion.isIdempotency());
        return converJsonNodeToMap(createResponseJsonNode(SUCCESS_STATE.getCode(), getDescriptionByLocale(SUCCESS_STATE, locale), tDataNode));
    }

    /**
     * 租戶可用的 API 最新版本 (只帶版本、冪等、API 名稱與租戶)；快取 Map 鍵為 code:api名稱，欄位為租戶 (無租戶為空字串)。
     * 查無時回傳 null。
     */
    @SuppressWarnings("unchecked")
    protected ApiVersion getBaseInfo(String pApiName, String pTenantId) {
        String tMapKey = CacheMapTypeEnum.api_base_info_cachemap.getCode() + ":" + pApiName;
        // Example: api X with no tenant reads field "" of hash code:X, and with tenant T it reads
        // field T of the same hash, so one hash holds every tenant's view of X.
        String tField = StringUtils.isBlank(pTenantId) ? "" : pTenantId;
        Map<String, Object> tInfo = (Map<String, Object>) loadCacheService.getData(tMapKey, tField);
        if (tInfo == null) {
            List<ApiVersion> tApiVersions = apiVersionDao.getBaseInfoByApiNameAndTenantId(pApiName, pTenantId);
            // Among the returned rows, getLastedVersion picks the one to cache; an empty or null
            // list goes straight to null.
            ApiVersion tLatest = CollectionUtils.isEmpty(tApiVersions) ? null : getLastedVersion(tApiVersions);
            // Misses are not cached, so an unknown name queries the database on every call.
            if (tLatest == null) {
                return null;
            }
            tInfo = new HashMap<>();
            tInfo.put("api_name", pApiName);
            // Stores the owning API's tenant, not the requested one, so the reply shows where the
            // version actually comes from.
            tInfo.put("tenant_id", tLatest.getApi().getTenantId());
            tInfo.put("api_version", tLatest.getVersion());
            tInfo.put("idempotency", tLatest.isIdempotency());
            loadCacheService.putData(tMapKey, tField, tInfo);
        }
        // Both the cached and the freshly loaded path rebuild a minimal ApiVersion from the map,
        // so only name, tenant, version and idempotency are set and other fields keep their
        // defaults.
        Api tApi = new Api();
        tApi.setName((String) tInfo.get("api_name"));
        tApi.setTenantId((String) tInfo.get("tenant_id"));
        ApiVersion tApiVersion = new ApiVersion();
        tApiVersion.setApi(tApi);
        tApiVersion.setVersion((String) tInfo.get("api_version"));
        // Boolean.TRUE.equals treats a missing or non-Boolean value as false instead of throwing.
        tApiVersion.setIdempotency(Boolean.TRUE.equals(tInfo.get("idempotency")));
        return tApiVersion;
    }
}
