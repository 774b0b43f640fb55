/*
 * Lists the distinct tenant ids found on UC APIs. The request supplies no filter and is only
 * logged. Each API returned by apiDao.getUcApi contributes its tenant id unless that id is blank,
 * and the ids are returned under the tenant list key in first-seen order.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 取得 UC 所有租戶資料列表：有 uc. API 的租戶。
 */
@Service
public class UcTenantListGetService extends AbstractApiService {

    /**
     * Only getUcApi is used here.
     */
    @Autowired
    private ApiDao apiDao;

    public UcTenantListGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.UC_TENANT_LIST_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + pValidatorResult.getJsonContent());
        Set<String> tTenantIds = new LinkedHashSet<>();
        for (Api tApi : apiDao.getUcApi()) {
            // Null, empty or whitespace-only tenant ids are skipped, and the LinkedHashSet drops
            // repeats while keeping the order of first appearance.
            if (!StringUtil.isEmptyOrSpace(tApi.getTenantId())) {
                tTenantIds.add(tApi.getTenantId());
            }
        }
        ObjectNode tDataNode = mapper.createObjectNode();
        // An empty API list still yields the key with an empty array.
        tDataNode.set(MdcConstant.TENANT_LIST, mapper.valueToTree(tTenantIds));
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
