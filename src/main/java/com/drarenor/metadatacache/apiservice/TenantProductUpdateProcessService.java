/*
 * Keeps the stored services of tenant products and the cached product-to-service mappings in step.
 * updateProductService picks the products that match an incoming JSON node and replaces their
 * services in the database. It then changes the cache only for service names that were removed or
 * added. removeProductList deletes products together with their services and clears those services
 * from the cache. Both paths end in the two private cache helpers, which read a map from
 * MdcCacheService, change it and write the whole map back. Standard products use one map per
 * tenant; every other type uses one map per service name.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.dao.ServiceDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.services.MdcCacheService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TenantProductUpdateProcessService {

    private static final Log log = LogFactory.getLog(TenantProductUpdateProcessService.class);

    @Autowired
    private ServiceDao serviceDao;
    @Autowired
    private ProductDao productDao;
    @Autowired
    private MdcCacheService cacheService;
    @Autowired
    private EocIntgMappingDao eocIntgMappingDao;

    /**
     * Runs on another thread, so the caller returns before any work is done. Any exception rolls
     * back the DAO work done through mdcTransactionManager. Read committed takes no gap locks, so
     * the products of one request, each on its own thread, do not deadlock on the service index.
     */
    @Transactional(rollbackFor = Exception.class,value = "mdcTransactionManager",isolation = Isolation.READ_COMMITTED)
    @Async
    public void updateProductService(JsonNode tProductNode, List<Product> pListToUpdate) {
        // Each product in the list is checked against the same node, so only products whose name
        // and uid both equal the node's "name" and "uid" are updated and the rest are skipped.
        for (Product tProduct : pListToUpdate) {
            if(!tProductNode.get("name").asText().equals(tProduct.getName()) || !tProductNode.get("uid").asText().equals(tProduct.getUid())) {
                continue;
            }
            ArrayNode tSrvInfoAryNode = (ArrayNode) tProductNode.get("services");
            //产品ID为空时，根据产品名称、UID和EAI编号查询已存在的产品ID
            if(tProduct.getId()==null){
                Map<String,String> tCondition=new HashMap<>();
                //产品名称 name
                tCondition.put("name", tProduct.getName());
                //产品UID uid
                tCondition.put("uid", tProduct.getUid());
                //产品EAI编号 eai_uid
                tCondition.put("eai_uid", tProduct.getEaiUid());
                // The lookup is by name, uid and EAI uid together, and when several rows match,
                // the first one's id is used.
                List<Product> tProductList = productDao.fetch(tCondition);
                if (tProductList != null && tProductList.size()!=0){
                    tProduct.setId(tProductList.get(0).getId());
                }
            }
            log.info("产品Id: " + tProduct.getId());
            // Old names are captured before the delete below, so the difference taken after the
            // save can tell removed services from added ones.
            List<com.drarenor.metadatacache.model.Service> tCurrentServiceList = serviceDao.getByPrdId(tProduct.getId());
            List<String> tCurrentServiceNameList = new ArrayList<>();
            for(com.drarenor.metadatacache.model.Service service : tCurrentServiceList) {
                tCurrentServiceNameList.add(service.getName());
            }
            serviceDao.removeByPrdId(tProduct.getId());
            // When "services" is not an array, the old services stay deleted, nothing new is saved
            // and the cache is left as it was.
            if (tSrvInfoAryNode.isArray()) {
                //将新的services存入
                List<com.drarenor.metadatacache.model.Service> tUpdateServiceList = new ArrayList<>();
                List<String> tUpdateServiceNameList = new ArrayList<>();
                for (JsonNode tSrvNode : tSrvInfoAryNode) {
                    com.drarenor.metadatacache.model.Service tService = new com.drarenor.metadatacache.model.Service();

                    //设置服务的建立时间与所属产品
                    tService.setBuildTime(Calendar.getInstance());
                    tService.setProduct(tProduct);

                    // The version is set only when the node has a non-empty "version"; otherwise
                    // the field keeps its default.
                    if (tSrvNode.get("version") != null && tSrvNode.get("version").asText().length()!=0) {
                        tService.setVersion(tSrvNode.get("version").asText());
                    }
                    tService.setName(tSrvNode.get("name").asText());
                    tUpdateServiceList.add(tService);
                    tUpdateServiceNameList.add(tSrvNode.get("name").asText());
                }
                // All new services for the product are saved in one call, after the old rows were
                // removed above.
                serviceDao.saveServices(tUpdateServiceList);

                //新旧服务名称的差集：旧有的从缓存删除，新增的加入缓存
                List<String> tServiceNameDifferenceList = (List<String>) CollectionUtils.disjunction(tCurrentServiceNameList, tUpdateServiceNameList);
                // Only the exact text of ApiTypeEnum.standard takes this branch; any other product
                // type is handled as agile below.
                if(tProduct.getProductType().equals(ApiTypeEnum.standard.toString())) {
                    for (String serviceName : tServiceNameDifferenceList) {
                        // A name in the difference that existed before was removed by this update,
                        // and any other name was newly added.
                        if (tCurrentServiceNameList.contains(serviceName)) {
                            this.removeServiceFromProductInCache(tProduct, serviceName, ApiTypeEnum.standard);
                        } else {
                            // The standard cache key is built from the tenant id, so products with
                            // a blank tenant id get no additions here.
                            if (StringUtils.isNotBlank(tProduct.getTenantId())){
                                this.addServiceFromProductInCache(tProduct, serviceName, ApiTypeEnum.standard);
                            }
                        }
                    }
                }
                else {
                    for (String serviceName : tServiceNameDifferenceList) {
                        if (tCurrentServiceNameList.contains(serviceName)) {
                            this.removeServiceFromProductInCache(tProduct, serviceName, ApiTypeEnum.agile);
                        } else {
                            this.addServiceFromProductInCache(tProduct, serviceName, ApiTypeEnum.agile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes each product's services, the product row and its mapping list at level "All", then
     * removes those services from the cache by the product's type. Unlike updateProductService,
     * this method has no transactional or async annotations.
     */
    public void removeProductList(List<Product> pProductList) {
        for (Product tProduct : pProductList) {
            // The services are read before the delete on the next line, because their names are
            // still needed for the cache cleanup at the end.
            List<com.drarenor.metadatacache.model.Service> tServiceRemoveList = serviceDao.getByPrdId(tProduct.getId());
            //将服务模块的服务全删了
            serviceDao.removeByPrdId(tProduct.getId());
            //将产品移除
            productDao.remove(tProduct.getId());
            //删除标准API注册列表中该产品对应的注册列表
            eocIntgMappingDao.clearListWithLevel(tProduct.getTenantId(), tProduct.getUid(), "All");
            //删除缓存中该产品的服务
            if(CollectionUtils.isNotEmpty(tServiceRemoveList)) {
                if(tProduct.getProductType().equals(ApiTypeEnum.standard.toString())) {
                    for (com.drarenor.metadatacache.model.Service tService : tServiceRemoveList) {
                        this.removeServiceFromProductInCache(tProduct, tService.getName(), ApiTypeEnum.standard);
                    }
                } else {
                    for(com.drarenor.metadatacache.model.Service tService : tServiceRemoveList) {
                        this.removeServiceFromProductInCache(tProduct, tService.getName(), ApiTypeEnum.agile);
                    }
                }
            }
        }
    }

    /**
     * Removes one service from the cached mappings of a product. For standard products it edits
     * the tenant's map of product to service entries; for other types it drops the product from
     * that service's map.
     */
    private void removeServiceFromProductInCache(Product pProduct, String pServiceName, ApiTypeEnum pSearchProdTypeEnum) {
        //获取该服务所在的产品集合
        String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + "agile" + ":" + pServiceName;
        if(pSearchProdTypeEnum.equals(ApiTypeEnum.standard)) {
            tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pProduct.getTenantId();
            Map<String, List<String>> tProductServiceMapFromCache = (Map<String, List<String>>) cacheService.get(tKey);
            //根据产品名称和产品UID查该产品是否在集合中
            String tProductKey = pProduct.getName() + ":" + pProduct.getUid() + ":" + pProduct.getEaiUid();
            if (tProductServiceMapFromCache != null && tProductServiceMapFromCache.get(tProductKey) != null) {
                //定义要删除的服务的集合
                List<String> tServiceToRemove = new ArrayList<>();
                // The scan starts at index 1, so the first element of the product's list is never
                // matched or removed.
                for (String tServiceString : tProductServiceMapFromCache.get(tProductKey).subList(1, tProductServiceMapFromCache.get(tProductKey).size())) {
                    // Entries are "name/version" or the bare name; only this service's are removed.
                    if (StringUtils.substringBefore(tServiceString, "/").equals(pServiceName)) {
                        tServiceToRemove.add(tServiceString);
                        log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(產品中的服務)：key = " + tKey);
                    }
                }
                // The map is written back only when something matched, so a missing service leaves
                // the cache unchanged.
                if (!tServiceToRemove.isEmpty()) {
                    tProductServiceMapFromCache.get(tProductKey).removeAll(tServiceToRemove);
                    cacheService.setSync(tKey, tProductServiceMapFromCache);
                }
            }
        } else {
            // In the agile form each service name has its own map from "name:uid" to a product
            // info string.
            Map<String, String> tProductServiceMapFromCache = (Map<String, String>) cacheService.get(tKey);
            if (null != tProductServiceMapFromCache) {
                String tProductKey = pProduct.getName() + ":" + pProduct.getUid();
                // The map is written back and its expiry is reset even when the product key was
                // not present.
                tProductServiceMapFromCache.remove(tProductKey);
                // The timeout is _TIME_OUT plus a random whole number from 0 up to just below
                // _TIME_RANDOM, so each write gets a slightly different expiry.
                cacheService.setSyncTimeOut(tKey, tProductServiceMapFromCache
                        , MdcApplicationParameter._TIME_OUT + (int) (Math.random() * MdcApplicationParameter._TIME_RANDOM)
                );
            }
        }
    }

    /**
     * Adds one service to a product's cached mappings, but only to a map that already exists. For
     * standard products the product's entry must also be present; nothing is created when it is
     * missing.
     */
    private void addServiceFromProductInCache(Product pProduct, String pServiceString, ApiTypeEnum pSearchProdTypeEnum) {
        String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + "agile" + ":" + pServiceString;
        if(pSearchProdTypeEnum.equals(ApiTypeEnum.standard)) {
            tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pProduct.getTenantId();
            Map<String, List<String>> tProductServiceMapFromCache = (Map<String, List<String>>) cacheService.get(tKey);
            //根据产品名称和产品UID查该产品是否在集合中
            String tProductKey = pProduct.getName() + ":" + pProduct.getUid() + ":" + pProduct.getEaiUid();
            if (tProductServiceMapFromCache != null && tProductServiceMapFromCache.get(tProductKey) != null) {
                log.info("[Thread.id " + Thread.currentThread().getId() + "]更新快取(產品中的服務)：key = " + tKey);
                // The bare service name is appended with no "/version" part; the removal scan
                // above matches both forms by the text before "/".
                tProductServiceMapFromCache.get(tProductKey).add(pServiceString);
                cacheService.setSync(tKey, tProductServiceMapFromCache);
            }
        } else {
            // If this service has no cached map yet, no entry is created, and the map is left to
            // be built elsewhere.
            Map<String, String> tProductServiceMapFromCache = (Map<String, String>) cacheService.get(tKey);
            if (null != tProductServiceMapFromCache) {
                String tProductKey = pProduct.getName() + ":" + pProduct.getUid();
                // The value joins seven product fields with "/" in a fixed order: name, uid, EAI
                // uid, version, ip, apid and gateway id.
                String tProductFullInfo = pProduct.getName() + "/" + pProduct.getUid() + "/" + pProduct.getEaiUid() + "/" + pProduct.getVersion()
                        + "/" + pProduct.getIp() + "/" + pProduct.getApid() + "/" + pProduct.getGatewayId();
                tProductServiceMapFromCache.put(tProductKey,tProductFullInfo);
                cacheService.setSyncTimeOut(tKey, tProductServiceMapFromCache
                        , MdcApplicationParameter._TIME_OUT + (int) (Math.random() * MdcApplicationParameter._TIME_RANDOM)
                );
            }
        }
    }

}
