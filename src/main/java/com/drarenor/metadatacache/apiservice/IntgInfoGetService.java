/*
 * Returns a tenant product's integration (ERP) organization info from
 * IntgInfoServiceUtil.getIntgInfo. Tenant id and product name are required. Uid and enterprise id
 * are optional and are passed as null when they are absent, empty or only spaces. The state code
 * comes from the validator result.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.IntgInfoServiceUtil;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 整合模式資訊查詢：租戶產品 (ERP) 的組織 org_type_company (含 org_type_site) 與 org_type_region。
 */
@Service
public class IntgInfoGetService extends AbstractApiService {

	public IntgInfoGetService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.INTG_INFO_GET_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
		String tProdName = tRequestJsonNode.get(MdcConstant.PROD_NAME).asText();
		String tUid = null;
		String tEnterPriseId = null;
		// A uid made only of spaces counts as absent, so getIntgInfo gets null rather than a blank
		// string. CloudRegionMappingGetService calls the same method with a null enterprise id.
		if (tRequestJsonNode.get(MdcConstant.UID) != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get(MdcConstant.UID).asText()))
			tUid = tRequestJsonNode.get(MdcConstant.UID).asText();
		if (tRequestJsonNode.get(MdcConstant.ENTERPRISE_ID) != null && !StringUtil.isEmptyOrSpace(tRequestJsonNode.get(MdcConstant.ENTERPRISE_ID).asText()))
			tEnterPriseId = tRequestJsonNode.get(MdcConstant.ENTERPRISE_ID).asText();

		// Argument order is enterprise id, tenant id, product name, uid.
		JsonNode tIntgInfoNode = IntgInfoServiceUtil.getIntgInfo(tEnterPriseId, tTenantId, tProdName, tUid);

		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, tIntgInfoNode));
	}
}
