/*
 * Lists every API registered for a product together with how it is dispatched. The product name
 * from the request drives a fetch of ProductApiDispatchInfo rows, and each row becomes an object
 * holding the API name, EOC level and field name. The data node echoes the product name and
 * carries these objects under api_list.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.ProductApiDispatchInfoDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.ProductApiDispatchInfo;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 查詢產品下所有 API 及其分發方式 (EOC 層級與欄位)。
 */
@Service
public class TenantProductApiDispatchInfoGetService extends AbstractApiService {

    /**
     * Queried with only the product name condition.
     */
    @Autowired
    private ProductApiDispatchInfoDao productApiDispatchInfoDao;

    public TenantProductApiDispatchInfoGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.TENANT_PRD_API_DISPATCH_INFO_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        String tProdName = tRequestJsonNode.get(MdcConstant.PROD_NAME).asText();

        Map<String, String> tCondition = new HashMap<>();
        tCondition.put(MdcConstant.PROD_NAME, tProdName);
        ArrayNode tApiAryNode = mapper.createArrayNode();
        // Only the product name filter is set, so every API of that product is returned in the
        // DAO's order; an unknown product gives an empty api_list, not an error.
        for (ProductApiDispatchInfo tInfo : productApiDispatchInfoDao.fetch(tCondition)) {
            ObjectNode tApiNode = tApiAryNode.addObject();
            tApiNode.put(MdcConstant.API_NAME, tInfo.getApiName());
            tApiNode.put(MdcConstant.EOC_LEVEL, tInfo.getEocLevel());
            // field_name here and api_list below are literal keys rather than MdcConstant values,
            // so renaming them changes the response fields directly.
            tApiNode.put("field_name", tInfo.getFieldName());
        }

        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.put(MdcConstant.PROD_NAME, tProdName);
        tDataNode.set("api_list", tApiAryNode);

        // The response code and description come from the validator's state.
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
