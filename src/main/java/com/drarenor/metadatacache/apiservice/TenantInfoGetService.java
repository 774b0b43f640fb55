/*
 * Returns the tenant information held by IAM for the tenant id in the request. After logging the
 * raw request it calls IamVerifyServiceUtil.getCurrentTenant and puts that node, unchanged, in the
 * response envelope as its data. The code and localized description come from the validator's
 * state.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.IamVerifyServiceUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 租戶資訊查詢：IAM 的租戶資訊 (含租戶版本 version)。
 */
@Service
public class TenantInfoGetService extends AbstractApiService {

	public TenantInfoGetService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.TENANT_INFO_GET_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
		// No database is read here; the data depends entirely on the IAM utility, and whatever
		// node it returns is passed straight through.
		JsonNode tTenantNode = IamVerifyServiceUtil.getCurrentTenant(tTenantId);

		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, tTenantNode));
	}
}
