/*
 * Lists the relations of one API. It first checks through ApiDao.judgeApi that the API exists for
 * the given tenant, then collects relations from both getRelationBySub overloads. Each relation is
 * returned under data.api_relation as parent name, sub name and, when set, sub tenant id. An empty
 * list is a normal result; a missing API ends the request with ApiNameNotExistException before any
 * relation is read.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.exception.ApiNameNotExistException;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.ApiRelation;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * API關聯查詢: API (租戶自訂或共用) 作為子API時與其父API、作為父API時與其子API的關聯 (租戶的與共用的)。
 */
@Service
public class ApiRelationGetService extends AbstractApiService {

    @Autowired
    private ApiDao apiDao;

    public ApiRelationGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.API_RELATION_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        String tApiName = tRequestJsonNode.get(MdcConstant.API_NAME).asText();
        // A tenant_id judged empty becomes null and is passed that way to both the existence check
        // and the relation queries.
        String tTenantId = StringUtil.isEmptyOrSpace(tRequestJsonNode.get(MdcConstant.TENANT_ID)) ? null : tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
        if (!apiDao.judgeApi(tApiName, tTenantId, true)) {
            throw new ApiNameNotExistException(tApiName, this.getClass());
        }
        // The name-based overload fills the list first, and the overload given a one-element list
        // is appended after it. The results are not merged, so the array order follows the two
        // calls.
        List<ApiRelation> tRelations = new ArrayList<>(apiRelationDao.getRelationBySub(tApiName, tTenantId));
        tRelations.addAll(apiRelationDao.getRelationBySub(Collections.singletonList(tApiName), tTenantId));
        ArrayNode tRelationAryNode = mapper.createArrayNode();
        for (ApiRelation tRelation : tRelations) {
            ObjectNode tRelationNode = tRelationAryNode.addObject().put(MdcConstant.PARENT_API_NAME, tRelation.getParentApiName())
                    .put(MdcConstant.SUB_API_NAME, tRelation.getSubApiName());
            // sub_tenant_id is omitted, rather than written as null, for relations that have no
            // sub tenant.
            if (tRelation.getSubTenantId() != null) {
                tRelationNode.put(MdcConstant.SUB_TENANT_ID, tRelation.getSubTenantId());
            }
        }
        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.set("api_relation", tRelationAryNode);
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
