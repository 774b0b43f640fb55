/*
 * Returns a tenant's EOC organization data. The tenant id from the request is passed to
 * EocInfoServiceUtil.getEocInfoByTenantId, and only the data child of its result becomes the
 * response data. The state code comes from the validator result, not from a fixed success code.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.EocInfoServiceUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * EOC機構資訊查詢：租戶的 EOC 組織 (enterprise、companies、factories、areas)。
 */
@Service
public class EOCInfoGetService extends AbstractApiService {

	public EOCInfoGetService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.EOC_INFO_GET_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
		// get returns null when the data key is absent, and that null is then passed as the
		// response data argument.
		JsonNode tEocDataNode = EocInfoServiceUtil.getEocInfoByTenantId(tTenantId).get(MdcConstant.DATA);

		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, tEocDataNode));
	}
}
