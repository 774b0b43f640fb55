/*
 * Returns the dispatch organization mappings a tenant has for one product. The tenant's version,
 * read from IAM, decides which DispatchService method runs: v2 tenants go through getDispatchV2
 * and every other version through getDispatch. The returned list of maps is converted to JSON and
 * placed in the data node along with the tenant id and product name.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.DispatchService;
import com.drarenor.metadatacache.util.IamVerifyServiceUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 租戶產品清單(依產品名稱)查詢：租戶該產品可分發的機構對應 (依租戶版本取 v1 或 v2，經 tenant_product_dispatch_cachemap 快取)。
 */
@Service
public class TenantProductInfoGetService extends AbstractApiService {

    /**
     * Provides both the v1 and v2 dispatch lookups chosen below.
     */
    @Autowired
    private DispatchService dispatchService;

    public TenantProductInfoGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.TENANT_PRD_INFO_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
        String tProdName = tRequestJsonNode.get(MdcConstant.PROD_NAME).asText();

        String tVersion = IamVerifyServiceUtil.getCurrentTenantVersion(tTenantId);
        List<Map<String, Object>> tDispatchList;
        // The comparison ignores case, and a null version takes the v1 path because
        // equalsIgnoreCase returns false for null.
        if (MdcConstant.TENANT_VERSION_V2.equalsIgnoreCase(tVersion)) {
            tDispatchList = dispatchService.getDispatchV2(tTenantId, tProdName);
        } else {
            tDispatchList = dispatchService.getDispatch(tTenantId, tProdName);
        }

        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.put(MdcConstant.TENANT_ID, tTenantId);
        tDataNode.put(MdcConstant.PROD_NAME, tProdName);
        // valueToTree turns the list of maps into an array node, keeping each map's keys exactly
        // as DispatchService returned them.
        tDataNode.set(MdcConstant.DISPATCH, mapper.valueToTree(tDispatchList));

        // The response code and description come from the validator's state.
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
