/*
 * Stores an EAI's synchronized product list and its tenant bindings, or deletes them, while
 * holding a cache lock keyed by eai_uid. processData builds the key from eai_uid, falling back to
 * a fixed suffix when eai_uid is absent, and dispatches on action. A missing action or "Update"
 * goes to updateProductAndServiceList. "Remove" goes to removeEaiInfo, and any other action
 * changes nothing but still returns a response. Both paths take the lock named key + "cache", and
 * processData releases it in finally. An update reconciles stored products with the request by
 * name and uid, saves them, and refreshes services per product node. It then rebuilds the
 * eai_uid-to-tenant mappings and clears cache and bindings for tenants whose binding changed.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.annotate.AppTokenVerify;
import com.drarenor.metadatacache.dao.EaiTenantMappingDao;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EaiTenantMapping;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.MdcCacheService;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 保存產品服務列表，并与租户绑定
 */
@Service
@AppTokenVerify
public class TenantProductListUpdateService extends AbstractApiService {
	
	@Autowired
	private ProductDao productDao;
	@Autowired
	private EaiTenantMappingDao eaiTenantMappingDao;
	@Autowired
	private EocIntgMappingDao eocIntgMappingDao;
	@Autowired
	private MdcCacheService cacheService;
	/**
	 * Performs product removal and per-product service updates on behalf of both paths.
	 */
	@Autowired
	private TenantProductUpdateProcessService tenantProductUpdateProcessService;
	
	public TenantProductListUpdateService() {
		jsonSchemaFileName = "tenant_prd_list_update_schema.json";
	}
	
	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		
		// 取出請求JsonNode結構
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		
		// Requests without eai_uid all share this one key, so they serialize on the same lock.
		String tKey = CacheMapTypeEnum.tenant_product_list_update_cachemap.getCode() + ":" + "ESP";
		try {
			// 取得eai_uid與action
			String tEaiUid = null;
			String tAction = null;
			if (tRequestJsonNode.get("eai_uid") != null && tRequestJsonNode.get("eai_uid").asText().length() != 0) {
				tEaiUid = tRequestJsonNode.get("eai_uid").asText();
				tKey = CacheMapTypeEnum.tenant_product_list_update_cachemap.getCode() + ":" + tEaiUid;
			}
			if (tRequestJsonNode.get("action") != null && tRequestJsonNode.get("action").asText().length() != 0) {
				tAction = tRequestJsonNode.get("action").asText();
			}
			
			// String.matches needs the whole text to match, and these patterns contain no regex
			// metacharacters. So only exactly "Update" or "Remove" select a branch.
			if (tAction == null || tAction.matches("Update")) {
				updateProductAndServiceList(tRequestJsonNode, requestMsg, tKey, tEaiUid);
			} else if (tAction.matches("Remove")) {
				removeEaiInfo(tEaiUid, tKey);
			}
		} finally {
			// Runs on every path, including when the lock was not acquired. The name must match
			// the one passed to lock in updateProductAndServiceList and removeEaiInfo.
			cacheService.unLock(tKey + "cache");
		}
		
		// 產生ResponseJsonNode結構
		StateCode tStateCode = getStateCode(validatorResult.getState().getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);
		
