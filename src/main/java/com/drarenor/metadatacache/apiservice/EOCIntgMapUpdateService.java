/*
 * Handles a request that rewrites a tenant's EOC-to-integration id mappings for one product and
 * links the tenant to a product record. processData logs the validated JSON, passes it to
 * updateEocOmMapping, then replies with the validator's state code and a description for the
 * locale. For action "delete", mappings at one level are cleared, and the product is detached from
 * the tenant when no mapping remains. For other actions, top-level entries are replaced first,
 * child entries are then saved linked to their stored parents, and finally a product is updated,
 * claimed or copied for the tenant.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.dao.EaiTenantMappingDao;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.PrdDatakeyMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.dao.ServiceDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EaiTenantMapping;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.PrdDatakeyMapping;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * File：EOCIntgMapUpdateService.java
 * </p>
 * <p>
 * 更新租戶對product的對應，並異動Eoc和Intg id的對應關係
 * </p>
 */
@Service
public class EOCIntgMapUpdateService extends AbstractApiService {

	@Autowired
	private ProductDao productDao;

	@Autowired
	private ServiceDao serviceDao;

	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;

	@Autowired
	private PrdDatakeyMappingDao prdDatakeyMappingDao;

	@Autowired
	private EaiTenantMappingDao eaiTenantMappingDao;

	public EOCIntgMapUpdateService() {
		// Sets the inherited jsonSchemaFileName to this endpoint's request schema.
		this.jsonSchemaFileName = "eoc_intg_map_update_schema.json";

	}

