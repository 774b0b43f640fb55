/*
 * Builds a tenant's list of products with their cloud organization mappings. Mapping rows for the
 * tenant at the cloud-mapping EOC level are grouped by product name plus product uid. Each group
 * becomes a product object whose org type mapping array gets one entry per row. Unlike the other
 * services, the response always uses the success code, passes no data node, and puts the product
 * array and tenant id at the top level of the envelope.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 客戶系統對應產品清單查詢 (已停用但仍提供)：租戶各產品 (prod_name、uid) 與其雲端機構對應。 */
@Service
public class TenantProductCloudMappingGetService extends AbstractApiService {

	/**
	 * Queried by tenant id with the EOC level fixed to the cloud-mapping constant.
	 */
	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;

	public TenantProductCloudMappingGetService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.TENANT_PRD_CLOUD_MAPPING_GET_SCAHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();

		Map<String, String> tCondition = new HashMap<>();
		tCondition.put(MdcConstant.TENANT_ID, tTenantId);
		tCondition.put(MdcConstant.EOC_LEVEL, MdcConstant.CLOUD_MAPPING_ID);
		//依產品名稱與uid分組，保持查詢順序
		Map<String, ObjectNode> tProductNodes = new LinkedHashMap<>();
		for (EocIntgMapping tMapping : eocIntgMappingDao.fetch(tCondition)) {
			// The group key joins name and uid with a colon, so name A with uid 1 gives A:1, and
			// the same name under two uids makes two products. The lambda runs only for a group's
			// first row, and the LinkedHashMap keeps groups in first-seen order.
			ObjectNode tProductNode = tProductNodes.computeIfAbsent(tMapping.getProductName() + ":" + tMapping.getProductUid(), k -> {
				ObjectNode tNode = mapper.createObjectNode();
				tNode.put(MdcConstant.PROD_NAME, tMapping.getProductName());
				tNode.put(MdcConstant.UID, tMapping.getProductUid());
				tNode.putArray(MdcConstant.ORG_TYPE_MAPPING);
				return tNode;
			});
			// The cast holds because every node in the map was created with putArray under this
			// same key.
			ObjectNode tMappingNode = ((ArrayNode) tProductNode.get(MdcConstant.ORG_TYPE_MAPPING)).addObject();
			tMappingNode.put(MdcConstant.EOC_MAPPING_ID, tMapping.getEocId());
			tMappingNode.put(MdcConstant.OM_MAPPING_ID, tMapping.getIntgId());
			tMappingNode.put(MdcConstant.MAPPING_TYPE, tMapping.getCloudMappingType());
			// Region type is written only when non-null, and datakey only when non-null and
			// non-empty, so either key can be absent from an entry.
			if (tMapping.getRegionType() != null) {
				tMappingNode.put(MdcConstant.REGION_TYPE, tMapping.getRegionType());
			}
			if (tMapping.getDatakey() != null && !tMapping.getDatakey().isEmpty()) {
				tMappingNode.put(MdcConstant.DATAKEY, tMapping.getDatakey());
			}
		}

		// Success is used regardless of the validator state.
		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), null);
		// Products are attached after the envelope is built; an empty fetch gives an empty
		// prod_eoc_mapping array.
		tResponseJsonNode.putArray("prod_eoc_mapping").addAll(tProductNodes.values());
		tResponseJsonNode.put(MdcConstant.TENANT_ID, tTenantId);
		return converJsonNodeToMap(tResponseJsonNode);
	}
}
