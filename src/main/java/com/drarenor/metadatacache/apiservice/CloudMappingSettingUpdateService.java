/*
 * Writes the cloud mapping rows (eoc_level CLOUD_MAPPING_ID) for one tenant, product and uid.
 * processData reads the request and deletes the rows that each section replaces. It then collects
 * new EocIntgMapping objects built by createMapping, saves them in one updateCloudList call, and
 * clears the mapping caches through clearMappingCache. CloudRegionMappingUpdateService reuses
 * createMapping and clearMappingCache, so both write paths share their behaviour.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.PrdDatakeyMappingDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.enums.EocLevelEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.PrdDatakeyMapping;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 雲機構對應設定異動：CloudMappingSettingGetService 所讀的雲端對應 (eoc_level 為 cloud_mapping_id) 的寫入端。 */
@Service
public class CloudMappingSettingUpdateService extends AbstractApiService {

	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;

	@Autowired
	private PrdDatakeyMappingDao prdDatakeyMappingDao;

	public CloudMappingSettingUpdateService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.CLOUD_MAPPING_SETTING_UPDATE_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
		String tProdName = tRequestJsonNode.get(MdcConstant.PROD_NAME).asText();
		String tUid = tRequestJsonNode.get(MdcConstant.UID).asText();
		List<EocIntgMapping> tList = new ArrayList<>();

		//企業層級：整組替換 (空物件即刪除)
		JsonNode tEnterpriseNode = tRequestJsonNode.get(MdcConstant.ORG_TYPE_ENTERPRISE);
		// When the enterprise key is absent, the stored enterprise mapping is left as it is. When
		// the key is present, that mapping is always deleted first, and a new row is added only if
		// the eoc enterprise id is given, so an empty object just removes it.
		if (tEnterpriseNode != null) {
			eocIntgMappingDao.deleteCloudMapping(tTenantId, tUid, MdcConstant.CLOUD_MAPPING_ID, EocLevelEnum.enterprise_id.toString(), tProdName);
			if (tEnterpriseNode.get(MdcConstant.EOC_ENTERPRISE_ID) != null) {
				tList.add(createMapping(tTenantId, tProdName, tUid, EocLevelEnum.enterprise_id.toString(),
						tEnterpriseNode.get(MdcConstant.EOC_ENTERPRISE_ID).asText(), tEnterpriseNode.get(MdcConstant.OM_ENTERPRISE_ID).asText()));
			}
		}

		//公司/據點層級：enable 為 true 的對應替換，false 的刪除
		if (tRequestJsonNode.get(MdcConstant.ORG_TYPE_MAPPING) != null) {
			// Each entry deletes the row matching its type, eoc id and OM id, then re-adds it only
			// when enable is true. Mappings not listed in the request are untouched.
			for (JsonNode tNode : tRequestJsonNode.get(MdcConstant.ORG_TYPE_MAPPING)) {
				String tType = tNode.get(MdcConstant.MAPPING_TYPE).asText();
				String tEocId = tNode.get(MdcConstant.EOC_MAPPING_ID).asText();
				String tOmId = tNode.get(MdcConstant.OM_MAPPING_ID).asText();
				eocIntgMappingDao.deleteCloudMapping(tTenantId, MdcConstant.CLOUD_MAPPING_ID, tType, tUid, tProdName, tEocId, tOmId);
				if (tNode.get(MdcConstant.ENABLE).asBoolean()) {
					tList.add(createMapping(tTenantId, tProdName, tUid, tType, tEocId, tOmId));
				}
			}
		}
		// Rows are saved only after all deletes have run, in one batch. updateCloudList is called
		// even when the list is empty, for example when every entry was disabled.
		eocIntgMappingDao.updateCloudList(tList);
		// Cache clearing follows the save, so later readers rebuild from the updated rows.
		clearMappingCache(tTenantId);

		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), null));
	}

	/**
	 * Builds one unsaved cloud mapping row. pType goes into cloud_mapping_type, while eoc_level is
	 * always CLOUD_MAPPING_ID. The datakey is the field name of the first PrdDatakeyMapping whose
	 * product matches and whose eoc level equals pType; with no match the datakey stays unset.
	 * Build time is the current time.
	 */
	protected EocIntgMapping createMapping(String pTenantId, String pProdName, String pUid, String pType, String pEocId, String pOmId) {
		EocIntgMapping tMapping = new EocIntgMapping();
		tMapping.setTenantId(pTenantId);
		tMapping.setProductName(pProdName);
		tMapping.setProductUid(pUid);
		tMapping.setEocLevel(MdcConstant.CLOUD_MAPPING_ID);
		tMapping.setCloudMappingType(pType);
		tMapping.setEocId(pEocId);
		tMapping.setIntgId(pOmId);
		Map<String, String> tCondition = new HashMap<>();
		tCondition.put(MdcConstant.PROD_NAME, pProdName);
		tCondition.put(MdcConstant.EOC_LEVEL, pType);
		List<PrdDatakeyMapping> tDatakeyMappings = prdDatakeyMappingDao.fetch(tCondition);
		if (tDatakeyMappings != null && !tDatakeyMappings.isEmpty()) {
			tMapping.setDatakey(tDatakeyMappings.get(0).getFieldName());
		}
		tMapping.setBuildTime(Calendar.getInstance());
		return tMapping;
	}

	/** 清除租戶與產品的映射 cache (同其他對應異動) */
	protected void clearMappingCache(String pTenantId) {
		// Pattern removal drops every dispatch and operation key that begins with the code, a
		// colon and the tenant id; the trailing * also matches tenant ids that merely start with
		// this one, for example T1 matches T10. The OM tenant cache is cleared for all tenants,
		// while the product mapping list is removed only for this tenant.
		cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode() + ":" + pTenantId + "*");
		cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode() + ":" + pTenantId + "*");
		cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode() + "*");
		cacheService.remove(CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pTenantId);
	}
}
