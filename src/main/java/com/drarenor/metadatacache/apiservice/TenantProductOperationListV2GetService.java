/*
 * Answers a tenant's request for the mappings between organization (EOC) ids and integration ids
 * at the cloud_mapping_id level, in one of two shapes. processData reads tenant_id and the
 * optional uid and id. A non-blank prod_name selects processTenantProdOperationListGetV2, which
 * returns one flat org_type_mapping list plus the product's uid, prod_type and url. Without a
 * prod_name, processTenantOperationListGetV2 groups every mapping of the tenant by product name.
 * When name_include is set, it also adds EOC names, the product's eoc_setting fields and
 * integration names taken from IntgInfoServiceUtil. Both paths wrap their result in a success
 * response and return it as a map.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.EocLevelEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.EocInfoServiceUtil;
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
 * 租戶Product的DW Mapping列表資料
 */
@Service
public class TenantProductOperationListV2GetService extends AbstractApiService {

	@Autowired
    private EocIntgMappingDao eocIntgMappingDao;
	@Autowired
	private ProductDao productDao;

	public TenantProductOperationListV2GetService() {
		this.jsonSchemaFileName = "tenant_prd_operation_list_v2_get_schema.json";
	}
	
	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		// tenant_id is read without a null check, so the request must carry it. uid and id are
		// kept only when present and not blank; otherwise they stay null, and later conditions
		// leave them out.
		String tTenantId = tRequestJsonNode.get("tenant_id").asText();
		String tUid = null;
		String tId = null;
		if (tRequestJsonNode.get("uid") != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("uid").asText()))
			tUid = tRequestJsonNode.get("uid").asText();
		if (tRequestJsonNode.get("id") != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("id").asText()))
			tId = tRequestJsonNode.get("id").asText();
		
		// Any non-blank prod_name takes the single-product path, where name_include is ignored. On
		// the other path, name_include defaults to false when absent.
		if (tRequestJsonNode.get("prod_name") != null
				&& !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("prod_name").asText())) {
			String tProdName = tRequestJsonNode.get("prod_name").asText();
			return processTenantProdOperationListGetV2(tTenantId, tProdName, tUid, tId);
		} else {
			boolean tNameInclude = false;
			if (tRequestJsonNode.get("name_include") != null)
				tNameInclude = tRequestJsonNode.get("name_include").asBoolean();
	 
			return processTenantOperationListGetV2(tTenantId, tNameInclude);
		}
	}
	
	private Map<String, Object> processTenantOperationListGetV2(String pTenantId,
			Boolean pNameInclude) {
		// The DAO condition keeps only rows of this tenant whose eoc_level is cloud_mapping_id.
		Map<String, String> pCondition = new HashMap<>();
		pCondition.put("tenant_id", pTenantId);
		pCondition.put("eoc_level", "cloud_mapping_id");
		 
		List<EocIntgMapping> tMappings = eocIntgMappingDao.fetch(pCondition);
			   
        Map<String, String> tEocIdNameMap = new HashMap<>();
        // The EOC id-to-name map is fetched once for the whole tenant, and only when names are
        // wanted and there is at least one mapping. If the fetch fails, the error is logged and
        // the map stays empty, so eoc_mapping_name is simply omitted.
        if (pNameInclude && !tMappings.isEmpty()) {
        	try {
        		tEocIdNameMap = EocInfoServiceUtil.getEocInfoV2MapByTenantId(pTenantId);
        	} catch (Exception e) {
    	    	log.error(e.getMessage(), e);
    	    }
        }
        //group by prodName
        
    	Map<String, List<EocIntgMapping>> tMappingsGroupByProductName  = new HashMap<>();
    	// Groups mappings by product name in fetch order. For example, rows A1, B1, A2 become {A:
    	// [A1, A2], B: [B1]}. The first row of a group creates its list and later rows append to
    	// it.
    	for(EocIntgMapping mapping : tMappings) {
    		if(tMappingsGroupByProductName.get(mapping.getProducName())==null) {
    			List<EocIntgMapping> tProductNameMappingList = new ArrayList<>();
    	    	tProductNameMappingList.add(mapping);
    	    	tMappingsGroupByProductName.put(mapping.getProducName(), tProductNameMappingList);
    		}
    		else {
    			tMappingsGroupByProductName.get(mapping.getProducName()).add(mapping);
    		}
    	}
    	
    	ArrayNode tProdEocMappingAryNode = mapper.createArrayNode();
    	// The keys come from a HashMap, so the order of products in prod_eoc_mapping is not
    	// defined.
    	for(String tProductName : tMappingsGroupByProductName.keySet()) {
    		//intg_info ogp metadata
    		JsonNode tIntgInfoNode = null;
    		// Integration info is looked up with the product uid of the group's first mapping. If
    		// the lookup fails, tIntgInfoNode stays null and no om_mapping_name is added for this
    		// product.
    		try {
    			if (pNameInclude)
    				tIntgInfoNode = IntgInfoServiceUtil.getIntgInfo(null, pTenantId, tProductName, tMappingsGroupByProductName.get(tProductName).get(0).getProductUid());
		    } catch (Exception e) {
		    	log.error(e.getMessage(), e);
		    }
    		ObjectNode tProdEocMappingObjectNode = mapper.createObjectNode();
    		
    		// Looks up the product by name plus the first mapping's uid and uses the first match.
    		// The region is copied only when eoc_setting is non-null; otherwise both fields are
    		// written as empty strings.
    		if (pNameInclude) {
    			Map<String,String> tPrdCondition  = new HashMap<>();
    			tPrdCondition.put("name", tProductName);
    			tPrdCondition.put("uid",tMappingsGroupByProductName.get(tProductName).get(0).getProductUid());
    			List<Product> tProducts = productDao.fetch(tPrdCondition);
    			String tEocSetting = "";
    			String tEocSettingRegion = "";
    			if(tProducts!=null && !tProducts.isEmpty() && tProducts.get(0).getEocSetting()!=null) {
    				tEocSetting =  tProducts.get(0).getEocSetting();
    				tEocSettingRegion =  tProducts.get(0).getEocSettingRegion();
    			}
    			tProdEocMappingObjectNode.put("eoc_setting",tEocSetting);
    			tProdEocMappingObjectNode.put("eoc_setting_region",tEocSettingRegion);
			}
    		tProdEocMappingObjectNode.put("prod_name", tProductName);
    		// A group's uid comes from its first mapping, so the code assumes all mappings of one
    		// product name share a uid.
    		tProdEocMappingObjectNode.put("uid", tMappingsGroupByProductName.get(tProductName).get(0).getProductUid());

	        ArrayNode orgTypeMapping = mapper.createArrayNode();
	        tProdEocMappingObjectNode.set("org_type_mapping", orgTypeMapping);
	        for (EocIntgMapping mapping : tMappingsGroupByProductName.get(tProductName)) {
	            ObjectNode orgTypeMappingNode = mapper.createObjectNode();
	            orgTypeMappingNode.put("eoc_mapping_id", mapping.getEocId());
	            orgTypeMappingNode.put("om_mapping_id", mapping.getIntgId());
	            if (pNameInclude && tEocIdNameMap.get(mapping.getEocId()) != null)
	            	orgTypeMappingNode.put("eoc_mapping_name", tEocIdNameMap.get(mapping.getEocId()));
	            // The type is chosen by a case-insensitive match of the cloud mapping type against
	            // the EocLevelEnum names. A mapping that matches none of the four gets no type and
	            // no om_mapping_name, but it is still added.
	            if (mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.enterprise_id.toString())) {
	            	orgTypeMappingNode.put("type", "enterprise_id");	            	
	            } else if (mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.company_id.toString())) {
	            	orgTypeMappingNode.put("type", "company_id");
	            	if (tIntgInfoNode != null) {
	            		// Scans every company for a company_no equal to the integration id. The
	            		// scan does not stop early, so if several companies match, the last one's
	            		// name wins.
	            		ArrayNode tIntgCompanyAryNode = (ArrayNode) tIntgInfoNode.get("org_type_company");
	            		for (JsonNode tIntgCompanyObject : tIntgCompanyAryNode) {
            				if (mapping.getIntgId().equals(tIntgCompanyObject.get("company_no").asText()))
            					orgTypeMappingNode.set("om_mapping_name", tIntgCompanyObject.get("company_name"));
	            		}
	            	}
	            } else if (mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.site_id.toString())) {
	            	orgTypeMappingNode.put("type", "site_id");
	            	if (tIntgInfoNode != null) {
	            		// Sites are nested inside each company's org_type_site array. Companies
	            		// without that array are skipped, and each site_no is compared with the
	            		// integration id.
	            		ArrayNode tIntgCompanyAryNode = (ArrayNode) tIntgInfoNode.get("org_type_company");
	            		for (JsonNode tIntgCompanyObject : tIntgCompanyAryNode) {
	            			if (tIntgCompanyObject.get("org_type_site") != null) {
	            				for (JsonNode tIntgSiteObject : tIntgCompanyObject.get("org_type_site")) {
	            					if (mapping.getIntgId().equals(tIntgSiteObject.get("site_no").asText()))
	            						orgTypeMappingNode.set("om_mapping_name", tIntgSiteObject.get("site_name"));
	            				}
	            			}
	            		}
	            	}
	            } else if (mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.region_id.toString())) {
	            	orgTypeMappingNode.put("type", "region_id");
	            	if (tIntgInfoNode != null) {
	            		ArrayNode tIntgRegionAryNode = (ArrayNode) tIntgInfoNode.get("org_type_region");
	            		// Unlike the company list above, a missing org_type_region is tolerated
	            		// here and simply leaves the name out.
	            		if (tIntgRegionAryNode != null) {
		            		for (JsonNode tIntgRegionObject : tIntgRegionAryNode) {
            					if (mapping.getIntgId().equals(tIntgRegionObject.get("region_no").asText()))
            						orgTypeMappingNode.set("om_mapping_name", tIntgRegionObject.get("region_name"));
		            		}
	            		}
	            	}
	            }
	            orgTypeMapping.add(orgTypeMappingNode);
	        }
	        tProdEocMappingAryNode.add(tProdEocMappingObjectNode);
    	}
        // The response always carries prod_eoc_mapping (possibly empty) and tenant_id next to the
        // success state code and its localized description.
        StateCode tStateCode = this.getStateCode(ValidateStateEnum.SUCCESS.getCode());
        String tDescription = this.getDescriptionByLocale(tStateCode, locale);
        ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, null);
        tResponseJsonNode.set("prod_eoc_mapping", tProdEocMappingAryNode);
        tResponseJsonNode.put("tenant_id", pTenantId);
        return converJsonNodeToMap(tResponseJsonNode);
	
	}
	
	public Map<String, Object> processTenantProdOperationListGetV2(String pTenantId, String pProdName, String pUid, String pId) {
		Map<String, String> pCondition = new HashMap<>();
		pCondition.put("tenant_id", pTenantId);
		pCondition.put("prod_name", pProdName);
		pCondition.put("eoc_level", "cloud_mapping_id");
		 
		// uid narrows the mapping query only when it was supplied. id is not used here; it matters
		// only for the agile fallback below.
		if(pUid!=null) {
			pCondition.put("uid", pUid);
		}
		
		List<EocIntgMapping> tMappings = eocIntgMappingDao.fetch(pCondition);
		   
        ArrayNode orgTypeMapping = mapper.createArrayNode();
	      // Builds the same eoc/om id and type entries as the grouped path, but without any name
	      // enrichment.
	      for (EocIntgMapping mapping : tMappings) {
	           ObjectNode orgTypeMappingNode = mapper.createObjectNode();
	           orgTypeMappingNode.put("eoc_mapping_id", mapping.getEocId());
	           orgTypeMappingNode.put("om_mapping_id", mapping.getIntgId());
	           
	            if(mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.enterprise_id.toString())){
	           	    orgTypeMappingNode.put("type", "enterprise_id");
	                   
	            }else if(mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.company_id.toString())) {
	           	    orgTypeMappingNode.put("type", "company_id");
	            }else if(mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.site_id.toString())) {
	           	    orgTypeMappingNode.put("type", "site_id");
	           }else if(mapping.getCloudMappingType().equalsIgnoreCase(EocLevelEnum.region_id.toString())) {
	           	    orgTypeMappingNode.put("type", "region_id");
	           }
	           orgTypeMapping.add(orgTypeMappingNode);
	       }
	       
	      StateCode tStateCode = this.getStateCode(ValidateStateEnum.SUCCESS.getCode());
	      String tDescription = this.getDescriptionByLocale(tStateCode, locale);
	      ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, null);
	
	      tResponseJsonNode.set("org_type_mapping", orgTypeMapping);
	      tResponseJsonNode.put("tenant_id", pTenantId);
		    tResponseJsonNode.put("prod_name", pProdName);
		    
	      // When mappings exist, the product is reported as standard, with the first mapping's uid
	      // and an empty url. Otherwise an agile product with this name is searched for. id takes
	      // precedence over uid, and with neither the search is by name only. If nothing is found,
	      // uid, prod_type and url are all left out.
	      if(!tMappings.isEmpty()) {
		    	 tResponseJsonNode.put("uid", tMappings.get(0).getProductUid());
		    	 tResponseJsonNode.put("prod_type", ApiTypeEnum.standard.toString());
		    	 tResponseJsonNode.put("url", "");
		     }else {
		    	Map<String,String> tAgileAppCondition = new HashMap<>();
		    	tAgileAppCondition.put("product_type", ApiTypeEnum.agile.toString());
		    	tAgileAppCondition.put("name", pProdName);
				if (pId != null)
					tAgileAppCondition.put("id", pId);
				else if (pUid != null)
					tAgileAppCondition.put("uid", pUid);
		    	List<Product> tAgileAppList = productDao.fetch(tAgileAppCondition);
		    	if(tAgileAppList!=null && !tAgileAppList.isEmpty()) {
		    		tResponseJsonNode.put("uid", tAgileAppList.get(0).getUid());
		    		tResponseJsonNode.put("prod_type", ApiTypeEnum.agile.toString());
		    		tResponseJsonNode.put("url", tAgileAppList.get(0).getUrl());
		    	}
		     }
	      
	     return converJsonNodeToMap(tResponseJsonNode);
	}
	
}
