/*
 * Replaces all region mappings of one tenant, product and uid with the request's region array.
 * Every stored region_id cloud row is deleted first. Each entry not explicitly disabled is then
 * turned into a row through CloudMappingSettingUpdateService.createMapping and given its region
 * type. The rows are saved in one batch, and the shared caches are cleared.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.enums.EocLevelEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 雲機構分區異動：以請求中的地域對應 (cloud_mapping_type 為 region_id) 替換租戶產品的整組地域對應。 */
@Service
public class CloudRegionMappingUpdateService extends AbstractApiService {

	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;

	@Autowired
	private CloudMappingSettingUpdateService cloudMappingSettingUpdateService;

	public CloudRegionMappingUpdateService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.CLOUD_REGION_UPDATE_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
		String tProdName = tRequestJsonNode.get(MdcConstant.PROD_NAME).asText();
		String tUid = tRequestJsonNode.get(MdcConstant.UID).asText();

		// The delete runs before any entry is read, so an empty array leaves the product with no
		// region mappings.
		eocIntgMappingDao.deleteCloudMapping(tTenantId, tUid, MdcConstant.CLOUD_MAPPING_ID, EocLevelEnum.region_id.toString(), tProdName);
		List<EocIntgMapping> tList = new ArrayList<>();
		for (JsonNode tNode : tRequestJsonNode.get(MdcConstant.ORG_TYPE_REGION)) {
			//enable 為 false 的地域 (Get 列出的未對應地域) 不保存
			if (tNode.get(MdcConstant.ENABLE) != null && !tNode.get(MdcConstant.ENABLE).asBoolean()) {
				continue;
			}
			// Entries without an enable field count as enabled. The datakey lookup inside
			// createMapping uses region_id as the eoc level.
			EocIntgMapping tMapping = cloudMappingSettingUpdateService.createMapping(tTenantId, tProdName, tUid, EocLevelEnum.region_id.toString(),
					tNode.get(MdcConstant.EOC_REGION_ID).asText(), tNode.get(MdcConstant.OM_REGION_ID).asText());
			// Region type is set here because createMapping does not set it; a missing field
			// leaves it unset.
			if (tNode.get(MdcConstant.REGION_TYPE) != null) {
				tMapping.setRegionType(tNode.get(MdcConstant.REGION_TYPE).asText());
			}
			tList.add(tMapping);
		}
		eocIntgMappingDao.updateCloudList(tList);
		// Cache clearing is delegated, so both update services drop the same keys.
		cloudMappingSettingUpdateService.clearMappingCache(tTenantId);

		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), null));
	}
}
