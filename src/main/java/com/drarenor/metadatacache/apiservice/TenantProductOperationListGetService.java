/*
 * Answers a tenant's request for its EOC-to-integration organisation mappings, returning them as a
 * response map built from Jackson nodes. processData reads tenant_id plus optional prod_name, uid,
 * id and name_include, asks IamVerifyServiceUtil for the tenant's version, and sends "v1" tenants
 * to the hierarchical enterprise/company/site/region builders and every other tenant to the flat
 * cloud_mapping_id builders. Each builder queries EocIntgMappingDao by a condition map, may read
 * ProductDao, and finishes with the same success-status envelope from the inherited helpers. Only
 * the v1 single-product path reads and writes the inherited cacheService, in one hash per tenant
 * keyed by product name plus the optional id and uid.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.enums.EocLevelEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.EocInfoServiceUtil;
import com.drarenor.metadatacache.util.IamVerifyServiceUtil;
import com.drarenor.metadatacache.util.IntgInfoServiceUtil;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean; mapper, log, locale, cacheService and the response helpers it uses all come
 * from AbstractApiService.
 */
@Service
public class TenantProductOperationListGetService extends AbstractApiService {

    /**
     * Source of every mapping row; each query passes a Map of column-style keys such as tenant_id,
     * prod_name, uid and eoc_level.
     */
    @Autowired
    private EocIntgMappingDao eocIntgMappingDao;

    /**
     * Read for a product's eoc_setting values when names are requested, and for the agile-app
     * fallback when a product has no mapping rows.
     */
    @Autowired
    private ProductDao productDao;

    /**
     * Only sets the inherited schema file name; no other state is prepared here.
     */
    public TenantProductOperationListGetService() {
        super.jsonSchemaFileName = "tenant_prd_operation_list_get_schema.json";
    }

