/*
 * Builds the operation-management mapping settings for one tenant and product, and returns them as
 * a map. processData reads tenant_id, prod_name and the optional uid and enterprise_id from the
 * validated request and passes them to getOperationManageSetting. That method loads the stored
 * EocIntgMapping rows, groups them by EOC level and turns them into enterprise, company (with
 * nested sites) and region JSON nodes marked enable true. It then fetches the integration side's
 * company/site tree and the caller's EOC organisation data. Each integration company or site that
 * no local mapping covers is appended with enable false, and everything is wrapped in a success
 * response.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.enums.EocLevelEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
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

@Service
public class OperationManageSettingGetService extends AbstractApiService {

	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;

	public OperationManageSettingGetService(){
		this.jsonSchemaFileName = "operation_manage_setting_get_schema.json";
	}

	@Override
	protected Map<String,Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {

		JsonNode tRequestJsonNode = validatorResult.getJsonContent();

		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
		String tTenantId = tRequestJsonNode.get("tenant_id").asText();
		String tUid = null;
		String tEnterPriseId = null;
		// tenant_id and prod_name are read unconditionally, while enterprise_id and uid stay null
		// unless present and not blank, so downstream a blank value behaves exactly like an absent
		// one.
		if(tRequestJsonNode.get("enterprise_id") != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("enterprise_id").asText()))
			tEnterPriseId = tRequestJsonNode.get("enterprise_id").asText();
		if(tRequestJsonNode.get("uid") != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("uid").asText()))
			tUid = tRequestJsonNode.get("uid").asText();
		String tProdName = tRequestJsonNode.get("prod_name").asText();

		return getOperationManageSetting(tTenantId, tProdName, tUid, tEnterPriseId);
	}
	
	/**
	 * Result keys are org_type_enterprise (an object, possibly empty), org_type_company and
	 * org_type_region (arrays), plus the echoed tenant_id, prod_name and uid, which is null when
	 * the request had none.
	 */
	private Map<String, Object> getOperationManageSetting(String pTenantId, String pProdName, String pUid, String pEnterPriseId) throws Exception {
		
		List<EocIntgMapping> tEnterpriseIdMappings = new ArrayList<EocIntgMapping>();
		List<EocIntgMapping> tCompanyIdMappings = new ArrayList<EocIntgMapping>();
		List<EocIntgMapping> tSiteIdMappings = new ArrayList<EocIntgMapping>();
		List<EocIntgMapping> tRegionIdMappings = new ArrayList<EocIntgMapping>();
		
		//	取得對映設定
		Map<String, String> pCondition = new HashMap<String, String>();
		pCondition.put("tenant_id", pTenantId);
		pCondition.put("prod_name", pProdName);
		
		// uid joins the DAO filter only when the request carried a non-blank one; tenant and
		// product are always part of it.
		if(pUid != null)
			pCondition.put("uid", pUid);
		List<EocIntgMapping> tEocIntgMappings = this.eocIntgMappingDao.fetch(pCondition);
		
		for(EocIntgMapping eocIntgMapping : tEocIntgMappings) {
			
			// Rows are bucketed by their level string, and a row whose level matches none of the
			// four enum names is dropped from the output entirely.
			if(eocIntgMapping.getEocLevel().equals(EocLevelEnum.company_id.toString()))
				tCompanyIdMappings.add(eocIntgMapping);
			else if(eocIntgMapping.getEocLevel().equals(EocLevelEnum.site_id.toString()))
				tSiteIdMappings.add(eocIntgMapping);
			else if(eocIntgMapping.getEocLevel().equals(EocLevelEnum.region_id.toString()))
				tRegionIdMappings.add(eocIntgMapping);
			else if(eocIntgMapping.getEocLevel().equals(EocLevelEnum.enterprise_id.toString()))
				tEnterpriseIdMappings.add(eocIntgMapping);
		}
		
		//	使用對映設定來生成組態資料
		
		ObjectNode tEnterpriseLevelMappingNode = mapper.createObjectNode();
		
		// Only the first enterprise-level row is used and any further ones are ignored; with none,
		// org_type_enterprise stays an empty object.
		if(!tEnterpriseIdMappings.isEmpty()) {
			
			EocIntgMapping mapping = tEnterpriseIdMappings.get(0);
			// At every level datakey is written only when the row has a non-empty value, so the
			// key is absent rather than empty otherwise.
			tEnterpriseLevelMappingNode.put("eoc_enterprise_id", mapping.getEocId());
			tEnterpriseLevelMappingNode.put("om_enterprise_id", mapping.getIntgId());
			
			//	datakey mapping detail
			if(mapping.getDatakey() != null && mapping.getDatakey().length() != 0) {
				tEnterpriseLevelMappingNode.put("datakey", mapping.getDatakey());				
			}
		}
		
		ArrayNode tOrgTypeCompanyArrayNode = mapper.createArrayNode();
	
		for(EocIntgMapping mapping : tCompanyIdMappings) {
			
			ObjectNode tCompanyLevelMappingNode = mapper.createObjectNode();
			tCompanyLevelMappingNode.put("eoc_company_id", mapping.getEocId());
			tCompanyLevelMappingNode.put("om_company_id", mapping.getIntgId());
			tCompanyLevelMappingNode.put("eoc_company_name", mapping.getEocName());
			tCompanyLevelMappingNode.put("om_company_name", mapping.getIntgName());
			
			//	datakey mapping detail
			if(mapping.getDatakey() != null && mapping.getDatakey().length() != 0) {
				tCompanyLevelMappingNode.put("datakey", mapping.getDatakey());				
			}
			
			tOrgTypeCompanyArrayNode.add(tCompanyLevelMappingNode);
			// Setting enable after adding the node still shows up in the array, because the array
			// holds a reference to the same mutable ObjectNode.
			tCompanyLevelMappingNode.put("enable", true);
		
		}
		
		// Sites are nested, not listed at top level: each one is attached to every company node
		// whose eoc_company_id equals the eocId of the site row's parent mapping. A site with no
		// parent mapping, or whose parent is not among the company rows, does not appear. This
		// loop runs before integration companies are appended, so only locally mapped companies
		// can receive local sites.
		for(EocIntgMapping tSiteIdMapping : tSiteIdMappings) {
			
			ObjectNode tSiteLevelMappingNode = mapper.createObjectNode();
			tSiteLevelMappingNode.put("eoc_site_id", tSiteIdMapping.getEocId());
			tSiteLevelMappingNode.put("om_site_id", tSiteIdMapping.getIntgId());
			tSiteLevelMappingNode.put("eoc_site_name", tSiteIdMapping.getEocName());
			tSiteLevelMappingNode.put("om_site_name", tSiteIdMapping.getIntgName());
			
			//datakey mapping detail
			if(tSiteIdMapping.getDatakey() != null && tSiteIdMapping.getDatakey().length() != 0) {
				tSiteLevelMappingNode.put("datakey", tSiteIdMapping.getDatakey());				
			}
			tSiteLevelMappingNode.put("enable", true);
			
			if(tSiteIdMapping.getEocIntgMapping() != null) {				
				for (JsonNode tCompanyNode : tOrgTypeCompanyArrayNode) {
					if(tCompanyNode.get("eoc_company_id").asText().equals(tSiteIdMapping.getEocIntgMapping().getEocId()) ) {
						
						// The first site for a company creates its org_type_site array, and later
						// sites append to it; for example, sites S1 and S2 both under company C1
						// end up as C1.org_type_site = [S1, S2].
						if(tCompanyNode.get("org_type_site") != null)
							((ArrayNode)tCompanyNode.get("org_type_site")).add(tSiteLevelMappingNode);
						else {
							ArrayNode tOrgTypeSiteArrayNode = mapper.createArrayNode();
							((ObjectNode)tCompanyNode).set("org_type_site", tOrgTypeSiteArrayNode);
							tOrgTypeSiteArrayNode.add(tSiteLevelMappingNode);
						}
					}
				}
			}
		}
		
		ArrayNode tOrgTypeRegionArrayNode = mapper.createArrayNode();
		
		for(EocIntgMapping tRegionIdMapping : tRegionIdMappings) {
			
			ObjectNode tRegionLevelMappingNode = mapper.createObjectNode();
			tRegionLevelMappingNode.put("eoc_region_id", tRegionIdMapping.getEocId());
			tRegionLevelMappingNode.put("om_region_id", tRegionIdMapping.getIntgId());
			// A missing region type is emitted as an empty string, so the region_type key is
			// always present.
			if(tRegionIdMapping.getRegionType() == null)
				tRegionLevelMappingNode.put("region_type", "");
			else
				tRegionLevelMappingNode.put("region_type", tRegionIdMapping.getRegionType());
			
			//datakey mapping detail
			if(tRegionIdMapping.getDatakey() != null && tRegionIdMapping.getDatakey().length() != 0) {
				tRegionLevelMappingNode.put("datakey", tRegionIdMapping.getDatakey());				
			}
			tRegionLevelMappingNode.put("enable", true);
			tOrgTypeRegionArrayNode.add(tRegionLevelMappingNode);
		}
		
		//	取得作業維運資委集團資料 --> 該租户底下所有的公司、廠區等資訊
		JsonNode tIntgInfoNode;
		// The enterprise id for the integration lookup is the request's enterprise_id if
		// non-blank, else the eocId of the first enterprise-level mapping, else null.
		if(StringUtil.isEmpty(pEnterPriseId)) {
			if(tEnterpriseIdMappings.size() != 0)
				tIntgInfoNode = IntgInfoServiceUtil.getIntgInfo(tEnterpriseIdMappings.get(0).getEocId(), pTenantId, pProdName, pUid);
			else
				tIntgInfoNode = IntgInfoServiceUtil.getIntgInfo(null, pTenantId, pProdName, pUid);
		}
		else
			tIntgInfoNode = IntgInfoServiceUtil.getIntgInfo(pEnterPriseId, pTenantId, pProdName, pUid);
		
		//	取得eoc集團資料 --> 該租户底下所有的公司、廠區等資訊
		JsonNode tEocInfoNode = EocInfoServiceUtil.getEocInfoByUserToken(DWServiceContext.getContext().getRequestHeader().get("token").toString());
		
		// EOC data is fetched with the token header of the current request context, so this needs
		// a request that carries one. Its companies and factories lists are used below only to
		// fill in EOC display names.
		ObjectNode tEocDataNode = (ObjectNode) tEocInfoNode.get("data");
		
		ArrayNode tEocCompanyAryNode = (ArrayNode) tEocDataNode.get("companies");
		ArrayNode tEocFactoriesAryNode = (ArrayNode) tEocDataNode.get("factories");
		
		// Integration companies are expected to carry company_no, company_name and an optional
		// org_type_site list of site_no/site_name entries.
		ArrayNode tIntgCompanyAryNode = (ArrayNode) tIntgInfoNode.get("org_type_company");
		//	將eoc和作業維運資委資訊跟本地維護的對映關係做整合
		//	取消配對，或在新增時，配對一致就會設置為enable
		//	如果作業維運資委有而本地沒有，則補上
		
		for(JsonNode tIntgCompanyObject : tIntgCompanyAryNode) {
			
			// A company counts as matched when its company_no equals some node's om_company_id.
			// The search runs over the growing output array, so if the integration list repeats a
			// company_no, the repeat matches the node added for its first occurrence, and only its
			// unseen sites are merged in.
			boolean isEnable = false;
			JsonNode enableCompanyNode = null;
			for (JsonNode tCompanyNode : tOrgTypeCompanyArrayNode) {
				if(tIntgCompanyObject.get("company_no").asText().equals(tCompanyNode.get("om_company_id").asText())) {
					isEnable = true;
					enableCompanyNode = tCompanyNode;
					break;
				}
			}
			
			ObjectNode tAddCompanyMappingNode = mapper.createObjectNode();
			// For an unmapped company both ids are set to the integration company_no, since no
			// local EOC id exists to pair it with. eoc_company_name is filled only if an EOC
			// company has that same id, and the last such match wins.
			if(!isEnable) {
				//	無法配對上就不會設置enable
				tAddCompanyMappingNode.put("eoc_company_id", tIntgCompanyObject.get("company_no").asText());
				tAddCompanyMappingNode.put("om_company_id", tIntgCompanyObject.get("company_no").asText());
				tAddCompanyMappingNode.put("om_company_name", tIntgCompanyObject.get("company_name").asText());
				
				for(JsonNode tEocCompanyObject : tEocCompanyAryNode) {
					if(tEocCompanyObject.get("id").asText().equals(tIntgCompanyObject.get("company_no").asText()))
						tAddCompanyMappingNode.put("eoc_company_name", tEocCompanyObject.get("name").asText());
				}				
				tAddCompanyMappingNode.put("enable", false);
				tOrgTypeCompanyArrayNode.add(tAddCompanyMappingNode);
			}
			
			//	作業維運態資料分層down下去
			//	作業維運資委有資料，本地維運態資料為空，則全丟進去，並且不會啟用(無法配對上)
			if(tIntgCompanyObject.get("org_type_site") != null) {
				
				// For an unmatched company, all its integration sites are copied with enable false
				// onto the new node. For a matched company, only sites whose site_no is not
				// already an om_site_id in that node's list are appended, so locally mapped sites
				// keep enable true.
				ArrayNode tOrgTypeSiteAryNodeUnderCompany = (ArrayNode) tIntgCompanyObject.get("org_type_site");
				if(!isEnable) {
					
					ArrayNode tAddSiteAryNode = mapper.createArrayNode();
					for(JsonNode tSiteNode : tOrgTypeSiteAryNodeUnderCompany) {
						
						ObjectNode tAddSiteMappingNode = mapper.createObjectNode();
						
						//	無法配對上拉不掉eoc_site_id，所以設定為作業維運資委siteID
						tAddSiteMappingNode.put("eoc_site_id", tSiteNode.get("site_no").asText());
						tAddSiteMappingNode.put("om_site_id", tSiteNode.get("site_no").asText());
						
						// An EOC factory supplies eoc_site_name only when its companyId matches
						// the integration company_no and its id matches site_no; factories without
						// a companyId are skipped.
						for(JsonNode tEocSiteObject : tEocFactoriesAryNode) {
							if(tEocSiteObject.get("companyId") != null
									&& tEocSiteObject.get("companyId").asText().equals(tIntgCompanyObject.get("company_no").asText())
									&& tEocSiteObject.get("id").asText().equals(tSiteNode.get("site_no").asText()))
								tAddSiteMappingNode.put("eoc_site_name", tEocSiteObject.get("name").asText());
						}
							
						tAddSiteMappingNode.put("om_site_name", tSiteNode.get("site_name").asText());
						tAddSiteMappingNode.put("enable", false);
						
						tAddSiteAryNode.add(tAddSiteMappingNode);
					}
					
					tAddCompanyMappingNode.put("org_type_site", tAddSiteAryNode);
				}
				else {
					
					// A matched company may have no org_type_site yet, so a fresh array is created
					// and attached at the end; for an existing array, the final set reattaches the
					// same instance.
					ArrayNode tEnableSiteAryNode = (ArrayNode) enableCompanyNode.get("org_type_site");
					if(tEnableSiteAryNode == null)
						tEnableSiteAryNode = mapper.createArrayNode();
					
					for(JsonNode tSiteNode : tOrgTypeSiteAryNodeUnderCompany) {
						
						//	將eoc和作業維運資委資訊跟本地維護的對映關係做整合
						boolean isSiteEnable = false;
						for(JsonNode tEnableSiteNode : tEnableSiteAryNode) {
							if(tEnableSiteNode.get("om_site_id").asText().equals(tSiteNode.get("site_no").asText())) {
								isSiteEnable = true;
								break;
							}
						}
						if(!isSiteEnable) {
							
							ObjectNode tAddSiteMappingNode = mapper.createObjectNode();
							
							tAddSiteMappingNode.put("eoc_site_id", tSiteNode.get("site_no").asText());
							tAddSiteMappingNode.put("om_site_id", tSiteNode.get("site_no").asText());
							
							for(JsonNode tEocSiteObject : tEocFactoriesAryNode) {
								if(tEocSiteObject.get("companyId") != null
										&& tEocSiteObject.get("companyId").asText().equals(tIntgCompanyObject.get("company_no").asText())
										&& tEocSiteObject.get("id").asText().equals(tSiteNode.get("site_no").asText()))
									tAddSiteMappingNode.put("eoc_site_name", tEocSiteObject.get("name").asText());
							}
							tAddSiteMappingNode.put("om_site_name", tSiteNode.get("site_name").asText());
							tAddSiteMappingNode.put("enable", false);
							
							tEnableSiteAryNode.add(tAddSiteMappingNode);
						}
					}
					//	設置正確的site節點清單
					((ObjectNode)enableCompanyNode).set("org_type_site", tEnableSiteAryNode);
				}
			}
		}
		
		// The state is always SUCCESS here, with its description localised through the inherited
		// locale; the assembled JsonNode is converted to a map for the caller.
		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);
	
		tResponseJsonNode.set("org_type_enterprise", tEnterpriseLevelMappingNode);
		tResponseJsonNode.set("org_type_company", tOrgTypeCompanyArrayNode);
		tResponseJsonNode.set("org_type_region", tOrgTypeRegionArrayNode);
		tResponseJsonNode.put("tenant_id", pTenantId);
		tResponseJsonNode.put("prod_name", pProdName);
		tResponseJsonNode.put("uid", pUid);
		
		return converJsonNodeToMap(tResponseJsonNode);
	}
}
