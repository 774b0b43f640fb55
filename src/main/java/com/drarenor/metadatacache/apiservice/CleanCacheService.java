/*
 * Clears caches according to the request's type field. Most types remove every cacheService key
 * matching a CacheMapTypeEnum code followed by *. apiBaseInfo collects the api_base_info keys from
 * cacheService together with the keys LoadCacheService currently shows, and removes each one
 * through LoadCacheService. apiMetadata removes the single key given in name. An unrecognized type
 * removes nothing but still logs and returns the validation state's code.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.LoadCacheService;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 清除快取：清除 ShowCacheService 依同一 type 所顯示的快取 (未知的 type 不清除任何快取)。
 */
@Service
public class CleanCacheService extends AbstractApiService {

    @Autowired
    private LoadCacheService loadCacheService;

    public CleanCacheService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.CLEAN_CACHE_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        // type is read without a null check, and the switch compares it case-sensitively against
        // the literal names.
        String tType = tRequestJsonNode.get("type").asText();

        switch (tType) {
            case "tenantProductMappingList":
                // Each pattern is the constant's code with * appended, passed to removeByPattern.
                cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_mapping_list.getCode() + "*");
                break;
            case "apiVersionList":
                cacheService.removeByPattern(CacheMapTypeEnum.api_version_list.getCode() + "*");
                break;
            case "dispatch":
                cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode() + "*");
                break;
            case "organizationList":
                cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode() + "*");
                break;
            case "apiBaseInfo":
                // 本地與 Redis 的 api_base_info 快取 Map 都清除
                Set<String> tMapKeys = cacheService.getKeysByPattern(CacheMapTypeEnum.api_base_info_cachemap.getCode() + "*");
                // Keys from both sources go into one set, so a key present in both is removed only
                // once.
                tMapKeys.addAll(loadCacheService.showData().keySet());
                for (String tMapKey : tMapKeys) {
                    loadCacheService.removeData(tMapKey);
                }
                break;
            case "apiMetadata":
                // name is used as an exact key with no pattern, and it is read only for this type.
                cacheService.remove(tRequestJsonNode.get("name").asText());
                break;
            case "omTenant":
                cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode() + "*");
                break;
            case "globalParam":
                cacheService.removeByPattern(CacheMapTypeEnum.global_param_cachemap.getCode() + "*");
                break;
            default:
                break;
        }
        // This log line is written for every type, unknown ones included.
        log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取：type = " + tType);

        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), null));
    }
}