    /**
     * Dispatches on two choices: prod_name present or not picks single-product versus whole-tenant
     * output, and the tenant version picks v1 versus V2 shape.
     */
    @Override
    protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        // get returns null for a missing field, so asText would throw here; the request must carry
        // tenant_id.
        String tTenantId = tRequestJsonNode.get("tenant_id").asText();
        String tUid = null;
        String tId = null;
        // A uid or id that is missing, empty or only spaces stays null, and null means no uid
        // filter and no id part in the cache key downstream.
        if (tRequestJsonNode.get("uid") != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("uid").asText())) {
            tUid = tRequestJsonNode.get("uid").asText();
        }
        if (tRequestJsonNode.get("id") != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("id").asText())) {
            tId = tRequestJsonNode.get("id").asText();
        }
        // The comparison ignores case, and any value other than "v1", null included, since
        // "v1".equalsIgnoreCase(null) is false, selects the V2 builders.
        String version = IamVerifyServiceUtil.getCurrentTenantVersion(tTenantId);
        // The branch depends only on prod_name; name_include is never read on this side, so
        // per-product answers never carry names.
        if(tRequestJsonNode.get("prod_name") != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("prod_name").asText())){
            String tProdName = tRequestJsonNode.get("prod_name").asText();
            if ("v1".equalsIgnoreCase(version)) {
                return processTenantProdOperationListGet(tTenantId, tProdName, tUid, tId);
            }else {
                return processTenantProdOperationListGetV2(tTenantId, tProdName, tUid, tId);
            }
        }else {
            // Defaults to false when the field is absent, which skips every EOC, integration and
            // product name lookup in the tenant-wide builders.
            boolean tNameInclude = false;
            if(tRequestJsonNode.get("name_include") != null){
                tNameInclude = tRequestJsonNode.get("name_include").asBoolean();
            }
            if ("v1".equalsIgnoreCase(version)) {
                return processTenantOperationListGet(tTenantId, tNameInclude);
            }else {
                return processTenantOperationListGetV2(tTenantId, tNameInclude);
            }
        }
    }

    /**
     * Builds the v1 tenant-wide answer: one org_type_enterprise object plus one prod_eoc_mapping
     * entry per product name, each holding companies with nested sites and a region list. With
     * pNameInclude true it adds EOC names, integration names and product eoc_setting values;
     * lookup failures are logged and only drop names.
     */
    private Map<String, Object> processTenantOperationListGet(String pTenantId, Boolean pNameInclude) {
        // fetch all mappings of the tenant
        Map<String, String> pCondition = new HashMap<>();
        pCondition.put("tenant_id", pTenantId);
        // No prod_name or level filter here, so rows of every level and product arrive together
        // and are split below.
        List<EocIntgMapping> tMappings = eocIntgMappingDao.fetch(pCondition);

        ObjectNode tEocNode = null;
        // EOC data is fetched once for the whole tenant and shared by every product below; it is
        // skipped when there are no mappings, and an exception leaves tEocNode null.
        if(pNameInclude && tMappings.size() != 0) {
            try {
                tEocNode = EocInfoServiceUtil.getEocInfoByTenantId(pTenantId);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        //process org_type_enterprise
        ObjectNode tEnterpriseObjectNode = mapper.createObjectNode();
        // Enterprise rows are gathered across all products, since the enterprise object sits at
        // tenant level, not inside a product.
        List<EocIntgMapping> tEnterpriseIdMappings = new ArrayList<>();
        for(EocIntgMapping mapping : tMappings){
            if(mapping.getEocLevel().equals(EocLevelEnum.enterprise_id.toString()))
                tEnterpriseIdMappings.add(mapping);
        }
        //empty ids if no enterprise mapping exists
        if(tEnterpriseIdMappings.size() != 0) {
            // Only the first enterprise row is used; any further enterprise rows are ignored, and
            // with none both ids are written as empty strings so the keys are always present.
            tEnterpriseObjectNode.put("eoc_enterprise_id", tEnterpriseIdMappings.get(0).getEocId());
            tEnterpriseObjectNode.put("om_enterprise_id", tEnterpriseIdMappings.get(0).getIntgId());
        }else {
            tEnterpriseObjectNode.put("eoc_enterprise_id", "");
            tEnterpriseObjectNode.put("om_enterprise_id", "");
        }


        //group by product name
        Map<String, List<EocIntgMapping>> tMappingsGroupByProductName = new HashMap<>();
        // Buckets rows by product name in fetch order; rows m1(A), m2(B), m3(A) give A→[m1, m3]
        // and B→[m2]. Products are later walked in HashMap key order, not fetch order.
        for(EocIntgMapping mapping : tMappings){
            if(tMappingsGroupByProductName.get(mapping.getProducName()) == null){
                List<EocIntgMapping> tProductNameMappingList = new ArrayList<>();
                tProductNameMappingList.add(mapping);
                tMappingsGroupByProductName.put(mapping.getProducName(), tProductNameMappingList);
            }else {
                tMappingsGroupByProductName.get(mapping.getProducName()).add(mapping);
            }
        }

        //process product eoc mapping
        ArrayNode tProdEocMappingAryNode = mapper.createArrayNode();
        // The product uid shown, and used for the integration and product lookups, is taken from
        // the first row of the group.
        for(String tProductName: tMappingsGroupByProductName.keySet()){
            JsonNode tIntgInfoNode = null;
            try {
                if(pNameInclude) {
                    // The integration lookup runs per product, because integration names are kept
                    // per product; an exception is logged and leaves tIntgInfoNode null for this
                    // product only.
                    tIntgInfoNode = IntgInfoServiceUtil.getIntgInfo(null, pTenantId, tProductName, tMappingsGroupByProductName.get(tProductName).get(0).getProductUid());
                }
            }catch(Exception e){
                log.error(e.getMessage(), e);
            }

            List<EocIntgMapping> tCompanyIdMappings = new ArrayList<>();
            List<EocIntgMapping> tSiteIdMappings = new ArrayList<>();
            List<EocIntgMapping> tRegionIdMappings = new ArrayList<>();
            // Enterprise rows and any other level fall through all branches and are not placed in
            // a product entry.
            for(EocIntgMapping mapping : tMappingsGroupByProductName.get(tProductName)){
                if(mapping.getEocLevel().equals(EocLevelEnum.company_id.toString()))
                    tCompanyIdMappings.add(mapping);
                else if(mapping.getEocLevel().equals(EocLevelEnum.site_id.toString()))
                    tSiteIdMappings.add(mapping);
                else if(mapping.getEocLevel().equals(EocLevelEnum.region_id.toString()))
                    tRegionIdMappings.add(mapping);
            }

            ObjectNode tProdEocMappingObjectNode = mapper.createObjectNode();
            if(pNameInclude) {
                // The product is looked up by name and uid; with no match, or a null eoc_setting,
                // both fields are written as "", otherwise both come from the first product as
                // returned.
                Map<String, String> tPrdCondition = new HashMap<>();
                tPrdCondition.put("name", tProductName);
                tPrdCondition.put("uid", tMappingsGroupByProductName.get(tProductName).get(0).getProductUid());
                List<Product> tProducts = productDao.fetch(tPrdCondition);
                String tEocSetting = "";
                String tEocSettingRegion = "";
                if(tProducts != null && tProducts.size() != 0 && tProducts.get(0).getEocSetting() != null) {
                    tEocSetting = tProducts.get(0).getEocSetting();
                    tEocSettingRegion = tProducts.get(0).getEocSettingRegion();
                }
                tProdEocMappingObjectNode.put("eoc_setting", tEocSetting);
                tProdEocMappingObjectNode.put("eoc_setting_region", tEocSettingRegion);
            }
            tProdEocMappingObjectNode.put("prod_name", tProductName);
            tProdEocMappingObjectNode.put("uid", tMappingsGroupByProductName.get(tProductName).get(0).getProductUid());

            //process org_type_company
            ArrayNode tOrgTypeCompanyArrayNode = mapper.createArrayNode();
            // The array is attached before it is filled; the node keeps the same array object, so
            // the companies added below still show up in the product entry.
            tProdEocMappingObjectNode.set("org_type_company", tOrgTypeCompanyArrayNode);
            for(EocIntgMapping mapping : tCompanyIdMappings){
                ObjectNode tCompanyLevelMappingNode = mapper.createObjectNode();
                tCompanyLevelMappingNode.put("eoc_company_id", mapping.getEocId());
                if(pNameInclude) {
                    // A failed EOC lookup leaves tEocNode null, and the eoc_* names are then left out.
                    if(tEocNode != null) {
                        // Matches the mapping's eoc id against data.companies; if several
                        // companies share that id, the last match sets eoc_company_name.
                        ObjectNode tEocDataNode = (ObjectNode) tEocNode.get("data");
                        ArrayNode tEocCompanyAryNode = (ArrayNode) tEocDataNode.get("companies");
                        for (JsonNode tEocCompanyObject : tEocCompanyAryNode) {
                            if (tEocCompanyObject.get("id").asText().equals(mapping.getEocId()))
                                tCompanyLevelMappingNode.set("eoc_company_name", tEocCompanyObject.get("name"));
                        }
                    }

                    if(tIntgInfoNode != null) {
                        // Integration companies are matched on company_no equal to the mapping's
                        // integration id, again with the last match winning.
                        ArrayNode tIntgCompanyAryNode = (ArrayNode) tIntgInfoNode.get("org_type_company");
                        for (JsonNode tIntgCompanyObject : tIntgCompanyAryNode) {
                            if (mapping.getIntgId().equals(tIntgCompanyObject.get("company_no").asText()))
                                tCompanyLevelMappingNode.set("om_company_name", tIntgCompanyObject.get("company_name"));
                        }
                    }
                }
                // Written after the name lookups, so in the output om_company_id follows the
                // optional name fields.
                tCompanyLevelMappingNode.put("om_company_id", mapping.getIntgId());
                // datakey is added only when non-empty, so null and "" both leave the key out.
                if( mapping.getDatakey()!= null && mapping.getDatakey().length() != 0)
                    tCompanyLevelMappingNode.put("datakey", mapping.getDatakey());
                tOrgTypeCompanyArrayNode.add(tCompanyLevelMappingNode);
            }

            //process org_type_site
            for(EocIntgMapping mapping : tSiteIdMappings){
                // Sites are built after all companies of this product so that each can be nested
                // into its parent company node.
                ObjectNode tSiteLevelMappingNode = mapper.createObjectNode();
                tSiteLevelMappingNode.put("eoc_site_id", mapping.getEocId());
                if(pNameInclude) {
                    if(tEocNode != null) {
                        ObjectNode tEocDataNode = (ObjectNode) tEocNode.get("data");
                        ArrayNode tEocFactoryAryNode = (ArrayNode) tEocDataNode.get("factories");
                        for (JsonNode tEocFactoryObject : tEocFactoryAryNode) {
                            if (tEocFactoryObject.get("id").asText().equals(mapping.getEocId())) {
                                // The EOC factory must match both on its own id and on companyId
                                // equal to the parent company mapping's eoc id; a site with no
                                // parent mapping never gets eoc_site_name.
                                if(mapping.getEocIntgMapping() != null && tEocFactoryObject.get("companyId") != null && mapping.getEocIntgMapping().getEocId().equals(tEocFactoryObject.get("companyId").asText()))
                                    tSiteLevelMappingNode.set("eoc_site_name", tEocFactoryObject.get("name"));
                            }
                        }
                    }

                    if(tIntgInfoNode != null) {
                        ArrayNode tIntgCompanyAryNode = (ArrayNode) tIntgInfoNode.get("org_type_company");
                        for (JsonNode tIntgCompanyObject : tIntgCompanyAryNode) {
                            // Integration sites are searched only under companies whose company_no
                            // equals the parent mapping's integration id, then matched on site_no.
                            if(mapping.getEocIntgMapping() != null && mapping.getEocIntgMapping().getIntgId().equals(tIntgCompanyObject.get("company_no").asText())) {
                                if(tIntgCompanyObject.get("org_type_site") != null) {
                                    for(JsonNode tIntgSiteObject : tIntgCompanyObject.get("org_type_site")) {
                                        if (mapping.getIntgId().equals(tIntgSiteObject.get("site_no").asText()))
                                            tSiteLevelMappingNode.set("om_site_name", tIntgSiteObject.get("site_name"));
                                    }
                                }
                            }
                        }
                    }
                }
                tSiteLevelMappingNode.put("om_site_id", mapping.getIntgId());
                if(mapping.getDatakey()!= null && mapping.getDatakey().length() != 0)
                    tSiteLevelMappingNode.put("datakey", mapping.getDatakey());

                //insert to company mapping node
                if(mapping.getEocIntgMapping() != null) {
                    // A site is emitted only by nesting it under company nodes whose
                    // eoc_company_id equals its parent's eoc id. With no parent or no matching
                    // company it appears nowhere, and if two company nodes share that id the same
                    // site node goes under both.
                    for (JsonNode tCompanyNode : tOrgTypeCompanyArrayNode) {
                        if (tCompanyNode.get("eoc_company_id").asText().equals(mapping.getEocIntgMapping().getEocId())) {
                            if (tCompanyNode.get("org_type_site") != null) {
                                ((ArrayNode) tCompanyNode.get("org_type_site")).add(tSiteLevelMappingNode);
                            } else {
                                ArrayNode tOrgTypeSiteArrayNode = mapper.createArrayNode();
                                ((ObjectNode) tCompanyNode).set("org_type_site", tOrgTypeSiteArrayNode);
                                tOrgTypeSiteArrayNode.add(tSiteLevelMappingNode);
                            }
                        }
                    }
                }
            }

            //process org_type_region
            ArrayNode tOrgTypeRegionArrayNode = mapper.createArrayNode();
            // Regions are a flat list beside the companies, not nested, and each product entry
            // always has this key, possibly as an empty array.
            tProdEocMappingObjectNode.set("org_type_region", tOrgTypeRegionArrayNode);
            for(EocIntgMapping mapping : tRegionIdMappings){
                ObjectNode tRegionLevelMappingNode = mapper.createObjectNode();
                tRegionLevelMappingNode.put("eoc_region_id", mapping.getEocId());
                if(pNameInclude) {
                    if(tEocNode != null) {
                        ObjectNode tEocDataNode = (ObjectNode) tEocNode.get("data");
                        ArrayNode tEocRegionAryNode = (ArrayNode) tEocDataNode.get("areas");
                        for (JsonNode tEocRegionObject : tEocRegionAryNode) {
                            // Both the EOC area id and its type must match the mapping's region
                            // type for eoc_region_name to be set.
                            if (tEocRegionObject.get("id").asText().equals(mapping.getEocId())) {
                                if(tEocRegionObject.get("type").asText().equals(mapping.getRegionType()))
                                    tRegionLevelMappingNode.set("eoc_region_name", tEocRegionObject.get("name"));
                            }
                        }
                    }

                    if(tIntgInfoNode != null) {
                        ArrayNode tIntgRegionAryNode = (ArrayNode) tIntgInfoNode.get("org_type_region");
                        // A missing org_type_region in the integration data is tolerated and only
                        // leaves om_region_name out.
                        if(tIntgRegionAryNode != null) {
                            for (JsonNode tIntgRegionObject : tIntgRegionAryNode) {
                                if (mapping.getIntgId().equals(tIntgRegionObject.get("region_no").asText())) {
                                    if (tIntgRegionObject.get("region_type").asText().equals(mapping.getRegionType()))
                                        tRegionLevelMappingNode.set("om_region_name", tIntgRegionObject.get("region_name"));
                                }
                            }
                        }
                    }
                }
                tRegionLevelMappingNode.put("om_region_id", mapping.getIntgId());
                // A null region type becomes "", so region_type is always present in each region
                // node.
                if(mapping.getRegionType() == null)
                    tRegionLevelMappingNode.put("region_type", "");
                else
                    tRegionLevelMappingNode.put("region_type", mapping.getRegionType());

                if(mapping.getDatakey()!= null && mapping.getDatakey().length() != 0)
                    tRegionLevelMappingNode.put("datakey", mapping.getDatakey());
                tOrgTypeRegionArrayNode.add(tRegionLevelMappingNode);
            }

            // Every product bucket yields one entry, even when none of its rows are company, site
            // or region rows.
            tProdEocMappingAryNode.add(tProdEocMappingObjectNode);
        }

        // 至此组装返回值资料
        // 返回状态、讯息
        StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
        // Builds the success status and its text in the inherited request locale; the payload goes
        // on top of that envelope.
        String tDescription = getDescriptionByLocale(tStateCode,locale);
        ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);
        tResponseJsonNode.set("org_type_enterprise", tEnterpriseObjectNode);
        tResponseJsonNode.set("prod_eoc_mapping", tProdEocMappingAryNode);
        tResponseJsonNode.put("tenant_id", pTenantId);

        // The tree is turned into the Map that processData returns.
        return converJsonNodeToMap(tResponseJsonNode);
    }

    /**
     * V2 tenant-wide answer: only cloud_mapping_id rows, grouped by product into flat
     * org_type_mapping lists of eoc ids, with optional EOC names and product settings. There is no
     * enterprise object and no company, site or region nesting.
     */
    private Map<String, Object> processTenantOperationListGetV2(String pTenantId, Boolean pNameInclude) {
        // fetch the tenant's cloud mappings grouped by eoc id
        Map<String, String> pCondition = new HashMap<>();
        pCondition.put("tenant_id", pTenantId);
        pCondition.put("eoc_level", "cloud_mapping_id");
        // fetchGroupByEocId is used so rows come back grouped by eoc id, unlike the plain fetch in
        // the v1 builder.
        List<EocIntgMapping> tMappings = eocIntgMappingDao.fetchGroupByEocId(pCondition);

        Map<String, String> tEocIdNameMap = new HashMap<>();
        if(pNameInclude && !tMappings.isEmpty()) {
            try {
                // Starts as an empty map, so when names are off, mappings are empty or the lookup
                // throws, every get below returns null and names are omitted.
                tEocIdNameMap = EocInfoServiceUtil.getEocInfoV2MapByTenantId(pTenantId);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        //group by product name
        Map<String, List<EocIntgMapping>> tMappingsGroupByProductName = new HashMap<>();
        for(EocIntgMapping mapping : tMappings){
            if(tMappingsGroupByProductName.get(mapping.getProducName()) == null){
                List<EocIntgMapping> tProductNameMappingList = new ArrayList<>();
                tProductNameMappingList.add(mapping);
                tMappingsGroupByProductName.put(mapping.getProducName(), tProductNameMappingList);
            }else {
                tMappingsGroupByProductName.get(mapping.getProducName()).add(mapping);
            }
        }

        //process product eoc mapping
        ArrayNode tProdEocMappingAryNode = mapper.createArrayNode();
        // The product loop follows the v1 builder: uid from the first row of the group, and
        // eoc_setting values only when names are requested.
        for(String tProductName: tMappingsGroupByProductName.keySet()){
            ObjectNode tProdEocMappingObjectNode = mapper.createObjectNode();
            if(pNameInclude) {
                Map<String, String> tPrdCondition = new HashMap<>();
                tPrdCondition.put("name", tProductName);
                tPrdCondition.put("uid", tMappingsGroupByProductName.get(tProductName).get(0).getProductUid());
                List<Product> tProducts = productDao.fetch(tPrdCondition);
                String tEocSetting = "";
                String tEocSettingRegion = "";
                if(tProducts != null && tProducts.size() != 0 && tProducts.get(0).getEocSetting() != null) {
                    tEocSetting = tProducts.get(0).getEocSetting();
                    tEocSettingRegion = tProducts.get(0).getEocSettingRegion();
                }
                tProdEocMappingObjectNode.put("eoc_setting", tEocSetting);
                tProdEocMappingObjectNode.put("eoc_setting_region", tEocSettingRegion);
            }
            tProdEocMappingObjectNode.put("prod_name", tProductName);
            tProdEocMappingObjectNode.put("uid", tMappingsGroupByProductName.get(tProductName).get(0).getProductUid());

            //process org_type_mapping
            ArrayNode orgTypeMapping = mapper.createArrayNode();
            tProdEocMappingObjectNode.set("org_type_mapping", orgTypeMapping);
            for(EocIntgMapping mapping : tMappingsGroupByProductName.get(tProductName)){
                ObjectNode orgTypeMappingNode = mapper.createObjectNode();
                orgTypeMappingNode.put("eoc_mapping_id", mapping.getEocId());
                // A name is written only when requested and the EOC map has an entry for this eoc
                // id; otherwise the node holds just eoc_mapping_id.
                if(pNameInclude && tEocIdNameMap.get(mapping.getEocId()) != null) {
                    orgTypeMappingNode.put("eoc_mapping_name", tEocIdNameMap.get(mapping.getEocId()));
                }
                orgTypeMapping.add(orgTypeMappingNode);
            }
            tProdEocMappingAryNode.add(tProdEocMappingObjectNode);
        }
        // 至此组装返回值资料
        // 返回状态、讯息
        StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = getDescriptionByLocale(tStateCode,locale);
        ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);
        tResponseJsonNode.set("prod_eoc_mapping", tProdEocMappingAryNode);
        tResponseJsonNode.put("tenant_id", pTenantId);

        return converJsonNodeToMap(tResponseJsonNode);
    }

    /**
     * v1 single-product answer with enterprise, companies and nested sites, and regions, never
     * with names. It is served from the tenant's cache hash when present; otherwise it is built
     * from the rows, or from an agile product record when there are no rows.
     */
    public Map<String, Object> processTenantProdOperationListGet(String pTenantId, String pProdName, String pUid, String pId) throws Exception {
        // look up the cached result first
        String tCacheMapKey = CacheMapTypeEnum.tenant_product_operation_cachemap.getCode() + ":" + pTenantId;
        String tKey = pProdName;
        if(pId != null) tKey = tKey.concat(":").concat("id=").concat(pId);
        if(pUid != null) tKey = tKey.concat(":").concat("uid=").concat(pUid);
        String tDataFromCache = cacheService.getCacheMapValue(tCacheMapKey, tKey);
        // A hit returns the stored JSON text converted to a map, skipping every DAO call below.
        if (null != tDataFromCache) {
            log.info("命中快取: " + tCacheMapKey + "// " + tKey);
            return converJsonStringToMap(tDataFromCache);
        }
        Map<String, String> pCondition = new HashMap<>();
        pCondition.put("tenant_id", pTenantId);
        pCondition.put("prod_name", pProdName);
        if(pUid != null) pCondition.put("uid", pUid);
        // id is part of the cache key but not of this condition; only tenant, product name and an
        // optional uid filter the rows.
        List<EocIntgMapping> tMappings = eocIntgMappingDao.fetch(pCondition);

        List<EocIntgMapping> tEnterpriseIdMappings = new ArrayList<>();
        List<EocIntgMapping> tCompanyIdMappings = new ArrayList<>();
        List<EocIntgMapping> tSiteIdMappings = new ArrayList<>();
        List<EocIntgMapping> tRegionIdMappings = new ArrayList<>();
        // All four levels are split here, including enterprise, since this answer is for a single
        // product.
        for(EocIntgMapping mapping : tMappings){
            if(mapping.getEocLevel().equals(EocLevelEnum.company_id.toString()))
                tCompanyIdMappings.add(mapping);
            else if(mapping.getEocLevel().equals(EocLevelEnum.site_id.toString()))
                tSiteIdMappings.add(mapping);
            else if(mapping.getEocLevel().equals(EocLevelEnum.region_id.toString()))
                tRegionIdMappings.add(mapping);
            else if(mapping.getEocLevel().equals(EocLevelEnum.enterprise_id.toString()))
                tEnterpriseIdMappings.add(mapping);
        }
        // 组装enterprise层级资料
        ObjectNode tEnterpriseLevelMappingNode = mapper.createObjectNode();
        // With no enterprise row the object stays empty ({}) rather than holding empty-string ids
        // as in the tenant-wide builder.
        if(!tEnterpriseIdMappings.isEmpty()) {
            EocIntgMapping mapping = tEnterpriseIdMappings.get(0);
            tEnterpriseLevelMappingNode.put("eoc_enterprise_id", mapping.getEocId());
            tEnterpriseLevelMappingNode.put("om_enterprise_id", mapping.getIntgId());
            if(mapping.getDatakey()!= null && mapping.getDatakey().length() != 0)
                tEnterpriseLevelMappingNode.put("datakey", mapping.getDatakey());
        }
        // 组装company层级资料
        ArrayNode tOrgTypeCompanyArrayNode = mapper.createArrayNode();
        for(EocIntgMapping mapping : tCompanyIdMappings){
            ObjectNode tCompanyLevelMappingNode = mapper.createObjectNode();
            tCompanyLevelMappingNode.put("eoc_company_id", mapping.getEocId());
            tCompanyLevelMappingNode.put("om_company_id", mapping.getIntgId());
            if(mapping.getDatakey()!= null && mapping.getDatakey().length() != 0)
                tCompanyLevelMappingNode.put("datakey", mapping.getDatakey());
            tOrgTypeCompanyArrayNode.add(tCompanyLevelMappingNode);
        }

        // 组装site层级资料
        for(EocIntgMapping mapping : tSiteIdMappings){
            ObjectNode tSiteLevelMappingNode = mapper.createObjectNode();
            tSiteLevelMappingNode.put("eoc_site_id", mapping.getEocId());
            tSiteLevelMappingNode.put("om_site_id", mapping.getIntgId());
            if(mapping.getDatakey()!= null && mapping.getDatakey().length() != 0)
                tSiteLevelMappingNode.put("datakey", mapping.getDatakey());
            // Same nesting rule as the tenant-wide builder: a site is emitted only inside a
            // matching company node, so a site without a matching parent is absent from the
            // answer.
            if(mapping.getEocIntgMapping() != null) {
                for (JsonNode tCompanyNode : tOrgTypeCompanyArrayNode) {
                    if (tCompanyNode.get("eoc_company_id").asText().equals(mapping.getEocIntgMapping().getEocId())) {
                        if (tCompanyNode.get("org_type_site") != null) {
                            ((ArrayNode) tCompanyNode.get("org_type_site")).add(tSiteLevelMappingNode);
                        } else {
                            ArrayNode tOrgTypeSiteArrayNode = mapper.createArrayNode();
                            ((ObjectNode) tCompanyNode).set("org_type_site", tOrgTypeSiteArrayNode);
                            tOrgTypeSiteArrayNode.add(tSiteLevelMappingNode);
                        }
                    }
                }
            }
        }

        // 组装region层级资料
        ArrayNode tOrgTypeRegionArrayNode = mapper.createArrayNode();
        for(EocIntgMapping mapping : tRegionIdMappings){
            ObjectNode tRegionLevelMappingNode = mapper.createObjectNode();
            tRegionLevelMappingNode.put("eoc_region_id", mapping.getEocId());
            tRegionLevelMappingNode.put("om_region_id", mapping.getIntgId());
            // A null region type becomes "", keeping region_type present for every region.
            if(mapping.getRegionType() == null)
                tRegionLevelMappingNode.put("region_type", "");
            else
                tRegionLevelMappingNode.put("region_type", mapping.getRegionType());

            if(mapping.getDatakey()!= null && mapping.getDatakey().length() != 0)
                tRegionLevelMappingNode.put("datakey", mapping.getDatakey());
            tOrgTypeRegionArrayNode.add(tRegionLevelMappingNode);
        }

        StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = getDescriptionByLocale(tStateCode,locale);
        ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);
        tResponseJsonNode.set("org_type_enterprise", tEnterpriseLevelMappingNode);
        // Companies carry their sites inside them, so there is no separate site key in the answer.
        tResponseJsonNode.set("org_type_company", tOrgTypeCompanyArrayNode);
        tResponseJsonNode.set("org_type_region", tOrgTypeRegionArrayNode);
        tResponseJsonNode.put("tenant_id", pTenantId);
        tResponseJsonNode.put("prod_name", pProdName);
        // Any mapping row marks the product as standard, with an empty url and the uid of the
        // first row.
        if(!tMappings.isEmpty()) {
            tResponseJsonNode.put("uid", tMappings.get(0).getProductUid());
            tResponseJsonNode.put("prod_type", ApiTypeEnum.standard.toString());
            tResponseJsonNode.put("url", "");
        }else{
            // With no rows the product is looked up as an agile app by name, narrowed by id when
            // given, else by uid; with neither, the name alone decides and the first match is
            // used.
            Map<String, String> tAgileAppCondition = new HashMap<>();
            tAgileAppCondition.put("product_type", ApiTypeEnum.agile.toString());
            tAgileAppCondition.put("name", pProdName);
            if(pId != null) {
                tAgileAppCondition.put("id", pId);
            }else if(pUid != null) {
                tAgileAppCondition.put("uid", pUid);
            }
            List<Product> tAgileAppList = productDao.fetch(tAgileAppCondition);
            // When no agile app matches either, uid, prod_type and url are all left out of the
            // answer.
            if(tAgileAppList != null && !tAgileAppList.isEmpty()) {
                tResponseJsonNode.put("uid", tAgileAppList.get(0).getUid());
                tResponseJsonNode.put("prod_type", ApiTypeEnum.agile.toString());
                tResponseJsonNode.put("url", tAgileAppList.get(0).getUrl());
            }
        }
        // Only answers backed by mapping rows are cached, so agile and empty answers are rebuilt
        // on every call.
        if(!tMappings.isEmpty()) {
            cacheService.setCacheMapValue(tCacheMapKey, tKey, tResponseJsonNode.toString());
        }
        return converJsonNodeToMap(tResponseJsonNode);
    }


    /**
     * V2 single-product answer: a flat org_type_mapping list of eoc ids from cloud_mapping_id
     * rows, with the same standard-or-agile decision as the v1 version. It neither reads nor
     * writes the cache and never looks up names.
     */
    public Map<String, Object> processTenantProdOperationListGetV2(String pTenantId, String pProdName, String pUid, String pId) throws Exception {
        // fetch the product's cloud mappings grouped by eoc id
        Map<String, String> pCondition = new HashMap<>();
        pCondition.put("tenant_id", pTenantId);
        pCondition.put("prod_name", pProdName);
        pCondition.put("eoc_level", "cloud_mapping_id");
        if(pUid != null) pCondition.put("uid", pUid);
        // Rows are grouped by eoc id, and pId plays no part in this query; it is used only in the
        // agile fallback below.
        List<EocIntgMapping> tMappings = eocIntgMappingDao.fetchGroupByEocId(pCondition);
        ArrayNode orgTypeMapping = mapper.createArrayNode();
        for(EocIntgMapping mapping : tMappings){
            ObjectNode orgTypeMappingNode = mapper.createObjectNode();
            orgTypeMappingNode.put("eoc_mapping_id", mapping.getEocId());
            orgTypeMapping.add(orgTypeMappingNode);
        }

        // 组装返回值资料
        // 返回状态、讯息
        StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = getDescriptionByLocale(tStateCode,locale);
        ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);
        tResponseJsonNode.set("org_type_mapping", orgTypeMapping);
        tResponseJsonNode.put("tenant_id", pTenantId);
        tResponseJsonNode.put("prod_name", pProdName);
        if(!tMappings.isEmpty()) {
            tResponseJsonNode.put("uid", tMappings.get(0).getProductUid());
            tResponseJsonNode.put("prod_type", ApiTypeEnum.standard.toString());
            tResponseJsonNode.put("url", "");
        }else{
            Map<String, String> tAgileAppCondition = new HashMap<>();
            tAgileAppCondition.put("product_type", ApiTypeEnum.agile.toString());
            tAgileAppCondition.put("name", pProdName);
            if(pId != null) {
                tAgileAppCondition.put("id", pId);
            }else if(pUid != null) {
                tAgileAppCondition.put("uid", pUid);
            }
            List<Product> tAgileAppList = productDao.fetch(tAgileAppCondition);
            if(tAgileAppList != null && !tAgileAppList.isEmpty()) {
                tResponseJsonNode.put("uid", tAgileAppList.get(0).getUid());
                tResponseJsonNode.put("prod_type", ApiTypeEnum.agile.toString());
                tResponseJsonNode.put("url", tAgileAppList.get(0).getUrl());
            }
        }
        return converJsonNodeToMap(tResponseJsonNode);
    }

    /**
     * Builds the same shape as processTenantProdOperationListGetV2 from ungrouped rows, adding
     * om_mapping_id, a type and datakey to each entry. processData does not call it.
     */
    public Map<String, Object> tenantProdOperationListGetV2(String pTenantId, String pProdName, String pUid, String pId) {
        // fetch the product's cloud mappings
        Map<String, String> pCondition = new HashMap<>();
        pCondition.put("tenant_id", pTenantId);
        pCondition.put("prod_name", pProdName);
        pCondition.put("eoc_level", "cloud_mapping_id");
        if(pUid != null) pCondition.put("uid", pUid);
        // Plain fetch rather than the grouped one, so a single eoc id can yield several entries
        // here, one per row.
        List<EocIntgMapping> tMappings = eocIntgMappingDao.fetch(pCondition);
        ArrayNode orgTypeMapping = mapper.createArrayNode();
        for(EocIntgMapping mapping : tMappings){
            ObjectNode orgTypeMappingNode = mapper.createObjectNode();
            orgTypeMappingNode.put("eoc_mapping_id", mapping.getEocId());
            orgTypeMappingNode.put("om_mapping_id", mapping.getIntgId());

            // The row's cloud mapping type is compared ignoring case against the four level names,
            // and the literal, such as "company_id", is written rather than the stored spelling;
            // any other value leaves type out.
            if(mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.enterprise_id.toString()))
                orgTypeMappingNode.put("type", "enterprise_id");
            else if(mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.company_id.toString()))
                orgTypeMappingNode.put("type", "company_id");
            else if(mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.site_id.toString()))
                orgTypeMappingNode.put("type", "site_id");
            else if(mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.region_id.toString()))
                orgTypeMappingNode.put("type", "region_id");

            // datakey is added only when non-null and non-empty.
            if(mapping.getDatakey() != null && !mapping.getDatakey().isEmpty())
                orgTypeMappingNode.put("datakey", mapping.getDatakey());

            orgTypeMapping.add(orgTypeMappingNode);
        }

        // 组装返回值资料
        // 返回状态、讯息
        StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = getDescriptionByLocale(tStateCode,locale);
        ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);
        tResponseJsonNode.set("org_type_mapping", orgTypeMapping);
        tResponseJsonNode.put("tenant_id", pTenantId);
        tResponseJsonNode.put("prod_name", pProdName);
        // Same fallback as the other single-product builders: rows mean standard with an empty
        // url, no rows means an agile lookup by name and id or uid.
        if(!tMappings.isEmpty()) {
            tResponseJsonNode.put("uid", tMappings.get(0).getProductUid());
            tResponseJsonNode.put("prod_type", ApiTypeEnum.standard.toString());
            tResponseJsonNode.put("url", "");
        }else{
            Map<String, String> tAgileAppCondition = new HashMap<>();
            tAgileAppCondition.put("product_type", ApiTypeEnum.agile.toString());
            tAgileAppCondition.put("name", pProdName);
            if(pId != null) {
                tAgileAppCondition.put("id", pId);
            }else if(pUid != null) {
                tAgileAppCondition.put("uid", pUid);
            }
            List<Product> tAgileAppList = productDao.fetch(tAgileAppCondition);
            if(tAgileAppList != null && !tAgileAppList.isEmpty()) {
                tResponseJsonNode.put("uid", tAgileAppList.get(0).getUid());
                tResponseJsonNode.put("prod_type", ApiTypeEnum.agile.toString());
                tResponseJsonNode.put("url", tAgileAppList.get(0).getUrl());
            }
        }
        // The answer is rebuilt on every call; nothing is cached on this path.
        return converJsonNodeToMap(tResponseJsonNode);
    }
}
