/*
 * Creates or repoints the parent of a sub API, either for a tenant or with a null tenant when none
 * is given. processData gathers the two names, the optional sub tenant and the header user id.
 * saveApiRelation then checks both APIs, rejects chains and upserts the single relation row for
 * that sub name and tenant. After saving, it evicts the sub API's idempotency cache entry.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.ApiNameNotExistException;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.ApiRelation;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.LocalCacheService;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * API關聯(父API-子API)保存: 一個子API(依租戶)只有一個父API, 且關聯只有一層
 */
@Service
public class ApiRelationSaveService extends AbstractApiService {

    @Autowired
    private ApiDao apiDao;

    @Autowired
    private LocalCacheService localCacheService;

    public ApiRelationSaveService() {
        this.jsonSchemaFileName = "api_relation_save.json";
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        // A missing or blank sub_tenant_id leaves tTenantId null, and every lookup and the saved
        // row then use that null.
        String tTenantId = null;
        if (tRequestJsonNode.get(MdcConstant.SUB_TENANT_ID) != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get(MdcConstant.SUB_TENANT_ID).asText())) {
            tTenantId = tRequestJsonNode.get(MdcConstant.SUB_TENANT_ID).asText();
        }
        saveApiRelation(tRequestJsonNode.get(MdcConstant.PARENT_API_NAME).asText(), tRequestJsonNode.get(MdcConstant.SUB_API_NAME).asText(), tTenantId,
                (String) DWServiceContext.getContext().getRequestHeader().get(MdcConstant.USERID));
        StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
        String tDescription = getDescriptionByLocale(tStateCode, locale);
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, null));
    }

    /**
     * 建立或更新子API(pTenantId為空: 共用API)的父API關聯; 父API須存在(租戶或共用), 子API須存在於該租戶;
     * 父API已是子API或子API已是父API時拋出304
     */
    public void saveApiRelation(String pParentApiName, String pSubApiName, String pTenantId, String pUserId) throws BaseException {
        // Both APIs must pass judgeApi before any relation is read: the parent with flag true and
        // the sub with flag false. Each failure names the API that failed the check.
        if (!apiDao.judgeApi(pParentApiName, pTenantId, true)) {
            throw new ApiNameNotExistException(pParentApiName, this.getClass());
        }
        if (!apiDao.judgeApi(pSubApiName, pTenantId, false)) {
            throw new ApiNameNotExistException(pSubApiName, this.getClass());
        }
        // Rejects any request that would build a two-level chain. Example: with A the parent of B,
        // making B the parent of C fails because B is already a sub, and making C the parent of A
        // fails because A is already a parent.
        if (apiRelationDao.judgeIsSub(pParentApiName, pTenantId) != null || apiRelationDao.judgeIsParent(pSubApiName, pTenantId) != null) {
            throw new BaseException("parent_api_name(" + pParentApiName + "),sub_api_name(" + pSubApiName + ")", this.getClass(),
                    ValidateStateEnum.PARENT_API_RELATION_IS_EXIT);
        }
        // One timestamp serves both the create and modified fields of a new row, so those two
        // values are equal.
        LocalDateTime tNow = LocalDateTime.now();
        // An existing row for the same sub and tenant is reused, so a sub API keeps a single
        // parent and its create date and creator are preserved. Only a new row gets those fields
        // set here.
        ApiRelation tRelation = apiRelationDao.getRelationBySubInfo(pSubApiName, pTenantId);
        if (tRelation == null) {
            tRelation = new ApiRelation();
            tRelation.setSubApiName(pSubApiName);
            tRelation.setSubTenantId(pTenantId);
            tRelation.setCreateDate(tNow);
            tRelation.setCreateBy(pUserId);
        }
        tRelation.setParentApiName(pParentApiName);
        tRelation.setModifiedDate(tNow);
        tRelation.setModifiedBy(pUserId);
        apiRelationDao.save(tRelation);
        // The cache eviction runs after the save and is keyed by the sub API name, without the
        // tenant.
        localCacheService.remove(CacheMapTypeEnum.api_relation_idempotency_cachemap, pSubApiName);
        log.info("保存API关联关系: parent=" + pParentApiName + ", sub=" + pSubApiName + ", tenant=" + pTenantId + ", user=" + pUserId);
    }
}
