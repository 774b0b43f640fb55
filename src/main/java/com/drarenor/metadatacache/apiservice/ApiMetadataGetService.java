/*
 * Returns the definition and metadata of one API version, reading through cacheService.
 * processData builds the key from api_metadata_cachemap, the optional tenant, the name and the
 * optional version, returns the cached value when present and otherwise calls loadApiMetadata and
 * stores its result with setSync. loadApiMetadata resolves the version, loads its metadata rows
 * and leaves node building to ApiMetadataGetByApiService, so this service and that one produce the
 * same response shape.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.dao.ApiMetadataDao;
import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.ApiMetadataNotFoundException;
import com.drarenor.metadatacache.exception.ApiNameNotExistException;
import com.drarenor.metadatacache.exception.ApiVerNotFoundException;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.ApiMetadata;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Api Metadata 快取查詢：一個 API 版本 (未帶版本取最新版) 的定義與 metadata，經 Redis 鍵 code[:租戶]:名稱[:版本] 快取
 * (與 ApiDaoImpl 清除的鍵相同)。
 */
@Service
public class ApiMetadataGetService extends AbstractApiService {

    @Autowired
    private ApiDao apiDao;

    @Autowired
    private ApiVersionDao apiVersionDao;

    @Autowired
    private ApiMetadataDao apiMetadataDao;

    @Autowired
    private ApiMetadataGetByApiService apiMetadataGetByApiService;

    public ApiMetadataGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.API_METADATA_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        String tApiName = tRequestJsonNode.get("api_name").asText();
        String tApiVersion = StringUtil.isEmptyOrSpace(tRequestJsonNode.get("api_version")) ? null : tRequestJsonNode.get("api_version").asText();
        String tTenantId = StringUtil.isEmptyOrSpace(tRequestJsonNode.get("tenant_id")) ? null : tRequestJsonNode.get("tenant_id").asText();

        // Example: tenant T, name N and no version give code:T:N, while no tenant with version 1.0
        // gives code:N:1.0; a request without a version is cached apart from one that names the
        // latest version.
        String tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + (tTenantId == null ? "" : ":" + tTenantId) + ":" + tApiName
                + (tApiVersion == null ? "" : ":" + tApiVersion);
        Object tCached = cacheService.get(tKey);
        JsonNode tDataNode;
        if (tCached != null) {
            log.info("命中快取: " + tKey);
            // valueToTree turns whatever object the cache returns back into a JSON tree for the
            // response.
            tDataNode = mapper.valueToTree(tCached);
        } else {
            tDataNode = loadApiMetadata(tApiName, tApiVersion, tTenantId);
            // Only successful loads reach this line, because loadApiMetadata throws on every miss,
            // so failed lookups go to the database again on each call.
            cacheService.setSync(tKey, tDataNode);
        }
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }

    /** 讀資料庫：回應欄位由 ApiMetadataGetByApiService 組成。 */
    private ObjectNode loadApiMetadata(String pApiName, String pApiVersion, String pTenantId) throws Exception {
        ApiVersion tApiVersion;
        if (pApiVersion == null) {
            // Without a version, the API is found by name alone or by name and tenant, and then
            // its latest version is taken.
            Api tApi = pTenantId == null ? apiDao.getByName(pApiName) : apiDao.getByNameAndTenantId(pApiName, pTenantId);
            if (tApi == null) {
                throw new ApiNameNotExistException(pApiName, this.getClass());
            }
            tApiVersion = apiVersionDao.getLatestVerByApiId(tApi.getId());
        } else {
            // With a version, a single DAO call resolves name, optional tenant and version
            // together.
            tApiVersion = pTenantId == null ? apiVersionDao.getByApiNameAndVer(pApiName, pApiVersion)
                    : apiVersionDao.getByApiNameTenantVer(pApiName, pTenantId, pApiVersion);
        }
        if (tApiVersion == null) {
            // The message carries the name, or name:version when a version was asked for.
            throw new ApiVerNotFoundException(pApiName + (pApiVersion == null ? "" : ":" + pApiVersion), this.getClass());
        }
        List<ApiMetadata> tApiMetadatas = apiMetadataDao.getByApiVersionId(tApiVersion.getId());
        // A null list and an empty list both raise ApiMetadataNotFoundException.
        if (tApiMetadatas == null || tApiMetadatas.isEmpty()) {
            throw new ApiMetadataNotFoundException(this.getClass());
        }
        // Only the first metadata row is used, and any further rows for the version are ignored;
        // the name passed is the one stored on the API, not the request's.
        return apiMetadataGetByApiService.createApiMetadataNode(tApiVersion.getApi().getName(), tApiVersion.getApi(), tApiVersion, tApiMetadatas.get(0));
    }
}
