/*
 * Translates an organization id between the EOC side and the product side using eoc_intg_mapping
 * rows. The request names a source side and a target side. Its value is matched against the column
 * chosen by source, scoped to the tenant and product name, and each matching row contributes the
 * column chosen by target. The ids are de-duplicated in fetch order and returned as the result
 * array.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 企業機構資訊查詢：依 eoc_intg_mapping 將組織 id 在 EOC (eoc) 與產品 ERP (prod) 之間轉換。
 */
@Service
public class TenantOrganizationTransGetService extends AbstractApiService {

	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;

	public TenantOrganizationTransGetService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.TENANT_ORG_TRANS_GET_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

		String tSource = tRequestJsonNode.get(MdcConstant.SOURCE).asText();
		String tTarget = tRequestJsonNode.get(MdcConstant.TARGET).asText();
		Map<String, String> tCondition = new HashMap<>();
		tCondition.put(MdcConstant.TENANT_ID, tRequestJsonNode.get(MdcConstant.TENANT_ID).asText());
		tCondition.put(MdcConstant.PROD_NAME, tRequestJsonNode.get(MdcConstant.PROD_NAME).asText());
		// Any source other than the EOC constant counts as the product side, so the value filters
		// the intg id column; for example, source eoc with value X filters the eoc id column
		// instead.
		tCondition.put(MdcConstant.EOC.equals(tSource) ? MdcConstant.EOC_ID : MdcConstant.INTG_ID, tRequestJsonNode.get(MdcConstant.VALUE).asText());

		// 同一個 id 可能對應到多筆 (不同產品主機)，去重後依序回傳
		Set<String> tTargetIds = new LinkedHashSet<>();
		for (EocIntgMapping tMapping : eocIntgMappingDao.fetch(tCondition)) {
			// Target follows the same rule: anything but the EOC constant yields the intg id. If
			// source and target name the same side, the input id itself comes back once.
			tTargetIds.add(MdcConstant.EOC.equals(tTarget) ? tMapping.getEocId() : tMapping.getIntgId());
		}
		// An empty fetch yields an empty result array rather than an error.
		ArrayNode tResultAryNode = mapper.createArrayNode();
		tTargetIds.forEach(tResultAryNode::add);
		ObjectNode tDataNode = mapper.createObjectNode();
		tDataNode.set(MdcConstant.RESULT, tResultAryNode);

		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode));
	}
}