		return converJsonNodeToMap(tResponseJsonNode);
	}
	
	/**
	 * Deletes the eai_uid's tenant mappings first, then every product stored under it, while
	 * holding the same pKey + "cache" lock as an update.
	 */
	private void removeEaiInfo(String pEaiUid, String pKey) throws InterruptedException {
		// A failed lock throws IllegalStateException, which leaves processData through its finally
		// block.
		if (!cacheService.lock(pKey + "cache")) {
			throw new IllegalStateException("未取得鎖: " + pKey);
		}
		// Mappings are removed before the products are fetched and removed. The product query
		// filters by eai_uid only, so it is unaffected by this removal.
		eaiTenantMappingDao.removeByEaiUid(pEaiUid);
		Map<String, String> tProductCondition = new HashMap<>();
		tProductCondition.put("eai_uid", pEaiUid);
		List<Product> tProducts = productDao.fetch(tProductCondition);
		tenantProductUpdateProcessService.removeProductList(tProducts);
		log.info("刪掉快取中的最新同步產品服務訊息紀錄 key: " + pKey);
		
	}
	
	private void updateProductAndServiceList(JsonNode pNode, String pMessage, String pKey, String pEaiUid) throws InterruptedException {
		List<Product> tListToUpdate = new ArrayList<>();
		List<Product> tListToRemove = new ArrayList<>();
		
		// 取得gateway_id
		String tGatewayId = null;
		if(pNode.get("gateway_id") != null && pNode.get("gateway_id").asText().length() != 0) {
			tGatewayId = pNode.get("gateway_id").asText();
		}
		//取得鎖才執行更新，否則報錯
		if (!cacheService.lock(pKey + "cache")) {
			throw new IllegalStateException("未取得鎖: " + pKey);
		}
		log.info("[Thread.id " + Thread.currentThread().getId() + "]產品服務同步訊息與快取最後一次的紀錄不同，執行更新。");
		
		ArrayNode tTenantList = (ArrayNode) pNode.get("tenant");
		ArrayNode tProductAryNode = (ArrayNode) pNode.get("product");
		// An empty product array returns before anything is fetched, removed or rebinded. Existing
		// products and tenant mappings stay as they were.
		if (tProductAryNode.size() == 0) {
			log.info("[Thread.id " + Thread.currentThread().getId() + "]同步產品清單為空，不執行更新(EAI UID = "+pEaiUid+")：");
			return;
		}
		
		Map<String, String> tProductCondition = new HashMap<>();
		tProductCondition.put("eai_uid", pEaiUid);
		List<Product> tProducts = productDao.fetch(tProductCondition);
		//debug 訊息 準備刪除的產品
		for(Product product : tProducts){
			log.info("[Thread.id " + Thread.currentThread().getId() +"]eai_uid = "+product.getEaiUid()+", tenant_id = "+product.getTenantId()+", name = "+product.getName()+", uid = "+product.getUid());
		}
		// Every stored product starts as a removal candidate, and matching request entries take
		// them back out below. Whatever remains at the end was absent from the request. The
		// boolean is true when at least one stored product exists.
		boolean tAllAdded = tListToRemove.addAll(tProducts);
		log.info("[Thread.id " + Thread.currentThread().getId() + "]開始執行產品更新(EAI UID = "+ pEaiUid +")："+tAllAdded);
		for (JsonNode tNode : tProductAryNode) {
			boolean productExist = false;
			if (tProductAryNode.isArray()) {
				for (Product tProduct : tProducts) {
					//改用name & uid來查詢是否存在, 以免因version與最後更新不同, 導致同名產品被加兩次
					//更新可用version修正
					if (tProduct.getName().equals(tNode.get("name").asText()) && tProduct.getUid().equals(tNode.get("uid").asText())) {
						tProduct.setVersion(tNode.get("version").asText());
						tProduct.setIp(tNode.get("ip").asText());
						tProduct.setApid(tNode.get("id").asText());

						if (tNode.get("url") != null) {
							tProduct.setUrl(tNode.get("url").asText());
						}
						if (!StringUtil.isEmptyOrSpace(tNode.get("setting_eoc_flag"))) {
							tProduct.setSettingEocFlag(tNode.get("setting_eoc_flag").asInt());
						}
						if (!StringUtil.isEmptyOrSpace(tNode.get("appid"))) {
							tProduct.setAppId(tNode.get("appid").asText());
						}
						// The gateway is overwritten with the request's gateway_id, which may be
						// null when the request omits it.
						tProduct.setGatewayId(tGatewayId);
						tProduct.setLastUpdateTime(Calendar.getInstance());
						productExist = true;
						tListToUpdate.add(tProduct);
						tListToRemove.remove(tProduct);
					}
				}
				
				if (!productExist) {
					Product tProduct = new Product();
					tProduct.setIp(tNode.get("ip").asText());
					tProduct.setApid(tNode.get("id").asText());
					tProduct.setUid(tNode.get("uid").asText());
					tProduct.setGatewayId(tGatewayId);
					tProduct.setName(tNode.get("name").asText());
					tProduct.setVersion(tNode.get("version").asText());
					if (tNode.get("url") != null) {
						tProduct.setUrl(tNode.get("url").asText());
					}
					if (!StringUtil.isEmptyOrSpace(tNode.get("setting_eoc_flag"))) {
						tProduct.setSettingEocFlag(tNode.get("setting_eoc_flag").asInt());
					}
					if (!StringUtil.isEmptyOrSpace(tNode.get("appid"))) {
						tProduct.setAppId(tNode.get("appid").asText());
					}
					tProduct.setBuildTime(Calendar.getInstance());
					tProduct.setEaiUid(pEaiUid);
					// A product created without an eai_uid is typed agile; one created with an
					// eai_uid is typed standard.
					if (pEaiUid == null) {
						tProduct.setProductType(ApiTypeEnum.agile.toString());
					}else {
						tProduct.setProductType(ApiTypeEnum.standard.toString());
					}
					tListToUpdate.add(tProduct);
				}
			}
		}
		//移除已廢棄的產品
		tenantProductUpdateProcessService.removeProductList(tListToRemove);
		
		//更新產品
		List<String> tCurrentTenantIdList = new ArrayList<>();
		// Captures the tenants bound before this update. It must run before the mappings are
		// rebuilt below, because the difference at the end compares against this list.
		if (StringUtils.isNotBlank(pEaiUid)) {
			Map<String, String> tConditionMap = new HashMap<>();
			tConditionMap.put("eai_uid", pEaiUid);
			List<EaiTenantMapping> eaiTenantMappings = eaiTenantMappingDao.fetch(tConditionMap);
			for (EaiTenantMapping tenantMapping : eaiTenantMappings) {
				tCurrentTenantIdList.add(tenantMapping.getTenantId());
			}
		}
		productDao.updateList(tCurrentTenantIdList,tListToUpdate);
		
		//更新產品服務
		updateServiceList(tProductAryNode, tListToUpdate);
		
		
		//更新EAI租戶
		if (pEaiUid != null && pEaiUid.length() != 0) {
			List<String> tUpdateTenantIdList = new ArrayList<>();
			//重建eaiUid與租戶關聯資訊
			eaiTenantMappingDao.removeByEaiUid(pEaiUid);
			for (JsonNode tNode : tTenantList) {
				tUpdateTenantIdList.add(tNode.textValue());
				EaiTenantMapping tEaiTenantMapping = new EaiTenantMapping();
				tEaiTenantMapping.setTenantId(tNode.textValue());
				tEaiTenantMapping.setEaUid(pEaiUid);
				tEaiTenantMapping.setBuildTime(Calendar.getInstance());
				eaiTenantMappingDao.save(tEaiTenantMapping);
			}
			
			// Symmetric difference of old and new bindings. Example: old [T1, T2] and new [T2, T3]
			// give [T1, T3], and both have their product-list cache entry removed.
			List<String> tTenantIdDifferenceList = (List<String>) CollectionUtils.disjunction(tCurrentTenantIdList, tUpdateTenantIdList);
			for (String tenantId : tTenantIdDifferenceList) {
				String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + tenantId;
				cacheService.remove(tKey);
				log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(租戶的整個產品清單)：key = " + tKey);
				log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(租戶的整個產品清單)：tenant = " + tenantId);
				
				// Only tenants that were bound before and are now dropped (T1 in the example) also
				// lose their EOC mappings. Their products' tenant id is set to an empty string.
				if(tCurrentTenantIdList.contains(tenantId)){
					//同時清空已經存在的產品與租戶&EOC關聯
					eocIntgMappingDao.deleteMappingByTenantId(tenantId);
					Map<String, String> tCondition = new HashMap<>();
					tCondition.put("tenant",tenantId);
					List<Product> tProductList = productDao.fetch(tCondition);
					if(tProductList != null && tProductList.size() != 0){
						for(Product tProduct:tProductList){
							tProduct.setTenantId("");
							productDao.save(tProduct);
						}
					}
				}
			}
		}
		log.info("[Thread.id " + Thread.currentThread().getId() + "]完成產品服務更新(EAI UID = "+ pEaiUid+")");
	}
	
	/**
	 * Each product node is handed over together with the full list of saved products, not only the
	 * product matching that node.
	 */
	private void updateServiceList(ArrayNode pProductAryNode, List<Product> pListToUpdate) {
		if (pProductAryNode.isArray()) {
			log.info("[Thread.id " + Thread.currentThread().getId() + "]開始執行服務更新：");
			for (JsonNode tProductNode : pProductAryNode) {
				tenantProductUpdateProcessService.updateProductService(tProductNode, pListToUpdate);
			}
		}
	}
}
