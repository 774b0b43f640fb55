/*
 * Returns the OM tenant id for a tenant, which is the integration id of the tenant's first mapping
 * with eoc level enterprise_id. The value is cached under om_tenant_cachemap:tenant id.
 * CloudMappingSettingUpdateService.clearMappingCache removes all om_tenant_cachemap keys, so the
 * next call after a mapping change reads the database again.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.enums.EocLevelEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * OM_TENANTID依據租戶ID查詢：租戶集團級機構對應的運營 (OM) id，經 om_tenant_cachemap:租戶 快取；查無時回 206。
 */
@Service
public class OmTenantIdGetService extends AbstractApiService {

    @Autowired
    private EocIntgMappingDao eocIntgMappingDao;

    public OmTenantIdGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.OM_TENANTID_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();

        String tKey = CacheMapTypeEnum.om_tenant_cachemap.getCode() + ":" + tTenantId;
        // A cache hit skips the database and returns the stored value, even if the mappings have
        // since changed without the cache being cleared.
        Object tOmTenantId = cacheService.get(tKey);
        if (tOmTenantId == null) {
            Map<String, String> tCondition = new HashMap<>();
            tCondition.put(MdcConstant.TENANT_ID, tTenantId);
            tCondition.put(MdcConstant.EOC_LEVEL, EocLevelEnum.enterprise_id.toString());
            // Only the first row is used when several match, in whatever order fetch returns them.
            List<EocIntgMapping> tMappings = eocIntgMappingDao.fetch(tCondition);
            // No row, or a first row with an empty or blank integration id, ends the request with
            // a BaseException carrying OMINFO_RETRIEVED_FAILED, and nothing is cached.
            if (tMappings.isEmpty() || StringUtil.isEmptyOrSpace(tMappings.get(0).getIntgId())) {
                throw new BaseException("tenant_id(" + tTenantId + ")", this.getClass(), ValidateStateEnum.OMINFO_RETRIEVED_FAILED);
            }
            tOmTenantId = tMappings.get(0).getIntgId();
            cacheService.setSync(tKey, tOmTenantId);
        }

        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.put(MdcConstant.TENANT_ID, tTenantId);
        // The cached object is turned into text with toString.
        tDataNode.put("om_tenant_id", tOmTenantId.toString());

        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
