/*
 * Deletes the relation whose sub API is the requested name within the requested tenant, passing a
 * null tenant when none is given. processData reads the request, takes the user id from the
 * service context's request header and calls deleteApiRelation, which is public and can also be
 * called directly. The response carries only the validation state's code and localized
 * description, with no data node, whether or not a relation was found.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.ApiRelation;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.LocalCacheService;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * API關聯刪除: 刪除子API(依租戶)與其父API的關聯
 */
@Service
public class ApiRelationDeleteService extends AbstractApiService {

    @Autowired
    private LocalCacheService localCacheService;

    public ApiRelationDeleteService() {
        this.jsonSchemaFileName = "api_relation_delete.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        // tTenantId stays null when sub_tenant_id is missing or blank, and null is then passed on
        // to the relation lookup.
        String tTenantId = null;
        if (tRequestJsonNode.get(MdcConstant.SUB_TENANT_ID) != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get(MdcConstant.SUB_TENANT_ID).asText())) {
            tTenantId = tRequestJsonNode.get(MdcConstant.SUB_TENANT_ID).asText();
        }
        // The user id is used only in the log line; a missing header value stays null through the
        // String cast.
        deleteApiRelation((String) DWServiceContext.getContext().getRequestHeader().get(MdcConstant.USERID),
                tRequestJsonNode.get(MdcConstant.SUB_API_NAME).asText(), tTenantId);
        StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
        String tDescription = getDescriptionByLocale(tStateCode, locale);
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, null));
    }

    /**
     * 刪除子API pApiName(pTenantId為空: 共用API)的關聯; 無關聯時不做任何事
     */
    public void deleteApiRelation(String pUserId, String pApiName, String pTenantId) {
        ApiRelation tRelation = apiRelationDao.getRelationBySubInfo(pApiName, pTenantId);
        if (tRelation != null) {
            // The record is removed by its id. Then the idempotency cache entry keyed by the sub
            // API name alone, without the tenant, is evicted.
            apiRelationDao.remove(tRelation.getId());
            localCacheService.remove(CacheMapTypeEnum.api_relation_idempotency_cachemap, pApiName);
            log.info("删除API关联关系: parent=" + tRelation.getParentApiName() + ", sub=" + pApiName + ", tenant=" + pTenantId + ", user=" + pUserId);
        }
    }
}
