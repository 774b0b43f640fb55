/*
 * Returns the cached entries of one cache category, chosen by the request's "type" field. Most
 * types list keys by their category prefix, then read each key and leave out those whose value
 * reads as null. "apiBaseInfo" hands the whole answer to the loader service's showData, and
 * "apiMetadata" reads the single key given in "name". An unknown type yields an empty map.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.services.LoadCacheService;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ShowCacheService extends AbstractApiService{

    @Autowired
    private LoadCacheService loadCacheService;

    public ShowCacheService(){
        super();
        this.jsonSchemaFileName = "clean_cache_schema.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        // 获取请求类型
        String tType = tRequestJsonNode.get("type").asText();

        Set<String> tKeys = new HashSet<>();
        switch (tType){
            case "tenantProductMappingList":
                tKeys = cacheService.getKeysByPattern(CacheMapTypeEnum.tenant_product_mapping_list.getCode()+"*");
                break;
            case "apiVersionList":
                tKeys = cacheService.getKeysByPattern(CacheMapTypeEnum.api_version_list.getCode()+"*");
                break;
            case "dispatch":
                tKeys = cacheService.getKeysByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode()+"*");
                break;
            case "organizationList":
                tKeys = cacheService.getKeysByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode()+"*");
                break;
            case "apiBaseInfo":
                return loadCacheService.showData();
            case "apiMetadata":
                // The name is used as the complete cache key, with no category prefix added.
                tKeys.add(tRequestJsonNode.get("name").asText());
                break;
            case "omTenant":
                tKeys = cacheService.getKeysByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode()+"*");
                break;
            case "globalParam":
                tKeys = cacheService.getKeysByPattern(CacheMapTypeEnum.global_param_cachemap.getCode()+"*");
                break;
            // An unknown type leaves the key set empty, so the result is an empty map rather than
            // an error.
            default:
                break;
        }

        Map<String, Object> map = new HashMap<>();
        // Values that read as null are left out, so the map holds only keys that currently have a
        // value.
        for(String tKey : tKeys){
            Object cacheValue = cacheService.get(tKey);
            if(cacheValue != null) {
                map.put(tKey, cacheValue);
            }
        }

        return map;
    }
}
