/*
 * Answers, for each API name in the request, which of the tenant's products serve it, giving
 * gateway id, name, version, ip, id and uid. Each name is first replaced by its parent API name
 * when getParentName returns one. Products are then looked up in three steps: the standard product
 * cache, the agile product cache, then the database through getProductFromDb. The results are
 * keyed by the requested name and wrapped in TenantApiProductListGetResponse.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.apiservice.request.TenantApiProductListGetRequest;
import com.drarenor.metadatacache.apiservice.response.TenantApiProductListGetResponse;
import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.MdcProductService;
import com.drarenor.metadatacache.util.JsonUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 企業 API 產品清單查詢：租戶的每個 API (有父 API 時依父 API) 由哪些產品提供；先讀標準、敏捷產品快取，沒有時讀資料庫並寫回快取。
 */
@Service
public class TenantApiProductListGetService extends AbstractApiService {

    @Autowired
    private MdcProductService productService;

    public TenantApiProductListGetService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.TENANT_API_PRD_LIST_GET_SCHEMA;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        TenantApiProductListGetRequest tRequest = JsonUtil.toJavaObj(tRequestJsonNode, TenantApiProductListGetRequest.class);
        String tTenantId = tRequest.getTenantId();
        // The standard mapping list is read once before the loop and passed into every
        // getStandardProductCache call. It is stored under the tenant_product_mapping_list key
        // that clearMappingCache removes.
        Map<String, List<String>> tStandardCache = (Map<String, List<String>>) cacheService.get(CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + tTenantId);

        Map<String, List<TenantApiProductListGetResponse.ProductVO>> tServiceProductMap = new HashMap<>();
        for (String tApiName : tRequest.getApiNames()) {
            // Example: a child API whose parent is P is looked up as P, yet its products are
            // stored under the child's own name in the response.
            String tParentName = getParentName(tApiName, tTenantId);
            String tRealApiName = tParentName == null ? tApiName : tParentName;
            List<Product> tProducts = productService.getStandardProductCache(tTenantId, tStandardCache, tRealApiName);
            // Each fallback runs only when the previous step gave null or an empty list.
            if (CollectionUtils.isEmpty(tProducts)) {
                tProducts = productService.getAgileProductCache(tTenantId, tRealApiName);
            }
            if (CollectionUtils.isEmpty(tProducts)) {
                tProducts = productService.getProductFromDb(tTenantId, tRealApiName, null, null);
            }
            List<TenantApiProductListGetResponse.ProductVO> tProductVOs = new ArrayList<>();
            for (Product tProduct : tProducts) {
                TenantApiProductListGetResponse.ProductVO tProductVO = new TenantApiProductListGetResponse.ProductVO();
                tProductVO.setGatewayId(tProduct.getGatewayId());
                tProductVO.setName(tProduct.getName());
                tProductVO.setVersion(tProduct.getVersion());
                tProductVO.setIp(tProduct.getIp());
                tProductVO.setId(tProduct.getApid());
                tProductVO.setUid(tProduct.getUid());
                tProductVOs.add(tProductVO);
            }
            // Keys are the requested names, so two children of one parent each get their own entry
            // with the same products.
            tServiceProductMap.put(tApiName, tProductVOs);
        }
        TenantApiProductListGetResponse tResponse = new TenantApiProductListGetResponse(tTenantId, tServiceProductMap);
        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        // toMap shapes the response, and mapper.valueToTree turns it into the JSON data node.
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), mapper.valueToTree(tResponse.toMap())));
    }
}
