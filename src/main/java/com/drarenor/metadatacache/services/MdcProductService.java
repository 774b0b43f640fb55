/*
 * Finds which products provide an API for a tenant, either from the product caches in Redis or
 * from the service table. Selection prefers the tenant's own standard products and falls back to
 * agile products, which are shared across tenants. getProductFromDb also writes the chosen
 * providers back: agile ones to a per-API key with a randomised expiry, and standard ones merged
 * into the tenant's key. productInfo and toProduct must keep the same field order.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.dao.ServiceDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 提供 API 的產品：讀 tenant_product_mapping_list 產品快取 (格式同 TenantProductListGetService)，或讀資料庫。
 * 標準快取鍵 code:租戶，"name:uid:eai_uid" → [name/uid/eai_uid/version/ip/id/gateway_id, "服務/版本", ...]；
 * 敏捷快取鍵 code:agile:api名稱，"name:uid" → "name/uid/eai_uid/version/ip/id/gateway_id:::版本"。
 */
@Service
public class MdcProductService {

    private final Log log = LogFactory.getLog(getClass());

    @Autowired
    private MdcCacheService cacheService;

    @Autowired
    private ServiceDao serviceDao;

    /** 標準產品快取中有服務名稱 (正規式) 符合該 api 的產品。 */
    public List<Product> getStandardProductCache(String pTenantId, Map<String, List<String>> pStandardCache, String pApiName) {
        List<Product> tProducts = new ArrayList<>();
        if (pStandardCache != null) {
            for (List<String> tInfoList : pStandardCache.values()) {
                // Index 0 of each list is the product info and the later entries are
                // service/version. The part before the first slash is a regex that the whole API
                // name must match: order.get/1.0 matches order.get and also orderXget. A list
                // holding only the product info never matches.
                if (CollectionUtils.isNotEmpty(tInfoList)
                        && tInfoList.subList(1, tInfoList.size()).stream().anyMatch(s -> pApiName.matches(s.split("/")[0]))) {
                    Product tProduct = toProduct(tInfoList.get(0), ApiTypeEnum.standard);
                    tProduct.setTenantId(pTenantId);
                    tProducts.add(tProduct);
                }
            }
        }
        return tProducts;
    }

    /** 敏捷產品快取中提供該 api 的產品 (敏捷快取不分租戶)。 */
    @SuppressWarnings("unchecked")
    public List<Product> getAgileProductCache(String pTenantId, String pApiName) {
        // The agile key holds a JSON map from name:uid to the product info, then :::, then the
        // version; only the part before ::: is used, and pTenantId serves only the log line.
        Map<String, String> tAgileCache = (Map<String, String>) cacheService.get(agileKey(pApiName));
        List<Product> tProducts = new ArrayList<>();
        if (tAgileCache != null) {
            log.info("命中快取: " + agileKey(pApiName) + ", tenant = " + pTenantId);
            tAgileCache.values().forEach(v -> tProducts.add(toProduct(v.split(":::")[0], ApiTypeEnum.agile)));
        }
        return tProducts;
    }

    /** 同 getProductFromDbNoCache，並把該 api 的全部提供產品寫回產品快取。 */
    public List<Product> getProductFromDb(String pTenantId, String pApiName, String pProd, String pProdUid) {
        // All services with this API name are fetched regardless of product, so the cache receives
        // every provider, not just those matching pProd and pProdUid.
        List<com.drarenor.metadatacache.model.Service> tServices = serviceDao.getByPrdAndServiceName(null, null, pApiName.trim());
        List<com.drarenor.metadatacache.model.Service> tProviders = select(pTenantId, tServices);
        if (!tProviders.isEmpty()) {
            setCache(pTenantId, pApiName, tProviders);
        }
        // The product filters are applied afterwards and selection runs again, so the
        // standard-first rule also holds within the filtered set.
        return toProducts(select(pTenantId, tServices.stream()
                .filter(s -> (StringUtils.isBlank(pProd) || pProd.equals(s.getProduct().getName()))
                        && (StringUtils.isBlank(pProdUid) || pProdUid.equals(s.getProduct().getUid())))
                .collect(Collectors.toList())));
    }

    /** 資料庫中提供該 api (可限產品名稱、uid) 的產品：本租戶的標準產品，沒有時為敏捷產品。 */
    public List<Product> getProductFromDbNoCache(String pTenantId, String pApiName, String pProd, String pProdUid) {
        // Here the product filters are passed to the DAO, and nothing is cached.
        return toProducts(select(pTenantId, serviceDao.getByPrdAndServiceName(pProd, pProdUid, pApiName.trim())));
    }

