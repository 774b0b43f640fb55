/*
 * Handles a notice that a tenant's organization changed. If the tenant has no TenantEocSetInfo
 * row, meaning it has not chosen through IgnoreEocSetInfoService to skip EOC setup, every product
 * of the tenant gets setting_eoc_flag 1 and is saved. The response data reports setting_eoc_flag 1
 * only when at least one product was marked, and 0 otherwise.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.dao.TenantEocSetInfoDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 組織機構修改通知：租戶未選擇略過時，將租戶的產品標記為須重新設定 EOC (setting_eoc_flag = 1)。
 */
@Service
public class EocSetInfoCheckService extends AbstractApiService {

	@Autowired
	private TenantEocSetInfoDao tenantEocSetInfoDao;
	@Autowired
	private ProductDao productDao;

	public EocSetInfoCheckService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.EOC_SET_INFO_CHECK_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
		// Stays 0 when the tenant has a skip row or has no products.
		int tSettingEocFlag = 0;
		Map<String, String> tCondition = new HashMap<>();
		tCondition.put(MdcConstant.TENANT_ID, tTenantId);
		if (tenantEocSetInfoDao.fetch(tCondition).isEmpty()) {
			Map<String, String> tProductCondition = new HashMap<>();
			// Products are filtered by the TENANT key, while the skip table is queried by
			// TENANT_ID.
			tProductCondition.put(MdcConstant.TENANT, tTenantId);
			List<Product> tProducts = productDao.fetch(tProductCondition);
			for (Product tProduct : tProducts) {
				tProduct.setSettingEocFlag(1);
			}
			// The tenant id list and the updated products go to updateList together. The call is
			// made even when the product list is empty.
			productDao.updateList(Collections.singletonList(tTenantId), tProducts);
			// Example: a tenant with two products gets flag 1; a tenant with zero products gets 0,
			// even though no skip row exists.
			if (!tProducts.isEmpty()) {
				tSettingEocFlag = 1;
			}
		}
		ObjectNode tDataNode = mapper.createObjectNode();
		tDataNode.put(MdcConstant.SETTING_EOC_FLAG, tSettingEocFlag);

		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode));
	}
}
