/*
 * Answers a tenant's product-list request in one of two modes, chosen by whether the request has a
 * non-blank api_name. Without it, the code finds the tenant's EAI mapping and loads that EAI's
 * products, dropping repeated uids per product name. It then groups them by gateway and name and
 * gives each product an operation-management flag and an ERP or ERPII type before sorting. With
 * api_name, it reads the tenant's standard cache, then an agile cache keyed only by api, and only
 * on a miss queries services from the database, keeps the tenant's standard ones or else the agile
 * ones, and writes them back to the matching cache. setCache, the two cache readers and the
 * cache-hit loop all rely on one string layout, "name/uid/eai_uid/version/ip/id/gateway_id", so
 * they must change together.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.dao.EaiTenantMappingDao;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.dao.ServiceDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.EaiTenantMapping;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.IamVerifyServiceUtil;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>功能说明：查询租户的产品列表</p>
 */
@Service
public class TenantProductListGetService extends AbstractApiService {

    /**
     * <p>功能说明：构造服务里用到的参数</p>
     */
    public TenantProductListGetService() {
        // Fills the inherited jsonSchemaFileName field with the schema name for this request type,
        // before any request reaches processData.
        this.jsonSchemaFileName = "tenant_prd_list_get_schema.json";
    }

    @Autowired
    private ApiDao apiDao;

    @Autowired
    private ProductDao productDao;

    @Autowired
    private ApiVersionDao apiVersionDao;

    @Autowired
    private ServiceDao serviceDao;

    /**
     * Queried once for every product in the full-list path, to set operation_manage_enable.
     */
    @Autowired
    private EocIntgMappingDao eocIntgMappingDao;

    /**
     * Only the first mapping row returned for a tenant is used, so a tenant with several rows
     * reports the products of whichever EAI the DAO lists first.
     */
    @Autowired
    private EaiTenantMappingDao eaiTenantMappingDao;

