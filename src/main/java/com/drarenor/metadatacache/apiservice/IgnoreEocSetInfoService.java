/*
 * Records or cancels a tenant's choice to skip EOC setup. The action add saves one
 * TenantEocSetInfo row with the tenant id and the current time, if none exists yet. Any other
 * action deletes the tenant's skip setting. EocSetInfoCheckService reads the same table and marks
 * products for EOC setup only when no row exists.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.TenantEocSetInfoDao;
import com.drarenor.metadatacache.enums.EocOperationTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.model.TenantEocSetInfo;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 略過 EOC機構資料同步：記錄 (action add) 或取消 (action delete) 租戶略過 EOC 設定的選擇。
 */
@Service
public class IgnoreEocSetInfoService extends AbstractApiService {

	@Autowired
	private TenantEocSetInfoDao tenantEocSetInfoDao;

	public IgnoreEocSetInfoService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.IGNORE_EOC_SET_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
		// Only the exact text add takes this branch; every other action value falls through to the
		// delete.
		if (EocOperationTypeEnum.add.name().equals(tRequestJsonNode.get(MdcConstant.ACTION).asText())) {
			Map<String, String> tCondition = new HashMap<>();
			tCondition.put(MdcConstant.TENANT_ID, tTenantId);
			// Checking first means that a repeated add, sent after the first one has finished,
			// finds the row and saves nothing.
			if (tenantEocSetInfoDao.fetch(tCondition).isEmpty()) {
				TenantEocSetInfo tTenantEocSetInfo = new TenantEocSetInfo();
				tTenantEocSetInfo.setTenantId(tTenantId);
				tTenantEocSetInfo.setBuildTime(Calendar.getInstance());
				tenantEocSetInfoDao.save(tTenantEocSetInfo);
			}
		} else {
			tenantEocSetInfoDao.deleteIgnoreSetting(tTenantId);
		}

		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, null));
	}
}