    private List<com.drarenor.metadatacache.model.Service> select(String pTenantId, List<com.drarenor.metadatacache.model.Service> pServices) {
        // Standard services count only when their product belongs to this tenant; agile ones are
        // taken for any tenant, but only when no standard one is found.
        List<com.drarenor.metadatacache.model.Service> tStandard = pServices.stream().filter(s -> isType(s.getProduct(), ApiTypeEnum.standard)
                && pTenantId.equals(s.getProduct().getTenantId())).collect(Collectors.toList());
        return !tStandard.isEmpty() ? tStandard
                : pServices.stream().filter(s -> isType(s.getProduct(), ApiTypeEnum.agile)).collect(Collectors.toList());
    }

    private static boolean isType(Product pProduct, ApiTypeEnum pType) {
        return pType.toString().equals(pProduct.getProductType());
    }

    private static List<Product> toProducts(List<com.drarenor.metadatacache.model.Service> pServices) {
        // One product may offer several matching services, and distinct() drops the repeats using
        // Product.equals.
        return pServices.stream().map(com.drarenor.metadatacache.model.Service::getProduct).distinct().collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private void setCache(String pTenantId, String pApiName, List<com.drarenor.metadatacache.model.Service> pServices) {
        // select never mixes types, so the first service decides the key for all of them.
        boolean tAgile = isType(pServices.get(0).getProduct(), ApiTypeEnum.agile);
        String tKey = tAgile ? agileKey(pApiName) : CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pTenantId;
        Object tCache = cacheService.get(tKey);
        if (tAgile) {
            Map<String, String> tAgileMap = tCache == null ? new HashMap<>() : (Map<String, String>) tCache;
            for (com.drarenor.metadatacache.model.Service tService : pServices) {
                Product tProduct = tService.getProduct();
                tAgileMap.put(tProduct.getName() + ":" + tProduct.getUid(), productInfo(tProduct) + ":::" + StringUtils.defaultIfBlank(tService.getVersion(), ""));
            }
            // The TTL is _TIME_OUT plus a random whole number of seconds below _TIME_RANDOM, which
            // spreads expiries so agile keys do not all lapse together.
            cacheService.setSyncTimeOut(tKey, tAgileMap, MdcApplicationParameter._TIME_OUT + (int) (Math.random() * MdcApplicationParameter._TIME_RANDOM));
        } else {
            Map<String, List<String>> tStandardMap = tCache == null ? new HashMap<>() : (Map<String, List<String>>) tCache;
            for (com.drarenor.metadatacache.model.Service tService : pServices) {
                Product tProduct = tService.getProduct();
                // Standard entries are keyed name:uid:eai_uid and merged into the existing map; a
                // new entry starts with the product info, and each service/version is added once.
                List<String> tInfoList = tStandardMap.computeIfAbsent(tProduct.getName() + ":" + tProduct.getUid() + ":" + tProduct.getEaiUid(),
                        k -> new ArrayList<>(List.of(productInfo(tProduct))));
                String tServiceInfo = tService.getName() + "/" + StringUtils.defaultIfBlank(tService.getVersion(), "");
                if (!tInfoList.contains(tServiceInfo)) {
                    tInfoList.add(tServiceInfo);
                }
            }
            cacheService.setSync(tKey, tStandardMap);
        }
    }

    private static String agileKey(String pApiName) {
        return CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + "agile" + ":" + pApiName;
    }

    private static String productInfo(Product pProduct) {
        return pProduct.getName() + "/" + pProduct.getUid() + "/" + pProduct.getEaiUid() + "/" + pProduct.getVersion() + "/"
                + pProduct.getIp() + "/" + pProduct.getApid() + "/" + pProduct.getGatewayId();
    }

    /** 由快取中的產品資訊字串還原產品 (字串 "null" 還原為 null)。 */
    private static Product toProduct(String pInfo, ApiTypeEnum pType) {
        // Limit -1 keeps trailing empty fields, so all seven positions exist when the string has
        // six slashes.
        String[] tParts = pInfo.split("/", -1);
        for (int i = 1; i < tParts.length; i++) {
            // productInfo concatenates null fields as the text null, which is reversed here; the
            // name at index 0 is not converted.
            tParts[i] = "null".equals(tParts[i]) ? null : tParts[i];
        }
        Product tProduct = new Product();
        tProduct.setName(tParts[0]);
        tProduct.setUid(tParts[1]);
        tProduct.setEaiUid(tParts[2]);
        tProduct.setVersion(tParts[3]);
        tProduct.setIp(tParts[4]);
        tProduct.setApid(tParts[5]);
        tProduct.setGatewayId(tParts[6]);
        tProduct.setProductType(pType.toString());
        return tProduct;
    }
}