    /**
     * <p>功能说明：业务逻辑处理</p>
     *
     * @param validatorResult ：包含驗證介面資料的物件
     * @return Map<String, Object> ：回應物件
     */
    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {

        //处理原始请求内容及解析需要用的参数信息
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        // get returns null when tenant_id is absent and asText would then throw, so this line
        // relies on the request holding tenant_id.
        String tTenantId = tRequestJsonNode.get("tenant_id").asText();

        //分析请求内容并返回处理结果
        if (null != tRequestJsonNode.get("api_name") && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("api_name").asText())) {
            // Both the null check and the blank check must pass; an api_name holding only spaces
            // falls through to the full product list instead.
            String tApiName = tRequestJsonNode.get("api_name").asText();
            // When getParentName returns null the requested name is used as is; otherwise the
            // parent name drives both the lookups and the cache keys.
            String parentApiName = getParentName(tApiName, tTenantId);
            return this.processApiImplementProductListGet(tTenantId, null == parentApiName ? tApiName : parentApiName);
        }else {
            // The tenant version picks, per product, which mapping query sets
            // operation_manage_enable; any value other than "v1", ignoring case, takes the
            // cloud-mapping branch.
            String version = IamVerifyServiceUtil.getCurrentTenantVersion(tTenantId);
            return this.processProductListGet(tTenantId,version);
        }
    }

    /**
     * <p>功能说明：业务逻辑处理</p>
     *
     * @param pTenantId ：租戶ID
     * @param version ：租户版本
     * @return Map<String, Object> ：回應物件
     */
    private Map<String, Object> processProductListGet(String pTenantId,String version) {

        //设置返回讯息
        ObjectNode tDataNode = mapper.createObjectNode();
        // tenant_id and the gateway array are always present; the array stays empty when the
        // tenant has no EAI mapping or its EAI has no products.
        tDataNode.put("tenant_id", pTenantId);
        ArrayNode tGatewayArrayNode = mapper.createArrayNode();
        tDataNode.set("gateway", tGatewayArrayNode);

        //根据租户id，查找EAI信息
        Map<String, String> tEaiTenantMappingCondition = new HashMap<String, String>();
        tEaiTenantMappingCondition.put("tenant", pTenantId);
        List<EaiTenantMapping> tEaiTenantMappings = this.eaiTenantMappingDao.fetch(tEaiTenantMappingCondition);
        if (!tEaiTenantMappings.isEmpty()){
            //eai信息
            String eaiUid = tEaiTenantMappings.get(0).getEaUid();

            //根据EAI id查询所有产品信息
            Map<String, String> pProductCondition = new HashMap<>();
            // Products are fetched by EAI uid, not by tenant, so every product registered under
            // the tenant's EAI is a candidate.
            pProductCondition.put("eai_uid",eaiUid);
            List<Product> tEaiAllProductList = this.productDao.fetch(pProductCondition);

            Map<String, List<Product>> tProductMapGroupByProdName = new HashMap<>();

            // Grouping by name first makes the uid check below run per name, so two products
            // sharing a uid but differing in name are both kept.
            for (Product tProduct : tEaiAllProductList) {
                List<Product> tProducts = tProductMapGroupByProdName.computeIfAbsent(tProduct.getName(), k -> new ArrayList<>());
                tProducts.add(tProduct);
            }

            List<Product> tReturnProductList = new ArrayList<>();
            for (String tProductName : tProductMapGroupByProdName.keySet()) {
                // The seen-uid list is reset for each name. Example: a name with uids u1, u1,
                // blank, blank keeps the first u1 and both blank ones, because a uid StringUtil
                // counts as empty or blank is never recorded.
                List<String> tExistUidList = new ArrayList<>();
                for (Product product : tProductMapGroupByProdName.get(tProductName)) {
                    if (!tExistUidList.contains(product.getUid())) {
                        tReturnProductList.add(product);
                    }
                    if (!StringUtil.isEmptyOrSpace(product.getUid())) {
                        tExistUidList.add(product.getUid());
                    }
                }
            }

            if (!tReturnProductList.isEmpty()) {
                // Regroups the kept products by gateway id, then product name, under the single
                // tenant key; gateway order follows HashMap iteration and is not fixed.
                Map<String, Map<String, Map<String, List<Product>>>> tProductsMap = this.transformListToGroupMap(tReturnProductList, pTenantId);
                // The grouping map is keyed only by pTenantId, so this get is non-null whenever
                // tReturnProductList is non-empty.
                for (String tGatewayId : tProductsMap.get(pTenantId).keySet()) {
                    ObjectNode tGatewayItemNode = mapper.createObjectNode();
                    tGatewayItemNode.put("gateway_id", tGatewayId);
                    tGatewayItemNode.put("eai_uid",eaiUid);
                    tGatewayArrayNode.add(tGatewayItemNode);
                    ArrayNode tProductArrayNode = mapper.createArrayNode();
                    for (String tProductName : tProductsMap.get(pTenantId).get(tGatewayId).keySet()) {
                        for (Product tProduct : tProductsMap.get(pTenantId).get(tGatewayId).get(tProductName)) {
                            ObjectNode tProductItemNode = mapper.createObjectNode();
                            tProductItemNode.put("name", tProduct.getName());
                            tProductItemNode.put("version", tProduct.getVersion());
                            tProductItemNode.put("ip", tProduct.getIp());
                            tProductItemNode.put("id", tProduct.getApid());
                            tProductItemNode.put("uid", tProduct.getUid());

                            // The flag stays false unless a mapping row of the kind checked in the
                            // chosen branch is found.
                            boolean tOmEnable = false;
                            if("v1".equalsIgnoreCase(version)){
                                //根据product name ,product_uid, tenant_id，check是否在映射表中有 company_id/site_id EOC层级信息
                                Map<String, String> tEocIntgMappingCondition = new HashMap<>();
                                tEocIntgMappingCondition.put("prod_name", tProduct.getName());
                                tEocIntgMappingCondition.put("product_uid", tProduct.getUid());
                                tEocIntgMappingCondition.put("tenant_id", pTenantId);
                                // Fetches every EOC mapping for this product name, uid and tenant;
                                // the flag becomes true as soon as one row's EOC level is
                                // company_id or site_id.
                                List<EocIntgMapping> tEocIntgMappings = this.eocIntgMappingDao.fetch(tEocIntgMappingCondition);
                                if (tEocIntgMappings != null && !tEocIntgMappings.isEmpty()) {
                                    for (EocIntgMapping mapping : tEocIntgMappings) {
                                        if (mapping.getEocLevel().equals("company_id") || mapping.getEocLevel().equals("site_id")) {
                                            tOmEnable = true;
                                            break;
                                        }
                                    }
                                }
                            }else{
                                //根据product name ,product_uid, tenant_id，check是否在映射表中有 company_id/site_id 云端映射信息
                                Map<String, String> tEocIntgMappingCondition = new HashMap<>();
                                tEocIntgMappingCondition.put("prod_name", tProduct.getName());
                                tEocIntgMappingCondition.put("product_uid", tProduct.getUid());
                                tEocIntgMappingCondition.put("tenant_id", pTenantId);
                                tEocIntgMappingCondition.put("eoc_level","cloud_mapping_id");
                                // Here the level is fixed to cloud_mapping_id in the query, and
                                // the flag follows the cloud mapping type instead: true if any
                                // row's type is company_id or site_id.
                                List<EocIntgMapping> tEocIntgMappings = this.eocIntgMappingDao.fetch(tEocIntgMappingCondition);
                                if (tEocIntgMappings != null && !tEocIntgMappings.isEmpty()) {
                                    tOmEnable = tEocIntgMappings.stream().anyMatch(mapping -> mapping.getCloudMappingType().equals("company_id") || mapping.getCloudMappingType().equals("site_id"));
                                }
                            }

                            tProductItemNode.put("operation_manage_enable", tOmEnable);
                            // Membership in _ERP_LIST is by exact product name; the type written
                            // here is the field sortProductArray partitions on.
                            if (MdcApplicationParameter._ERP_LIST.contains(tProduct.getName())) {
                                tProductItemNode.put("type", "ERP");
                            } else {
                                tProductItemNode.put("type", "ERPII");
                            }
                            tProductArrayNode.add(tProductItemNode);
                        }
                    }
                    // Sorting runs per gateway after all items exist, since it reads the type set
                    // above; the sorted copy replaces the unsorted array in the gateway node.
                    tGatewayItemNode.set("product", this.sortProductArray(tProductArrayNode));
                }
            }
        }

        //回傳回應物件
        StateCode tStateCode = this.getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = this.getDescriptionByLocale(tStateCode, locale);
        // Both request modes end with this shape: state code, locale description and the data
        // node, converted to a map.
        ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode);
        return this.converJsonNodeToMap(tResponseJsonNode);
    }

    /**
     * <p>功能说明：依照用户id和api名称获取给用户提供api的产品信息列表</p>
     *
     * @param pTenantId ：租戶ID
     * @param pApiName ：api名称
     * @return Map<String, Object> ：回應物件
     */
    private Map<String, Object> processApiImplementProductListGet(String pTenantId, String pApiName) {
        // Marks whether a cache hit came from the agile key; it only selects which key the hit log
        // line names.
        boolean judgeAgile=false;
        //1.从redis中取出租户提供当前api的产品列表
        String tStandardKey=CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pTenantId;
        // Standard entries are stored per tenant, and the api name filters which cached services
        // count; the result maps full product info strings to a cached api version, possibly
        // empty.
        Map<String,String> tImplementProductMap=this.getStandardProductCatch(tStandardKey,pApiName);
        String tAgileKey=CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":"+ "agile" +":"+pApiName;
        Map<String,String> pServiceCondition=new HashMap<>();
        // The name is trimmed only for the service lookup, not for the api lookup below.
        pServiceCondition.put("name",pApiName.trim());
        // Read when the tenant's standard cache gives nothing; the database path below reuses it.
        List<com.drarenor.metadatacache.model.Service> tServices=tImplementProductMap.isEmpty() ? serviceDao.fetch(pServiceCondition) : null;
        // Agile products are looked up only when neither the tenant's standard cache nor the
        // database has a standard service of this tenant for this api. The agile key has no
        // tenant in it, so its entries are shared by all tenants.
        if(tImplementProductMap.isEmpty() && tServices.stream().noneMatch(x -> x.getProduct().getProductType().equals(ApiTypeEnum.standard.toString()) && pTenantId.equals(x.getProduct().getTenantId()))){
            // From here a non-empty map counts as an agile hit; if the agile cache is empty too,
            // the database path below runs.
            judgeAgile=true;
            tImplementProductMap=this.getAgileProductCache(tAgileKey);
        }
        //3.设置返回讯息
        ObjectNode tDataNode = mapper.createObjectNode();
        tDataNode.put("tenant_id", pTenantId);
        ArrayNode tGatewayArrayNode = mapper.createArrayNode();
        tDataNode.set("gateway", tGatewayArrayNode);

        //命中缓存
        if(!tImplementProductMap.isEmpty()){
            log.info("命中快取: "+ (judgeAgile ? tAgileKey : tStandardKey));
            // Titles join the six read fields without separators, so duplicates are found by exact
            // concatenated text.
            List<String> tExistTitleList=new ArrayList<>();
            // Each cache entry becomes its own gateway item with one product, so two products on
            // one gateway appear as two gateway items, unlike the database path, which groups
            // them.
            for (String tProductInfoString:tImplementProductMap.keySet()){
                ObjectNode tGatewayItemNode = mapper.createObjectNode();
                ArrayNode tProductArrayNode = mapper.createArrayNode();
                tGatewayItemNode.set("product", tProductArrayNode);
                // Example: "P1/u1/e1/2.0/h1/a1/g1" gives name P1, uid u1, version 2.0, ip h1, id
                // a1 and gateway g1; index 2, the EAI uid, is not put in this response.
                String[] tProductInfoSplitAry = tProductInfoString.split("/");
                String tProductName=tProductInfoSplitAry[0];
                String tProductUid=tProductInfoSplitAry[1];
                String tProductVersion=tProductInfoSplitAry[3];
                String tProductIp=tProductInfoSplitAry[4];
                String tProductId=tProductInfoSplitAry[5];
                String tProductGatewayId=tProductInfoSplitAry[6];
                String title=tProductName+tProductUid+tProductVersion+tProductIp+ tProductId +tProductGatewayId;
                //数据重复
                if(tExistTitleList.contains(title)){
                    log.info("重复数据展示,租户Id: "+pTenantId + "api名称: "+pApiName + "redis内容解析: "+title);
                    continue;
                }
                tExistTitleList.add(title);
                tGatewayArrayNode.add(tGatewayItemNode);
                tGatewayItemNode.put("gateway_id", tProductGatewayId);
                ObjectNode tProductItemNode = mapper.createObjectNode();
                tProductItemNode.put("name",tProductName);
                tProductItemNode.put("version", tProductVersion);
                tProductItemNode.put("ip", tProductIp);
                tProductItemNode.put("id", tProductId);
                tProductItemNode.put("uid",tProductUid);
                // An empty cached version falls back to the api's latest published version, read
                // from its own cache key or the database.
                if(StringUtil.isEmpty(tImplementProductMap.get(tProductInfoString))){
                    tProductItemNode.put("api_version", this.getImplementServiceVersion(pApiName,pTenantId));
                }else{
                    tProductItemNode.put("api_version",tImplementProductMap.get(tProductInfoString));
                }
                tProductArrayNode.add(tProductItemNode);
            }
            //返回redis查詢到的結果
            StateCode tStateCode = this.getStateCode(ValidateStateEnum.SUCCESS.getCode());
            String tDescription = this.getDescriptionByLocale(tStateCode, locale);
            ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode);
            // Returns before any database lookup, so a hit's items lack prod_type, eai_uid,
            // service_name and provider_api_version, which the database path adds.
            return this.converJsonNodeToMap(tResponseJsonNode);
        }

        //2.未命中缓存,从数据库中取出租户提供当前api的产品列表
        //获取所有版本中的最新版本，返回给前端
        //获取模板服务已发布的最新版本
        Api tApi;
        // Apis whose names start with "uc." are looked up per tenant, others by name alone; when
        // no api is found tLatestVer stays empty.
        if (pApiName.startsWith("uc.")){
            tApi = this.apiDao.getByNameAndTenantId(pApiName,pTenantId);
        }else{
            tApi = this.apiDao.getByName(pApiName);
        }
        // Fallback reported for each service whose own version is null or has no version row for
        // this api.
        String tLatestVer = "";
        if (null != tApi){
            ApiVersion tApiLatestVersion = this.apiVersionDao.getLatestVerByApiId(tApi.getId());
            if (null != tApiLatestVersion){
                tLatestVer = tApiLatestVersion.getVersion();
            }
        }
        //只保留本租户的标准产品服务及敏捷产品服务
        List<com.drarenor.metadatacache.model.Service> tReturnServiceList = tServices.stream().filter(x -> (x.getProduct().getProductType().equals(ApiTypeEnum.standard.toString()) && null != x.getProduct().getTenantId() && pTenantId.equals(x.getProduct().getTenantId())) || x.getProduct().getProductType().equals(ApiTypeEnum.agile.toString())).collect(Collectors.toList());
        //1-如果标准服务列表为空，则返回敏捷产品提供api的产品列表
        //2-如果标准服务和敏捷服务都有,则返回标准产品
        boolean judgeType=false;
        // Reaching here means the standard cache was empty, so tServices was fetched above and is
        // not null. This tenant's standard services win; agile ones are used only when none are
        // standard, and judgeType then sends the cache write to the agile key.
        if(CollectionUtils.isNotEmpty(tReturnServiceList)){
            List<com.drarenor.metadatacache.model.Service> tServiceList = tReturnServiceList.stream().filter(x -> x.getProduct().getProductType().equals(ApiTypeEnum.standard.toString())).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(tServiceList)){
                judgeType=true;
                tServiceList =  tReturnServiceList.stream().filter(x -> x.getProduct().getProductType().equals(ApiTypeEnum.agile.toString())).collect(Collectors.toList());
            }
            Map<String, Map<String, Map<String, List<com.drarenor.metadatacache.model.Service>>>> tServicesMap = this.transformListToGroupMap(tServiceList, pTenantId);
            // tServiceList is never empty here: it is either the non-empty standard subset or all
            // of tReturnServiceList, which holds only standard or agile services, so the tenant
            // key is present.
            for (String tGatewayId:tServicesMap.get(pTenantId).keySet()) {
                ObjectNode tGatewayItemNode = mapper.createObjectNode();
                tGatewayItemNode.put("gateway_id",tGatewayId);
                tGatewayArrayNode.add(tGatewayItemNode);
                ArrayNode tProductArrayNode = mapper.createArrayNode();
                tGatewayItemNode.set("product",tProductArrayNode);
                for (String tProductName: tServicesMap.get(pTenantId).get(tGatewayId).keySet()) {
                    for (com.drarenor.metadatacache.model.Service tService : tServicesMap.get(pTenantId).get(tGatewayId).get(tProductName)) {
                        ObjectNode tProductItemNode = mapper.createObjectNode();
                        tProductItemNode.put("name", tService.getProduct().getName());
                        tProductItemNode.put("version", tService.getProduct().getVersion());
                        tProductItemNode.put("ip", tService.getProduct().getIp());
                        tProductItemNode.put("id", tService.getProduct().getApid());
                        tProductItemNode.put("uid",tService.getProduct().getUid());
                        tProductItemNode.put("prod_type",tService.getProduct().getProductType());
                        tProductItemNode.put("eai_uid",tService.getProduct().getEaiUid());
                        tProductItemNode.put("service_name",tService.getName());
                        // provider_api_version is the service's own version, with blank turned
                        // into an empty string; setCache stores this value, not api_version.
                        if (!StringUtil.isEmptyOrSpace(tService.getVersion())) {
                            tProductItemNode.put("provider_api_version",tService.getVersion());
                        } else {
                            tProductItemNode.put("provider_api_version","");
                        }

                        //判断产品represent的版本
                        if (null == tService.getVersion()) {
                            tProductItemNode.put("api_version",tLatestVer);
                        } else {
                            // Example: a service at 1.2 for an api that has a 1.2 version row
                            // reports 1.2; a service at 9.9 with no such row, or with no api
                            // found, reports tLatestVer.
                            ApiVersion tApiVersion = null;
                            if (null != tApi){
                                tApiVersion = this.apiVersionDao.getByApiIdAndVer(tApi.getId(), tService.getVersion());
                            }
                            if (tApiVersion == null) {
                                tProductItemNode.put("api_version",tLatestVer);
                            } else {
                                tProductItemNode.put("api_version",tService.getVersion());
                            }
                        }
                        tProductArrayNode.add(tProductItemNode);
                    }
                }
            }
        }
        //回傳回應物件
        StateCode tStateCode = this.getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = this.getDescriptionByLocale(tStateCode, locale);
        ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode);

        //3.将api产品列表put到缓存中
        if (ValidateStateEnum.SUCCESS.getCode().equals(tStateCode.getCode()) && CollectionUtils.isNotEmpty(tReturnServiceList)) {
            // Reached only when services were found, so a lookup that finds none leaves both
            // caches untouched and the next call queries the database again.
            for (JsonNode tGatewayNode : tGatewayArrayNode) {
                // Every gateway is written with the same judgeType, so one call fills either the
                // agile key or the tenant's standard key, never both.
                this.setCache(tGatewayNode,tStandardKey,tAgileKey,judgeType);
            }
        }
        return this.converJsonNodeToMap(tResponseJsonNode);
    }

    //将产品列表写入缓存
    private void setCache(JsonNode tGatewayNode,String tStandardKey, String tAgileKey, boolean judgeType) {
        // The product nodes here come from the database path, so they carry eai_uid, service_name
        // and provider_api_version, which the writes below read.
        ArrayNode tProductArrayNode =(ArrayNode) tGatewayNode.get("product");
        //将自订制产品+服务列表、更新，并打包到 缓存map中
        if(judgeType){
            // The existing agile map is read and extended, so products written by earlier calls
            // for this api remain until the key expires.
            Map<String,String> tAgileProductMap=(Map<String, String>) this.cacheService.get(tAgileKey);
            for (JsonNode tProductNode : tProductArrayNode) {
                String tProductFullInfo=tProductNode.get("name").asText()+"/"+tProductNode.get("uid").asText()+"/"+tProductNode.get("eai_uid").asText()+"/"+tProductNode.get("version").asText()+"/"+tProductNode.get("ip").asText()+"/"+tProductNode.get("id").asText()+"/"+tGatewayNode.get("gateway_id").asText();
                // Agile entries are keyed by name:uid, so a later product with the same name and
                // uid replaces the earlier one, whatever its gateway.
                String tProductKey=tProductNode.get("name").asText()+":"+tProductNode.get("uid").asText();
                // Example: provider version 1.0 gives "P1/u1/e1/2.0/h1/a1/g1:::1.0"; an empty
                // provider version leaves a trailing ":::", which getAgileProductCache reads back
                // as an empty version.
                tProductFullInfo=tProductFullInfo+":::"+tProductNode.get("provider_api_version").asText();
                if(null==tAgileProductMap){
                    tAgileProductMap=new HashMap<>();
                    tAgileProductMap.put(tProductKey,tProductFullInfo);
                }else{
                    tAgileProductMap.put(tProductKey,tProductFullInfo);
                }
            }
            // The agile key expires after _TIME_OUT plus a random extra below _TIME_RANDOM, so
            // keys written together do not all expire at once.
            this.cacheService.setSyncTimeOut(tAgileKey,tAgileProductMap,MdcApplicationParameter._TIME_OUT+(int)(Math.random()* MdcApplicationParameter._TIME_RANDOM));
        }else{
            // Standard entries live under the tenant's key as one list per product: element 0 is
            // the full product info, each later element is "service_name/provider_api_version".
            Map<String, List<String>> tProductServiceMapFromCache =(Map<String,List<String>>) this.cacheService.get(tStandardKey);
            for (JsonNode tProductNode : tProductArrayNode) {
                String tProductFullInfo=tProductNode.get("name").asText()+"/"+tProductNode.get("uid").asText()+"/"+tProductNode.get("eai_uid").asText()+"/"+tProductNode.get("version").asText()+"/"+tProductNode.get("ip").asText()+"/"+tProductNode.get("id").asText()+"/"+tGatewayNode.get("gateway_id").asText();
                String tProductKey=tProductNode.get("name").asText()+":"+tProductNode.get("uid").asText();
                List<String> tService=new ArrayList<>();
                tService.add(tProductNode.get("service_name").asText()+"/"+tProductNode.get("provider_api_version").asText());
                // The key gains eai_uid, giving name:uid:eai_uid, so one product under two EAIs
                // gets separate lists.
                tProductKey=tProductKey+":"+tProductNode.get("eai_uid").asText();
                if(null==tProductServiceMapFromCache){
                    tProductServiceMapFromCache=new HashMap<>();
                    List<String> tNewList=new ArrayList<>();
                    tNewList.add(tProductFullInfo);
                    tNewList.addAll(tService);
                    tProductServiceMapFromCache.put(tProductKey,tNewList);
                }else if(null!=tProductServiceMapFromCache.get(tProductKey)) {
                    // Appends without checking for an equal entry; getStandardProductCatch maps
                    // every match to the same product info key, so a repeat gives the same result.
                    tProductServiceMapFromCache.get(tProductKey).add(tProductNode.get("service_name").asText()+"/"+tProductNode.get("provider_api_version").asText());
                    this.cacheService.setSync(tStandardKey, tProductServiceMapFromCache);
                }else if(null==tProductServiceMapFromCache.get(tProductKey)) {
                    List<String> tNewList=new ArrayList<>();
                    tNewList.add(tProductFullInfo);
                    tNewList.addAll(tService);
                    tProductServiceMapFromCache.put(tProductKey,tNewList);
                    this.cacheService.setSync(tStandardKey, tProductServiceMapFromCache);
                }
            }
            // Standard entries are written without a timeout, unlike the agile and version keys;
            // the map is also written after each product updated above and once more here.
            this.cacheService.setSync(tStandardKey, tProductServiceMapFromCache);
        }
    }

    /**
     * <p>功能說明：处理传入的list数据，根据租户id、网关id、产品名称 进行分组</p>
     *
     * @return Map<String, Map<String, Map<String, List<T>>>> ：租户id > 网关id > 产品名称 > 数据列表
     */
    private <T> Map<String, Map<String, Map<String, List<T>>>> transformListToGroupMap(List<T> pList, String pTenant) {
        // The outer map holds only the pTenant key; inner maps go by gateway id, then product
        // name, with items in input order within each name.
        Map<String, Map<String, Map<String, List<T>>>> tTenantMap = new HashMap<>();
        for (T tObject : pList) {
            Product tProduct = null;
            if (tObject instanceof Product) {
                tProduct = ((Product)tObject);
            } else if (tObject instanceof com.drarenor.metadatacache.model.Service) {
                // For a Service, the grouping uses its product's gateway and name, but the list
                // keeps the Service itself.
                tProduct = ((com.drarenor.metadatacache.model.Service) tObject).getProduct();
            }
            // Elements that are neither Product nor Service are skipped; a list holding only such
            // elements yields an empty map.
            if (tProduct != null) {
                Map<String, Map<String, List<T>>> tGatewayMap = tTenantMap.computeIfAbsent(pTenant, k -> new HashMap<>());
                // A null gateway id is grouped under the string "null", which then appears as the
                // gateway_id in the response.
                Map<String, List<T>> tProductNameMap = tGatewayMap.computeIfAbsent(null == tProduct.getGatewayId() ? "null" : tProduct.getGatewayId(), k -> new HashMap<>());
                List<T> tServiceList = tProductNameMap.computeIfAbsent(tProduct.getName(), k -> new ArrayList<>());
                tServiceList.add(tObject);
            }
        }
        return tTenantMap;
    }

    /**
     * <p>功能說明：type为ERP的产品排在前面，其余产品排在后面，各自按name排序</p>
     *
     * @return ArrayNode ：排序后的产品列表
     */
    public ArrayNode sortProductArray(ArrayNode pArrayNode){
        // Nodes whose type is exactly "ERP" go first; every other type, ERPII included, goes
        // second.
        List<JsonNode> erpList = new ArrayList<>();
        List<JsonNode> erpIIList= new ArrayList<>();
        for (JsonNode node : pArrayNode) {
            if(node.get("type").asText().equals("ERP")){
                erpList.add(node);
            }else {
                erpIIList.add(node);
            }
        }

        //根据name值对type=ERP的产品进行排序
        Collections.sort(erpList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                // String.compareTo orders by UTF-16 code units, so uppercase names sort before
                // lowercase ones.
                String name1 = ((ObjectNode)o1).get("name").asText();
                String name2 = ((ObjectNode)o2).get("name").asText();
                return name1.compareTo(name2);
            }
        });
        //根据name值对其余产品进行排序
        Collections.sort(erpIIList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String name1 = ((ObjectNode)o1).get("name").asText();
                String name2 = ((ObjectNode)o2).get("name").asText();
                return name1.compareTo(name2);
            }
        });

        // A new array is built instead of reordering pArrayNode; Collections.sort is stable, so
        // equal names keep their input order.
        ArrayNode sortedJsonArray=mapper.createArrayNode();
        for (JsonNode jsonNode:erpList){
            sortedJsonArray.add(jsonNode);
        }
        for (JsonNode jsonNode:erpIIList){
            sortedJsonArray.add(jsonNode);
        }
        return sortedJsonArray;
    }
    /**
     * <p>功能說明：通过访问redis获取到自订制api的产品信息</p>
     *
     * @return Map<String, String> productInfo,apiVersion
     */
    private Map<String, String> getAgileProductCache(String tAgileKey) {
        // Entries are name:uid to "productinfo:::version"; the name:uid key is dropped and the
        // product info string becomes the result key.
        Map<String, String> tAgileProductMap =(Map<String, String>) this.cacheService.get(tAgileKey);
        Map<String,String> tImplementProductMap=new HashMap<>();
        if(null!=tAgileProductMap){
            for (String tProductInfoKey : tAgileProductMap.keySet()) {
                String[] tApiInfoSplitAry = tAgileProductMap.get(tProductInfoKey).split(":::");
                String tProductInfo= tApiInfoSplitAry[0];
                String tApiVersion="";
                // A value with no ":::" part, or only an empty part after it, yields an empty
                // version, which later triggers getImplementServiceVersion.
                if(tApiInfoSplitAry.length==2)
                    tApiVersion=tApiInfoSplitAry[1];
                tImplementProductMap.put(tProductInfo,tApiVersion);
            }
        }
        return tImplementProductMap;

    }
    /**
     * <p>功能說明：通过访问redis获取到提供标准api的产品信息</p>
     *
     * @return Map<String, String> productInfo,apiVersion
     */
    private Map<String, String> getStandardProductCatch(String key, String pApiName) {
        // The key holds the tenant id, so only this tenant's cached product lists are read.
        Map<String, List<String>> tProductServiceMapFromCache =(Map<String,List<String>>) this.cacheService.get(key);
        Map<String,String> tImplementProductMap=new HashMap<>();
        if(null!=tProductServiceMapFromCache){

            for (String tProductInfoKey : tProductServiceMapFromCache.keySet()) {

                List<String> apiInfoList = tProductServiceMapFromCache.get(tProductInfoKey);
                if(CollectionUtils.isNotEmpty(apiInfoList)){
                    // Element 0 is the product info, so scanning starts at 1. Example:
                    // ["P1/u1/e1/2.0/h1/a1/g1", "x.api/1.0", "y.api/"] maps the info to 1.0 for
                    // x.api, and to an empty version for y.api, since split drops the trailing
                    // empty part.
                    for (String tApiInfo : apiInfoList.subList(1, apiInfoList.size())) {
                        String[] tApiInfoSplitAry = tApiInfo.split("/");
                        String tApiName=tApiInfoSplitAry[0];
                        String tApiVersion="";
                        if(tApiInfoSplitAry.length==2)
                            tApiVersion=tApiInfoSplitAry[1];
                        // The cached service name must equal the api name.
                        if(pApiName.equals(tApiName))
                            tImplementProductMap.put(apiInfoList.get(0),tApiVersion);
                    }
                }
            }
        }
        // When several services in one list match, the last one's version wins for that product
        // info key.
        return tImplementProductMap;
    }

    /**
     * <p>功能說明：获取api已发布的最新版本，优先从redis读取</p>
     *
     * @return String
     */
    private String getImplementServiceVersion(String pApiName,String pTenantId) {
        // "uc." apis are per tenant, so their key also holds the tenant.
        String tKey= CacheMapTypeEnum.api_version_list.getCode() + ":" + pApiName + (pApiName.startsWith("uc.") ? ":" + pTenantId : "");
        // A cached value is returned as is, with no database check.
        String tLatestVersion = (String) this.cacheService.get(tKey);
        if (null == tLatestVersion) {
            //获取所有版本中的最新版本，返回给前端
            //获取模板服务已发布的最新版本
            Api tApi;
            if (pApiName.startsWith("uc.")){
                tApi = this.apiDao.getByNameAndTenantId(pApiName,pTenantId);
            }else{
                tApi = this.apiDao.getByName(pApiName);
            }
            if (null != tApi){
                ApiVersion tApiLatestVersion = this.apiVersionDao.getLatestVerByApiId(tApi.getId());
                if (null != tApiLatestVersion){
                    tLatestVersion = tApiLatestVersion.getVersion();
                }
            }
            //缓存产品api对应的版本。
            if (null != tLatestVersion) {
                // Nothing is cached when no version is found, so later calls for that api query
                // the database again; callers then get an empty string instead of null.
                this.cacheService.setSyncTimeOut(tKey,tLatestVersion,MdcApplicationParameter._TIME_OUT+(int)(Math.random()* MdcApplicationParameter._TIME_RANDOM));
            }
        }
        return null==tLatestVersion?"":tLatestVersion;

    }
}
