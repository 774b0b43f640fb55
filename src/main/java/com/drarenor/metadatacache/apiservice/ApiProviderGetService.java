/*
 * Answers an API-provider query. It reads one or more service names and optional product name and
 * product uid filters from the validated request, loads the matching service records through
 * ServiceDao, and returns each one with its product's fields under data.provider. Without either
 * product filter it makes one lookup by all names; with one or both filters it makes one filtered
 * lookup per name and concatenates the results. The response code and localized description come
 * from the validation state through the inherited helpers.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.dao.ServiceDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * API 提供者查詢：提供各服務 (可限產品名稱、產品 uid) 的產品。
 */
@Service
public class ApiProviderGetService extends AbstractApiService {

    @Autowired
    private ServiceDao serviceDao;

    public ApiProviderGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.API_PROVIDER_GET_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        List<String> tServiceNames = new ArrayList<>();
        // service_name is iterated as an array, and each element's text is kept in request order,
        // duplicates included.
        tRequestJsonNode.get("service_name").forEach(x -> tServiceNames.add(x.asText()));
        // Each product filter becomes null when StringUtil.isEmptyOrSpace judges the field empty,
        // and two nulls are what select the unfiltered branch below.
        String tProdName = StringUtil.isEmptyOrSpace(tRequestJsonNode.get("prod_name")) ? null : tRequestJsonNode.get("prod_name").asText();
        String tProdUid = StringUtil.isEmptyOrSpace(tRequestJsonNode.get("product_uid")) ? null : tRequestJsonNode.get("product_uid").asText();

        List<com.drarenor.metadatacache.model.Service> tServices;
        // Example: service_name [a, b] with no prod_name and no product_uid makes one
        // getByServiceNames call. Adding product_uid instead makes two getByPrdAndServiceName
        // calls, with the results for a first, then b.
        if (tProdName == null && tProdUid == null) {
            tServices = serviceDao.getByServiceNames(tServiceNames);
        } else {
            tServices = new ArrayList<>();
            for (String tServiceName : tServiceNames) {
                tServices.addAll(serviceDao.getByPrdAndServiceName(tProdName, tProdUid, tServiceName));
            }
        }
        ArrayNode tProviderAryNode = mapper.createArrayNode();
        for (com.drarenor.metadatacache.model.Service tService : tServices) {
            Product tProduct = tService.getProduct();
            // A null service version is written as an empty string. The product fields are written
            // as returned, and put with a null String writes a JSON null.
            tProviderAryNode.addObject().put("service_name", tService.getName())
                    .put("provider_api_version", tService.getVersion() == null ? "" : tService.getVersion())
                    .put("prod_name", tProduct.getName()).put("product_uid", tProduct.getUid()).put("prod_type", tProduct.getProductType())
                    .put("eai_uid", tProduct.getEaiUid()).put("tenant_id", tProduct.getTenantId());
        }
        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.set("provider", tProviderAryNode);
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), tDataNode));
    }
}
