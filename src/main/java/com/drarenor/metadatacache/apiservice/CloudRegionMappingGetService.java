/*
 * Lists a tenant product's region mappings for editing, combining three sources. Saved rows with
 * cloud_mapping_type region_id come from EocIntgMappingDao. EOC names come from the V2 lookup
 * keyed by the request's token header, and OM region numbers and names come from the integration
 * info's region array. Each saved row is output with enable true, then every integration region
 * not already used as an OM id is appended with enable false, so saved and unmapped regions arrive
 * in one array.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.enums.EocLevelEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.EocInfoServiceUtil;
import com.drarenor.metadatacache.util.IntgInfoServiceUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 雲機構地域對應查詢：已設定的地域對應 (enable true)，再加上第三方插件中尚未對應的地域 (enable false)。 */
@Service
public class CloudRegionMappingGetService extends AbstractApiService {

	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;

	public CloudRegionMappingGetService() {
		this.jsonSchemaFileName = JsonSchemaFileConstant.CLOUD_REGION_GET_SCHEMA;
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
		String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
		String tProdName = tRequestJsonNode.get(MdcConstant.PROD_NAME).asText();
		String tUid = tRequestJsonNode.get(MdcConstant.UID).asText();

		Map<String, String> tCondition = new HashMap<>();
		tCondition.put(MdcConstant.TENANT_ID, tTenantId);
		tCondition.put(MdcConstant.PROD_NAME, tProdName);
		tCondition.put(MdcConstant.UID, tUid);
		tCondition.put(MdcConstant.EOC_LEVEL, MdcConstant.CLOUD_MAPPING_ID);
		tCondition.put(MdcConstant.CLOUD_MAPPING_TYPE, EocLevelEnum.region_id.toString());
		List<EocIntgMapping> tRegionMappings = eocIntgMappingDao.fetch(tCondition);

		// Names are looked up with the user token from the request header, not with the tenant id.
		Map<String, String> tEocIdNameMap = EocInfoServiceUtil.getEocInfoV2MapByUserToken(DWServiceContext.getContext().getRequestHeader().get(MdcConstant.TOKEN).toString());
		// path returns a missing node when the region key is absent. Both loops over it then run
		// zero times, so only saved rows are listed and no OM names are found.
		JsonNode tIntgRegionAryNode = IntgInfoServiceUtil.getIntgInfo(null, tTenantId, tProdName, tUid).path(MdcConstant.ORG_TYPE_REGION);
		Map<String, String> tOmIdNameMap = new HashMap<>();
		tIntgRegionAryNode.forEach(x -> tOmIdNameMap.put(x.get(MdcConstant.REGION_NO).asText(), x.get(MdcConstant.REGION_NAME).asText()));

		ArrayNode tOrgTypeRegionAryNode = mapper.createArrayNode();
		Set<String> tMappedOmIds = new HashSet<>();
		// Saved OM ids are collected here so the second loop can skip them. Name fields are added
		// only when the lookup maps contain the id, so a row whose EOC or OM region is unknown has
		// no name field.
		for (EocIntgMapping tMapping : tRegionMappings) {
			tMappedOmIds.add(tMapping.getIntgId());
			ObjectNode tNode = tOrgTypeRegionAryNode.addObject();
			tNode.put(MdcConstant.EOC_REGION_ID, tMapping.getEocId());
			tNode.put(MdcConstant.OM_REGION_ID, tMapping.getIntgId());
			// A null region type is written as an empty string, so the field is always present on
			// saved rows.
			tNode.put(MdcConstant.REGION_TYPE, tMapping.getRegionType() == null ? "" : tMapping.getRegionType());
			if (tEocIdNameMap.get(tMapping.getEocId()) != null) {
				tNode.put(MdcConstant.EOC_REGION_NAME, tEocIdNameMap.get(tMapping.getEocId()));
			}
			if (tOmIdNameMap.get(tMapping.getIntgId()) != null) {
				tNode.put(MdcConstant.OM_REGION_NAME, tOmIdNameMap.get(tMapping.getIntgId()));
			}
			if (tMapping.getDatakey() != null && !tMapping.getDatakey().isEmpty()) {
				tNode.put(MdcConstant.DATAKEY, tMapping.getDatakey());
			}
			tNode.put(MdcConstant.ENABLE, true);
		}
		//第三方插件中尚未對應的地域，預設對應到同代碼
		for (JsonNode tIntgRegion : tIntgRegionAryNode) {
			String tRegionNo = tIntgRegion.get(MdcConstant.REGION_NO).asText();
			// Example: a saved row mapping eoc A to OM R1, plus plugin regions R1 and R2, gives
			// two entries: A/R1 with enable true, and R2/R2 with enable false, using R2's own name
			// and type.
			if (!tMappedOmIds.contains(tRegionNo)) {
				ObjectNode tNode = tOrgTypeRegionAryNode.addObject();
				tNode.put(MdcConstant.EOC_REGION_ID, tRegionNo);
				tNode.put(MdcConstant.OM_REGION_ID, tRegionNo);
				tNode.put(MdcConstant.REGION_TYPE, tIntgRegion.path(MdcConstant.REGION_TYPE).asText());
				if (tEocIdNameMap.get(tRegionNo) != null) {
					tNode.put(MdcConstant.EOC_REGION_NAME, tEocIdNameMap.get(tRegionNo));
				}
				tNode.put(MdcConstant.OM_REGION_NAME, tIntgRegion.get(MdcConstant.REGION_NAME).asText());
				tNode.put(MdcConstant.ENABLE, false);
			}
		}

		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), null);
		// The region array, plus the request's tenant, product and uid, are added next to the
		// state code and description.
		tResponseJsonNode.set(MdcConstant.ORG_TYPE_REGION, tOrgTypeRegionAryNode);
		tResponseJsonNode.put(MdcConstant.TENANT_ID, tTenantId);
		tResponseJsonNode.put(MdcConstant.PROD_NAME, tProdName);
		tResponseJsonNode.put(MdcConstant.UID, tUid);
		return converJsonNodeToMap(tResponseJsonNode);
	}
}
