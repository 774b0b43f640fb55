/*
 * Builds the response for a query of stored cloud mapping settings. processData reads tenant,
 * product, user and an optional enterprise id from the validated request and passes them to
 * getCloudMappingSetting. That method loads the stored mapping rows for the tenant and product
 * through EocIntgMappingDao, gets names keyed by EOC id using the caller's token from the request
 * context, and gets the company and site tree from IntgInfoServiceUtil. Stored company and site
 * rows come out enabled, and units from that tree with no stored row are appended disabled, so the
 * caller sees both configured and unconfigured units.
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
public class CloudMappingSettingGetService extends AbstractApiService{

	//EocIntgMappingDao的instance
	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;
	
	//建构子，输入api的jsonSchema档名称
	public CloudMappingSettingGetService() {
		this.jsonSchemaFileName = "cloud_mapping_setting_get_schema.json";
	}
	
	/**
	* @Description:实作父类别的processData来处理查mapping table的接口
	* @param validatorResult,利用此参数取出所需资料
	* @return Map<String,Object>,回传给controller的结果
	* @see com.drarenor.metadatacache.apiservice.AbstractApiService#processData(com.drarenor.metadatacache.validator.ValidatorResult)
	*/
	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		
		//从原始接口输入資料
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id "+ Thread.currentThread().getId() +"]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
		
		//获取必填参数，租户Id、产品名、用户名
		String tenantId = tRequestJsonNode.get("tenant_id").asText(); 
		String prodName = tRequestJsonNode.get("prod_name").asText(); 
		String uid = tRequestJsonNode.get("uid").asText(); 
		// Stays null unless enterprise_id is present and not blank, so an empty or whitespace
		// value is treated like an absent one; getCloudMappingSetting then falls back to the
		// stored enterprise row.
		String tEnterPriseId = null;
		
		//获取非必填参数，企业别代码
		if(tRequestJsonNode.get("enterprise_id") != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get("enterprise_id").asText())) {
			tEnterPriseId = tRequestJsonNode.get("enterprise_id").asText();
		}
		
		//将租户id等等作为參数传进私有方法去产生回传给前端的资料
		return getCloudMappingSetting(tenantId, prodName, uid,tEnterPriseId);
	}

	/**
	* @Description:查数据表拿到eocIntgMapping资料后，到相对应的api服务拿到资料来拼接出组织拓朴
	* @param pTenantId,租户别代码
	 			pProdName,产品名
	 			pUid,用户名
	 			pEnterPriseId,企业别代码
	* @return Map<String,Object>,回传给controller的结果
	* @throws Exception 
	 */
	private Map<String, Object> getCloudMappingSetting(String pTenantId, String pProdName, String pUid, String pEnterPriseId) throws Exception {
		
		//声明要装查完数据库后的结果
		List<EocIntgMapping> tEocIntgMappings;
		
		//產生回傳字串過程中所需的資料容器
		List<EocIntgMapping> tEnterpriseIdMappings = new ArrayList<>();
		// Region rows are set aside here and become the separate org_type_region array after the
		// main loop, never entries of org_type_mapping.
		List<EocIntgMapping> tRegionIdMappings = new ArrayList<>();
		
		//函数内使用,当做查数据库的输入条件
		Map<String, String> pCondition = new HashMap<>();
		
		//放入租户id、產品名与阶层条件
		pCondition.put("tenant_id", pTenantId);
		pCondition.put("prod_name", pProdName); 
		// Every row is fetched with the fixed level value cloud_mapping_id; the real level of each
		// row is told apart afterwards by getCloudMappingType (enterprise_id, company_id, site_id
		// or region_id).
		pCondition.put("eoc_level", "cloud_mapping_id");
		
		//当用户名有输入進来的情况才更新
		if(pUid != null) {
			// No uid condition is put in the map when uid is null.
			pCondition.put("uid", pUid);
		}
		
		//查数据得到对应表资料
		tEocIntgMappings = eocIntgMappingDao.fetch(pCondition);
		
		//利用util方法取出前端使用者token中的地区别代码與名称对应关係表
		Map<String, String> eocIdMapping = EocInfoServiceUtil.getEocInfoV2MapByUserToken(DWServiceContext.getContext().getRequestHeader().get("token").toString());
		
		//声明一个Array，将后续把所有需要呈现在前端的组织阶层对应资讯塞进去
		ArrayNode companySiteIdMappings = mapper.createArrayNode();
		
		// 声明第三方插件取得的企业资讯部分对应关係
		JsonNode tOmInfoNode;
		
		//声明第三方插件回传过来的Json格式
		ArrayNode tIntgCompanyAryNode;
		
		//先将enterprise_id层级的对应从tEocIntgMappings篩選出来放進tEnterpriseIdMappings
		Map<String, String> omIdMap = new HashMap<>();
		// This first pass picks out enterprise rows, because the enterprise id must be known
		// before the third-party company tree is fetched, and the main loop below needs that
		// tree's names.
		for(EocIntgMapping eocIntgMapping : tEocIntgMappings) {
			if(eocIntgMapping.getCloudMappingType().equals(EocLevelEnum.enterprise_id.toString())) {
					tEnterpriseIdMappings.add(eocIntgMapping);
			}	
		}
		
		//用util來取得第三方插件的企业资讯
		if(StringUtil.isEmpty(pEnterPriseId)) {
			// Enterprise id choice: the request's enterprise_id wins; without it the EOC id of the
			// first stored enterprise row is used; with neither, null is passed. E.g. no
			// enterprise_id in the request and stored enterprise rows E1 then E2 means E1 is sent.
			if(!tEnterpriseIdMappings.isEmpty()) {
				//传入对应表中的企业别代码、租户id、产品名、用户名
				tOmInfoNode =  IntgInfoServiceUtil.getIntgInfo(tEnterpriseIdMappings.get(0).getEocId(), pTenantId, pProdName, pUid);
			}
			else {
				//传入租户id、产品名、用户名(不传企业别代码)
				tOmInfoNode =  IntgInfoServiceUtil.getIntgInfo(null, pTenantId, pProdName, pUid);
			}
		}
		else {
			//传入企业别代码、租户id、产品名、用户名
			tOmInfoNode =  IntgInfoServiceUtil.getIntgInfo(pEnterPriseId, pTenantId, pProdName, pUid);
		}
		
		//将第三方插件回传过来的企业资讯json装入宣告的Json物件
		tIntgCompanyAryNode = (ArrayNode) tOmInfoNode.get("org_type_company");
		
		//声明取出的对应名称
		Map<String, String> omIdNameMap = new HashMap<>();
		
		//遍历企业资讯Json Array,将公司和site的名称装入
		tIntgCompanyAryNode.forEach(x->
			{
				//加入公司
				omIdNameMap.put(x.get("company_no").asText(), x.get("company_name").asText());
				// Company and site numbers share one name map, so if a site number equals a
				// company number, whichever name was put last is kept; a company without
				// org_type_site adds only its own name.
				if (x.get("org_type_site") != null) {
					ArrayNode tOrgTypeSiteAryNodeUnderCompany = (ArrayNode) x.get("org_type_site");
					tOrgTypeSiteAryNodeUnderCompany.forEach(y-> 
					{
						//加入site
						omIdNameMap.put(y.get("site_no").asText(), y.get("site_name").asText());
					}
					);

				}
			}
		);

		//接下來是建構中间对应表的主体
		for(EocIntgMapping eocIntgMapping : tEocIntgMappings) {
			//全都加進omIdMap
			omIdMap.put(eocIntgMapping.getIntgId(),eocIntgMapping.getIntgId());
			
			//有些level是company_id,有些是site_id,把这些先拉出来放在company_site陣列中
			if(eocIntgMapping.getCloudMappingType().equals(EocLevelEnum.company_id.toString())) { 
				ObjectNode tCompanyLevelMappingNode = mapper.createObjectNode();
				
				tCompanyLevelMappingNode.put("eoc_mapping_id",eocIntgMapping.getEocId());
				tCompanyLevelMappingNode.put("om_mapping_id",eocIntgMapping.getIntgId());
				// Names are added only when a lookup finds one: eoc_mapping_name from the token
				// map, om_mapping_name from the third-party tree; a missing name leaves the key
				// out instead of writing null.
				if(eocIdMapping.get(eocIntgMapping.getEocId()) != null) {
					tCompanyLevelMappingNode.put("eoc_mapping_name",eocIdMapping.get(eocIntgMapping.getEocId()));
				}
				if(omIdNameMap.get( eocIntgMapping.getIntgId()) != null) {
					tCompanyLevelMappingNode.put("om_mapping_name",omIdNameMap.get(eocIntgMapping.getIntgId()));
				}
				if(eocIntgMapping.getDatakey() != null && !eocIntgMapping.getDatakey().isEmpty()) {
					tCompanyLevelMappingNode.put("datakey",eocIntgMapping.getDatakey());
				}
				
				// The node is added to the array before enable and type are set, but the array
				// holds the same object, so both fields still appear in the response.
				companySiteIdMappings.add(tCompanyLevelMappingNode); 
				tCompanyLevelMappingNode.put("enable",true);
				tCompanyLevelMappingNode.put("type","company_id");
				
			}
			else if(eocIntgMapping.getCloudMappingType().equals(EocLevelEnum.site_id.toString())) { 
				// Site rows are built the same way as company rows, with type site_id.
				ObjectNode tSiteLevelMappingNode = mapper.createObjectNode();
				
				tSiteLevelMappingNode.put("eoc_mapping_id",eocIntgMapping.getEocId());
				tSiteLevelMappingNode.put("om_mapping_id",eocIntgMapping.getIntgId());
				if(eocIdMapping.get(eocIntgMapping.getEocId()) != null) {
					tSiteLevelMappingNode.put("eoc_mapping_name",eocIdMapping.get(eocIntgMapping.getEocId()));
				}
				if(omIdNameMap.get( eocIntgMapping.getIntgId()) != null) {
					tSiteLevelMappingNode.put("om_mapping_name",omIdNameMap.get(eocIntgMapping.getIntgId()));
				}
				if(eocIntgMapping.getDatakey() != null && !eocIntgMapping.getDatakey().isEmpty()) {
					tSiteLevelMappingNode.put("datakey",eocIntgMapping.getDatakey());
				}
				tSiteLevelMappingNode.put("enable",true);
				tSiteLevelMappingNode.put("type","site_id");

				companySiteIdMappings.add(tSiteLevelMappingNode);
			}
			else if(eocIntgMapping.getCloudMappingType().equals(EocLevelEnum.region_id.toString())) { 
				tRegionIdMappings.add(eocIntgMapping);
			}
		}
		
		// With no stored enterprise row, org_type_enterprise is sent as an empty object; with
		// several, only the first in fetch order is used.
		ObjectNode tEnterpriseLevelMappingNode = mapper.createObjectNode(); //准备放入数据表查回来的第一个企业对应
		if(!tEnterpriseIdMappings.isEmpty()) {
			EocIntgMapping mapping = tEnterpriseIdMappings.get(0); //取得一个企业对应（正常应该只有一组）
			tEnterpriseLevelMappingNode.put("eoc_enterprise_id",mapping.getEocId());
			tEnterpriseLevelMappingNode.put("om_enterprise_id",mapping.getIntgId());
			
			//有datakey的情况才放
			if(mapping.getDatakey() != null && !mapping.getDatakey().isEmpty()) {
				tEnterpriseLevelMappingNode.put("datakey",mapping.getDatakey());
			}	
		}
		
		//放入地域对应
		ArrayNode tOrgTypeRegionArrayNode = mapper.createArrayNode();//放入地域对应封装成相对应的格式

		for (EocIntgMapping tRegionIdMapping : tRegionIdMappings) {
			ObjectNode tRegionLevelMappingNode = mapper.createObjectNode();
			// Region entries get no name lookup; they carry only the two ids, an optional datakey
			// and enable true.
			tRegionLevelMappingNode.put("eoc_region_id", tRegionIdMapping.getEocId());
			tRegionLevelMappingNode.put("om_region_id", tRegionIdMapping.getIntgId());
			//有datakey的情况才放
			if(tRegionIdMapping.getDatakey() != null && !tRegionIdMapping.getDatakey().isEmpty()) {
				tRegionLevelMappingNode.put("datakey", tRegionIdMapping.getDatakey());
			}
			tRegionLevelMappingNode.put("enable",true);
			tOrgTypeRegionArrayNode.add(tRegionLevelMappingNode);
		}
		
		//检查从第三方服务拿到的公司与site是否已在对应表主体中，没有的话需要加入
		for (JsonNode tIntgCompanyObject : tIntgCompanyAryNode) {
			// Example: a stored company_id row with intg id 01, and third-party companies 01 and
			// 02 where 02 has site S1. The main loop already emitted 01 as enabled; this pass
			// appends 02 and S1 with enable false.
			ObjectNode tAddCompanyMappingNode = mapper.createObjectNode();
			// omIdMap holds the intg id of every stored row of every level, enterprise and region
			// included, so a stored row of any type whose intg id equals this company number keeps
			// the company from being appended.
			if(omIdMap.get(tIntgCompanyObject.get("company_no").asText()) == null) {//对应表主体中没有此公司id
				//先对于公司级别的去加入
				tAddCompanyMappingNode.put("eoc_mapping_id",tIntgCompanyObject.get("company_no").asText());
				// For an unstored unit the third-party number serves as both EOC and OM id, and
				// eoc_mapping_name is added only if the token map knows that number.
				tAddCompanyMappingNode.put("om_mapping_id",tIntgCompanyObject.get("company_no").asText());
				tAddCompanyMappingNode.put("om_mapping_name",tIntgCompanyObject.get("company_name").asText());
				if(eocIdMapping.get(tIntgCompanyObject.get("company_no").asText())!= null) {
					tAddCompanyMappingNode.put("eoc_mapping_name",eocIdMapping.get(tIntgCompanyObject.get("company_no").asText()));
				}
				tAddCompanyMappingNode.put("enable",false);
				tAddCompanyMappingNode.put("type","company_id");
				companySiteIdMappings.add(tAddCompanyMappingNode);	
			}
			
			if(tIntgCompanyObject.get("org_type_site") != null) {
				ArrayNode tOrgTypeSiteAryNodeUnderCompany = (ArrayNode) tIntgCompanyObject.get("org_type_site");
				
				//遍历该分公司底下的site，与公司思路相同，对应表主体中没有的site才加入至陣列中
				for (JsonNode tSiteNode: tOrgTypeSiteAryNodeUnderCompany) {
					// Each site is checked on its own, so it is appended even when its company is
					// already stored.
					if(omIdMap.get(tSiteNode.get("site_no").asText()) == null) {
						ObjectNode tAddSiteMappingNode = mapper.createObjectNode();
						
						tAddSiteMappingNode.put("eoc_mapping_id",tSiteNode.get("site_no").asText());
						tAddSiteMappingNode.put("om_mapping_id",tSiteNode.get("site_no").asText());
						if(eocIdMapping.get(tSiteNode.get("site_no").asText()) != null) {
							tAddSiteMappingNode.put("eoc_mapping_name",eocIdMapping.get(tSiteNode.get("site_no").asText()));
						}
						tAddSiteMappingNode.put("om_mapping_name",tSiteNode.get("site_name").asText());
						
						tAddSiteMappingNode.put("enable",false);
						tAddSiteMappingNode.put("type","site_id");
						companySiteIdMappings.add(tAddSiteMappingNode);
					}
				}
			}
		}
		
		//使用公共的方法getDescriptionByLocale,将stateCode去转换成clientMsg,故需传入stateCode
		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null); //先产生回传字串模版
		//最后将放好的资料放进模版中
		tResponseJsonNode.set("org_type_enterprise", tEnterpriseLevelMappingNode );
		tResponseJsonNode.set("org_type_mapping", companySiteIdMappings );
		tResponseJsonNode.set("org_type_region", tOrgTypeRegionArrayNode);
		tResponseJsonNode.put("tenant_id",pTenantId);
		tResponseJsonNode.put("prod_name",pProdName);
		// uid is echoed back as received.
		tResponseJsonNode.put("uid",pUid);
		
		return converJsonNodeToMap(tResponseJsonNode);
		
	}
	
}
