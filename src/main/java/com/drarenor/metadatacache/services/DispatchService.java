/*
 * Decides whether a product API may be dispatched, which is true when any
 * product_api_dispatch_info row matches, and returns a tenant product's organisation mappings. The
 * mappings are read cache-aside: the tenant's Redis hash is read first, and on a miss the
 * eoc_intg_mapping rows are fetched, reshaped into ordered maps, stored as JSON and returned. v1
 * and v2 share one method and one hash, kept apart by field name.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.ProductApiDispatchInfoDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 資料分發：產品的 api 是否可依 EOC 層級分發 (product_api_dispatch_info)，及租戶產品可分發的機構對應
 * (eoc_intg_mapping，經快取 Map tenant_product_dispatch_cachemap:租戶 快取，欄位為產品名稱，V2 加 ":v2")。
 */
@Service
public class DispatchService {

    /**
     * Marks cloud mappings: v2 selects only rows with this eoc_level, and v1 skips them.
     */
    private static final String CLOUD_MAPPING_ID = "cloud_mapping_id";
    private static final TypeReference<List<Map<String, Object>>> LIST_TYPE = new TypeReference<List<Map<String, Object>>>() {};

    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private MdcCacheService cacheService;

    @Autowired
    private EocIntgMappingDao eocIntgMappingDao;

    @Autowired
    private ProductApiDispatchInfoDao productApiDispatchInfoDao;

    public boolean isCanDispatch(String pProdName, String pApiName) {
        Map<String, String> tCondition = new HashMap<>();
        tCondition.put("prod_name", pProdName);
        tCondition.put("api_name", pApiName);
        return CollectionUtils.isNotEmpty(productApiDispatchInfoDao.fetch(tCondition));
    }

    /** 租戶產品 (v1) 各 EOC 層級機構的對應：uid、eoc_level、eoc_id、intg_id、datakey。 */
    public List<Map<String, Object>> getDispatch(String pTenantId, String pProdName) {
        return getDispatch(pTenantId, pProdName, false);
    }

    /** 租戶產品 (v2) 雲端機構的對應，eoc_level 為其 cloud_mapping_type。 */
    public List<Map<String, Object>> getDispatchV2(String pTenantId, String pProdName) {
        return getDispatch(pTenantId, pProdName, true);
    }

    private List<Map<String, Object>> getDispatch(String pTenantId, String pProdName, boolean pV2) {
        // One Redis hash per tenant holds every product's mappings, and v1 and v2 differ only in
        // the field; for example, product ERP uses field ERP or ERP:v2.
        String tMapKey = CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode() + ":" + pTenantId;
        String tField = pV2 ? pProdName + ":v2" : pProdName;
        try {
            String tCached = cacheService.getCacheMapValue(tMapKey, tField);
            if (tCached != null) {
                // A cached entry, including an empty list stored as [], is returned without
                // touching the database.
                return mapper.readValue(tCached, LIST_TYPE);
            }
            Map<String, String> tCondition = new HashMap<>();
            tCondition.put("tenant_id", pTenantId);
            tCondition.put("prod_name", pProdName);
            if (pV2) {
                tCondition.put("eoc_level", CLOUD_MAPPING_ID);
            }
            List<Map<String, Object>> tDispatch = new ArrayList<>();
            for (EocIntgMapping tMapping : eocIntgMappingDao.fetch(tCondition)) {
                // v2 already filters on eoc_level in the query, so this skip keeps cloud mappings
                // out of v1.
                if (!pV2 && CLOUD_MAPPING_ID.equals(tMapping.getEocLevel())) {
                    continue;
                }
                Map<String, Object> tItem = new LinkedHashMap<>();
                tItem.put("uid", tMapping.getProductUid());
                // In v2 the row's cloud_mapping_type is reported under the eoc_level key, so
                // callers read one key for both views.
                tItem.put("eoc_level", pV2 ? tMapping.getCloudMappingType() : tMapping.getEocLevel());
                tItem.put("eoc_id", tMapping.getEocId());
                tItem.put("intg_id", tMapping.getIntgId());
                // datakey is left out when it is null or empty, so its absence means there is no
                // datakey.
                if (StringUtils.isNotEmpty(tMapping.getDatakey())) {
                    tItem.put("datakey", tMapping.getDatakey());
                }
                tDispatch.add(tItem);
            }
            // The result is stored even when empty, so tenants without mappings skip the database
            // next time; no expiry is set here.
            cacheService.setCacheMapValue(tMapKey, tField, mapper.writeValueAsString(tDispatch));
            return tDispatch;
        } catch (JsonProcessingException e) {
            // Only JSON errors are wrapped; cache and DAO failures propagate unchanged.
            throw new UncheckedIOException(e);
        }
    }
}
