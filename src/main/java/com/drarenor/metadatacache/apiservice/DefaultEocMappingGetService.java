/*
 * Derives default mappings between EOC organization units and the integration service's units for
 * a tenant and product, pairing units whose ids are identical. processData fetches the EOC data by
 * tenant id and the integration info with no enterprise id. It then pairs companies whose id
 * equals company_no, factories under a matched company with same-numbered sites under that
 * company, and areas whose id and type equal region_no and region_type. Each match becomes one
 * mapping_info entry carrying prod_name and uid; unmatched units are dropped.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.EocInfoServiceUtil;
import com.drarenor.metadatacache.util.IntgInfoServiceUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DefaultEocMappingGetService extends AbstractApiService{

	//建构子，输入api的jsonSchema档名称
	public DefaultEocMappingGetService() {
		this.jsonSchemaFileName = "default_eoc_mapping_get_schema.json";
	}

	/**
	* @Description:查询eoc资料与中间件资料的对应
	* @param validatorResult
	* @return Map<String,Object>
	* @see com.drarenor.metadatacache.apiservice.AbstractApiService#processData(com.drarenor.metadatacache.validator.ValidatorResult)
	*/
	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		//从原始接口输入資料
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id "+ Thread.currentThread().getId() +"]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

		//获取必填参数，租户Id、产品名、用户名
		String tTenantId = tRequestJsonNode.get("tenant_id").asText();
		String tProdName = tRequestJsonNode.get("prod_name").asText();
		String tUid = tRequestJsonNode.get("uid").asText();


		ObjectNode  tEocNode = EocInfoServiceUtil.getEocInfoByTenantId(tTenantId);
		// The integration info is requested with a null enterprise id, so no enterprise narrows
		// the company tree.
		JsonNode tIntgInfoNode = IntgInfoServiceUtil.getIntgInfo(null, tTenantId,tProdName,tUid);

		ArrayNode tMappingInfoAryNode = mapper.createArrayNode();//开辟一个来放对应的所有组织阶层

		//先拿到eoc的各个阶层阵列，遍历这些阶层去拼接对应
		ObjectNode tEocDataNode = (ObjectNode) tEocNode.get("data");
		ArrayNode tEocCompanyAryNode = (ArrayNode) tEocDataNode.get("companies");
		ArrayNode tEocFactoriesAryNode = (ArrayNode) tEocDataNode.get("factories");
		ArrayNode tEocRegionAryNode = (ArrayNode) tEocDataNode.get("areas");

		// Every EOC company is compared with every integration company, so cost grows with the
		// product of both list sizes; output follows EOC company order, each matched company
		// followed by its sites.
		for (JsonNode tEocCompanyObject: tEocCompanyAryNode) {//先遍历eoc Json那边拿到的公司阵列
			ArrayNode tIntgCompanyAryNode = (ArrayNode) tIntgInfoNode.get("org_type_company");
			for (JsonNode tIntgCompanyObject: tIntgCompanyAryNode) {
				ObjectNode tAddMappingNode = mapper.createObjectNode();
				if(tEocCompanyObject.get("id").asText().equals(tIntgCompanyObject.get("company_no").asText())){//若id相同，则代表对应到了

					tAddMappingNode.put("eoc_id",tEocCompanyObject.get("id").asText());
					tAddMappingNode.put("intg_id",tIntgCompanyObject.get("company_no").asText());
					tAddMappingNode.put("level","company_id");
					tAddMappingNode.put("prod_name", tProdName);
					tAddMappingNode.put("uid", tUid);
					tMappingInfoAryNode.add(tAddMappingNode);//这里已经放进了公司对应

					// A factory belongs to the company when its companyId equals the company id,
					// and it is paired only with a site listed under the same matched integration
					// company. E.g. EOC company A with factory F1 (companyId A), and integration
					// company A with site F1, yield a company_id entry A and a site_id entry F1
					// with parent_eoc_id A.
					for (JsonNode tEocFactoryObject: tEocFactoriesAryNode) {//遍历EOC厂数据，看看有没有属于此公司的厂
						if(tEocFactoryObject.get("companyId").asText().equals(tEocCompanyObject.get("id").asText())) {
							ObjectNode tAddMappingWithParentNode = mapper.createObjectNode();

							if(tIntgCompanyObject.get("org_type_site") != null) {
								//遍历该分公司底下的site并将对应的site加入至陣列中
								ArrayNode tIntgSiteAryNodeUnderCompany = (ArrayNode) tIntgCompanyObject.get("org_type_site");
								for (JsonNode tIntgSiteObject: tIntgSiteAryNodeUnderCompany) {
									if(tIntgSiteObject.get("site_no").asText().equals(tEocFactoryObject.get("id").asText())) {
										tAddMappingWithParentNode.put("eoc_id",tEocFactoryObject.get("id").asText());
										tAddMappingWithParentNode.put("intg_id",tIntgSiteObject.get("site_no").asText());
										tAddMappingWithParentNode.put("level","site_id");
										tAddMappingWithParentNode.put("parent_level","company_id");
										tAddMappingWithParentNode.put("parent_eoc_id",tEocCompanyObject.get("id").asText());
										tAddMappingWithParentNode.put("prod_name", tProdName);
										tAddMappingWithParentNode.put("uid", tUid);
										tMappingInfoAryNode.add(tAddMappingWithParentNode);//这里已经放进了site对应
									}
								}
							}
						}
					}

				}
			}
		}

		for (JsonNode tEocRegionObject: tEocRegionAryNode) {//遍历eoc Json那边拿到的区域阵列
			ArrayNode tIntgRegionAryNode = (ArrayNode) tIntgInfoNode.get("org_type_region");
			for (JsonNode tIntgRegionObject: tIntgRegionAryNode) {
				ObjectNode tAddMappingNode = mapper.createObjectNode();
				// Both the id and the type must agree, so EOC area 10 of type X does not pair with
				// integration region 10 of type Y.
				if(tEocRegionObject.get("id").asText().equals(tIntgRegionObject.get("region_no").asText()) && tIntgRegionObject.get("region_type").asText().equals(tEocRegionObject.get("type").asText())){//若地区别代码与类型相同，则代表对应到了
										tAddMappingNode.put("eoc_id",tEocRegionObject.get("id").asText());
										tAddMappingNode.put("region_type",tIntgRegionObject.get("region_type").asText());//地区类型
										tAddMappingNode.put("intg_id",tIntgRegionObject.get("region_no").asText());//地区id
										tAddMappingNode.put("level","region_id");//地区阶层
										tAddMappingNode.put("prod_name", tProdName);
										tAddMappingNode.put("uid", tUid);
										tMappingInfoAryNode.add(tAddMappingNode);//这里已经放进地区对应	
							}
					}		
				}

		// The status is taken from the validator result rather than a fixed success code.
		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null); //先产生回传字串模版

		tResponseJsonNode.set("mapping_info",tMappingInfoAryNode);

		return converJsonNodeToMap(tResponseJsonNode);
	}
	
}