	/**
	 * <p>
	 * 流程處理方法
	 * </p>
	 *
	 * @param validatorResult - 驗證後的原始訊息
	 * @return Map - API執行結果
	 */
	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		this.log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);

		StateCode tStateCode = null;

		// 更新Eoc和IntgId對應關係
		this.updateEocOmMapping(tRequestJsonNode);

		// The response code comes from the validation result, not from the update; an exception
		// thrown by the update ends the method before any response is built.
		tStateCode = this.getStateCode(validatorResult.getState().getCode());
		String tDescription = this.getDescriptionByLocale(tStateCode, this.locale);
		ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, null);

		return this.converJsonNodeToMap(tResponseJsonNode);
	}



	/**
	 * <p>
	 * 更新Eoc和IntgId對應關係及tenant資料
	 * </p>
	 *
	 * @param pNode - 原始訊息
	 */
	private void updateEocOmMapping(JsonNode pNode) {
		List<EocIntgMapping> tList = new ArrayList<EocIntgMapping>();
		ArrayNode tMappingInfoAryNode = (ArrayNode) pNode.get("mapping_info");
		String tTenantId = pNode.get("tenant_id").asText();
		String tAction = pNode.get("action").asText();
		String tEocSetting = null;
		String tEocSettingRegion = null;
		// Missing or blank settings stay null, so the product updates below keep the stored values
		// for them.
		if (pNode.get("eoc_setting") != null && pNode.get("eoc_setting").asText().length() != 0)
			tEocSetting = pNode.get("eoc_setting").asText();
		if (pNode.get("eoc_setting_region") != null && pNode.get("eoc_setting_region").asText().length() != 0)
			tEocSettingRegion = pNode.get("eoc_setting_region").asText();
		if (tAction.equals("delete")) {
			String tLevel = pNode.get("level").asText();
			String tUid = pNode.get("uid").asText();
			// Removes only the tenant's mappings of this product at the given level; mappings at
			// other levels stay.
			this.eocIntgMappingDao.clearListWithLevel(tTenantId, tUid, tLevel);

			// tenant關聯排除
			Map<String, String> tProductCondition = new HashMap<>();
			tProductCondition.put("tenant", tTenantId);
			tProductCondition.put("uid", tUid);
			List<Product> tProducts = this.productDao.fetch(tProductCondition);
			Map<String, String> tEocIntgCondition = new HashMap<>();
			tEocIntgCondition.put("product_uid", tUid);
			tEocIntgCondition.put("tenant_id", tTenantId);
			List<EocIntgMapping> tEocIntgMappings = this.eocIntgMappingDao.fetch(tEocIntgCondition);
			// The mappings are read after the clearing, so the first matching product is unlinked
			// by blanking its tenant id only when none are left. For example, deleting one level
			// while another level still has mappings keeps the link.
			if (tProducts != null && tProducts.size() != 0 && tEocIntgMappings.size() == 0) {
				tProducts.get(0).setTenantId("");
				this.productDao.save(tProducts.get(0));
			}
		} else {
			if (tMappingInfoAryNode.isArray()) {
				// First pass: only top-level entries are collected, meaning entries with no
				// non-blank parent_eoc_id that do have an eoc_id. Child entries wait until these
				// are stored.
				for (JsonNode tNode : tMappingInfoAryNode) {
					
					if (tNode.get("parent_eoc_id") != null && tNode.get("parent_eoc_id").asText().length() != 0) {
						continue;
					} else {
						EocIntgMapping tMapping = new EocIntgMapping();
						if(tNode.get("eoc_id")==null) {
							continue;
						}
						tMapping.setEocId(tNode.get("eoc_id").asText());
						tMapping.setIntgId(tNode.get("intg_id").asText());
						tMapping.setEocLevel(tNode.get("level").asText());
						tMapping.setProducName(tNode.get("prod_name").asText());
						tMapping.setProductUid(tNode.get("uid").asText());
						tMapping.setTenantId(tTenantId);
						if (tNode.get("region_type") != null) {
							tMapping.setRegionType(tNode.get("region_type").asText());
						}
						Map<String, String> tPrdDatakeyMappingCondition = new HashMap<>();
						tPrdDatakeyMappingCondition.put("prod_name", tNode.get("prod_name").asText());
						tPrdDatakeyMappingCondition.put("eoc_level", tNode.get("level").asText());
						// The datakey is the field name of the first PrdDatakeyMapping matching
						// the product name and level; with no match it stays unset.
						List<PrdDatakeyMapping> tDatakeyMappings = this.prdDatakeyMappingDao.fetch(tPrdDatakeyMappingCondition);
						if (tDatakeyMappings != null && !tDatakeyMappings.isEmpty()) {
							tMapping.setDatakey(tDatakeyMappings.get(0).getFieldName());
						}
						tMapping.setBuildTime(Calendar.getInstance());
						tList.add(tMapping);
					}
				}
			}
			// If eoc_setting_region is present, even when blank, only the tenant's Region-level
			// mappings are cleared; otherwise all of the tenant's mappings for the product go. The
			// product uid is taken from the first collected entry.
			if (pNode.get("eoc_setting_region") != null) {
				this.eocIntgMappingDao.clearListWithLevel(tTenantId, tList.get(0).getProductUid(), "Region");
			} else {
				this.eocIntgMappingDao.clearList(tTenantId, tList.get(0).getProductUid());
			}
			// Parents are stored before the second pass so that child entries can find them by
			// lookup.
			this.eocIntgMappingDao.updateList(tList);
			tList.clear();
			// Second pass: entries that have both parent_eoc_id and parent_level. An entry with
			// only one of the two is skipped by both passes.
			for (JsonNode tNode : tMappingInfoAryNode) {

				if (tNode.get("parent_eoc_id") != null && tNode.get("parent_eoc_id").asText().length() != 0
						&& tNode.get("parent_level") != null && tNode.get("parent_level").asText().length() != 0) {
							Map<String, String> tEocIntgMappingCondition = new HashMap<>();
							tEocIntgMappingCondition.put("eoc_id", tNode.get("parent_eoc_id").asText());
							tEocIntgMappingCondition.put("eoc_level", tNode.get("parent_level").asText());
							tEocIntgMappingCondition.put("prod_name", tNode.get("prod_name").asText());
							tEocIntgMappingCondition.put("tenant_id", tTenantId);
							// Finds the stored parent by eoc id, level, product name and tenant.
							// The first match becomes the parent link, and no match leaves the
							// link unset. Child entries get no region_type.
							List<EocIntgMapping> tEocIntgMappings = this.eocIntgMappingDao.fetch(tEocIntgMappingCondition);
							EocIntgMapping tMapping = new EocIntgMapping();
							tMapping.setEocId(tNode.get("eoc_id").asText());
							tMapping.setIntgId(tNode.get("intg_id").asText());
							tMapping.setEocLevel(tNode.get("level").asText());
							tMapping.setProducName(tNode.get("prod_name").asText());
							tMapping.setProductUid(tNode.get("uid").asText());
							tMapping.setTenantId(tTenantId);
							if (tEocIntgMappings != null && !tEocIntgMappings.isEmpty()) {
								tMapping.setEocIntgMapping(tEocIntgMappings.get(0));
							}
							Map<String, String> tPrdDatakeyMappingCondition = new HashMap<>();
							tPrdDatakeyMappingCondition.put("prod_name", tNode.get("prod_name").asText());
							tPrdDatakeyMappingCondition.put("eoc_level", tNode.get("level").asText());
							List<PrdDatakeyMapping> tDatakeyMappings = this.prdDatakeyMappingDao
									.fetch(tPrdDatakeyMappingCondition);
							if (tDatakeyMappings != null && !tDatakeyMappings.isEmpty()) {
								tMapping.setDatakey(tDatakeyMappings.get(0).getFieldName());
							}
							tMapping.setBuildTime(Calendar.getInstance());
							tList.add(tMapping);
				}
			}
			this.eocIntgMappingDao.updateList(tList);

			// tenant關聯新增
			Map<String, String> tProductCondition = new HashMap<>();
			// Products are looked up only by the uid of the first mapping_info entry, across all
			// tenants.
			tProductCondition.put("uid", tMappingInfoAryNode.get(0).get("uid").asText());
			List<Product> tProducts = this.productDao.fetch(tProductCondition);
			boolean tProductWithSameTenantIdExist = false;
			boolean tProductWithNoTenantIdExist = false;
			// 找到product tenantId符合的將data update
			for (Product tProduct : tProducts) {
				if (tTenantId.equals(tProduct.getTenantId())) {
					if (tEocSetting != null) {
						tProduct.setEocSetting(tEocSetting);
					}
					if (tEocSettingRegion != null) {
						tProduct.setEocSettingRegion(tEocSettingRegion);
					}
					tProduct.setLastUpdateTime(Calendar.getInstance());
					this.productDao.save(tProduct);
					tProductWithSameTenantIdExist = true;
				}
			}

			if (tProductWithSameTenantIdExist) {
				return;
			} else {
				// 找到product tenantId為空的將data update
				for (Product tProduct : tProducts) {
					// Tier two: the first unowned product whose EAI uid equals that of the
					// tenant's first EaiTenantMapping is claimed for the tenant. A tenant with no
					// EaiTenantMapping gets nothing from this tier or the next.
					if (tProduct.getTenantId() == null || tProduct.getTenantId().length() == 0) {
						Map<String, String> tCondition = new HashMap<>();
						tCondition.put("tenant", tTenantId);
						List<EaiTenantMapping> eaiTenantMappings = this.eaiTenantMappingDao.fetch(tCondition);
						if (eaiTenantMappings == null || eaiTenantMappings.size() == 0) {
							continue;
						}
						if (tProduct.getEaiUid().equals(eaiTenantMappings.get(0).getEaUid())) {
							if (tEocSetting != null) {
								tProduct.setEocSetting(tEocSetting);
							}
							if (tEocSettingRegion != null) {
								tProduct.setEocSettingRegion(tEocSettingRegion);
							}
							tProduct.setTenantId(tTenantId);
							tProduct.setLastUpdateTime(Calendar.getInstance());
							this.productDao.save(tProduct);
							tProductWithNoTenantIdExist = true;
							break;
						}
					}
				}
				// 找不到既定的product新增data
				if (tProductWithNoTenantIdExist) {
					return;
				} else {
					// 直接新建物件
					Product tReturnedProduct = null;
					// Tier three: the first product of any owner that carries the tenant's EAI uid
					// is saved again as the tenant's own record, together with its services.
					for (Product tProduct : tProducts) {
						Map<String, String> tCondition = new HashMap<>();
						tCondition.put("tenant", tTenantId);
						List<EaiTenantMapping> eaiTenantMappings = this.eaiTenantMappingDao.fetch(tCondition);
						if (eaiTenantMappings == null || eaiTenantMappings.size() == 0) {
							continue;
						}
						if (tProduct.getEaiUid().equals(eaiTenantMappings.get(0).getEaUid())) {
							// Services are read by the source product's id before that id is
							// cleared below; reading them afterwards would not find them.
							List<com.drarenor.metadatacache.model.Service> tServices = this.serviceDao
									.getByPrdId(tProduct.getId());
							if (tEocSetting != null) {
								tProduct.setEocSetting(tEocSetting);
							}
							if (tEocSettingRegion != null) {
								tProduct.setEocSettingRegion(tEocSettingRegion);
							}
							tProduct.setBuildTime(Calendar.getInstance());
							tProduct.setTenantId(tTenantId);
							tProduct.setId(null);
							// The instance returned by save, not the source, is what each copied
							// service is pointed to.
							tReturnedProduct = this.productDao.save(tProduct);
							for (com.drarenor.metadatacache.model.Service service : tServices) {
								service.setProduct(tReturnedProduct);
								// Each service has its id cleared and the new product set before
								// saving, the same way the product was copied.
								service.setId(null);
								this.serviceDao.save(service);
							}
							break;
						}
					}
				}
			}
		}
	}
}
