/*
 * Returns the products visible to a tenant through its EAI binding, grouped by gateway.
 * processData reads tenant_id from the validated request and passes it to processBindProductGet.
 * That method finds the tenant's eai_uid and every tenant sharing it, then fetches all products
 * stored under that eai_uid. It keeps one product per uid whose tenant is among those tenants.
 * transformListToGroupMap groups the kept products by gateway and name, and sortProductArray
 * orders each gateway's product array by name. A tenant with no mapping still gets a success
 * response, with an empty gateway array.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.dao.EaiTenantMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.EaiTenantMapping;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 取得已綁定租戶的產品清單
 * 和現況綁定租戶比較，存在於同一eai_uid的租戶清單中則回傳
 */
@Service
public class TenantBindProductListGetService extends AbstractApiService {
	
	@Autowired
	private ProductDao productDao;
	@Autowired
	private EaiTenantMappingDao eaiTenantMappingDao;
	
	public TenantBindProductListGetService() {
		jsonSchemaFileName = "tenant_bind_prd_list_get_schema.json";
	}
	
	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		
		// 取出請求JsonNode結構
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: "
						+ tRequestJsonNode);
		
		// 取得tenant_id
		String tTenantId = tRequestJsonNode.get("tenant_id").asText();
		
		return processBindProductGet(tTenantId);
	}
	
	/**
	 * Builds the data node first, so the response always carries tenant_id and a gateway array
	 * even when nothing is found.
	 */
	private Map<String, Object> processBindProductGet(String pTenantId) {
		ObjectNode tDataNode = mapper.createObjectNode();
		tDataNode.put("tenant_id", pTenantId);
		ArrayNode tGatewayArrayNode = mapper.createArrayNode();
		tDataNode.set("gateway", tGatewayArrayNode);
		
		Map<String, String> tEaiTenantMappingCondition = new HashMap<>();
		tEaiTenantMappingCondition.put("tenant", pTenantId);
		
		// 查詢租戶存在的eai_uid
		List<EaiTenantMapping> tEaiTenantMappings = eaiTenantMappingDao.fetch(tEaiTenantMappingCondition);
		if (!tEaiTenantMappings.isEmpty()) {
			// Only the first mapping's eai_uid is used. If the tenant appears under several
			// eai_uids, the rest are ignored here and at the product query below.
			String tEaiUid = tEaiTenantMappings.get(0).getEaUid();
			
			// 查詢租戶存在的eai_uid下的所有租戶(可能有多個)
			Map<String, String> tEaiTenantMappingConditionForAllTenant = new HashMap<>();
			tEaiTenantMappingConditionForAllTenant.put("eai_uid", tEaiUid);
			List<EaiTenantMapping> tEaiTenantMappingsForAllTenant = eaiTenantMappingDao.fetch(tEaiTenantMappingConditionForAllTenant);
			List<String> tTenantList = new ArrayList<>();
			for (EaiTenantMapping tTenantMapping : tEaiTenantMappingsForAllTenant) {
				tTenantList.add(tTenantMapping.getTenantId());
			}
			
			Map<String, String> pProductCondition = new HashMap<>();
			// 查詢租戶存在的eai_uid下的所有產品
			pProductCondition.put("eai_uid", tEaiTenantMappings.get(0).getEaUid());
			List<Product> tEaiAllProductList = productDao.fetch(pProductCondition);
			
			// Groups by name only so the selection loop below visits products name by name.
			// HashMap key order decides which of several same-uid products is met first and kept.
			Map<String, List<Product>> tProductMapGroupByProdName = new HashMap<>();
			for (Product tProduct : tEaiAllProductList) {
				List<Product> tProducts = tProductMapGroupByProdName.get(tProduct.getName());
				if (CollectionUtils.isEmpty(tProducts)) {
					tProducts = new ArrayList<>();
					tProductMapGroupByProdName.put(tProduct.getName(), tProducts);
				}
				
				tProducts.add(tProduct);
			}
			
			List<Product> tReturnProductList = new ArrayList<>();
			List<String> tExistUidList = new ArrayList<>();
			for (String tProductName : tProductMapGroupByProdName.keySet()) {
				for (Product tProduct : tProductMapGroupByProdName.get(tProductName)) {
					// 有已註冊的租戶
					if (tProduct.getTenantId() != null &&
							// 尚未有UID回傳
							!tExistUidList.contains(tProduct.getUid()) &&
							// 是同一eai_uid下的租戶
							tTenantList.contains(tProduct.getTenantId())) {
						tReturnProductList.add(tProduct);
						// A uid is recorded once one of its products is returned, so later products
						// with the same uid are skipped. Blank uids are never recorded, so products
						// without a uid are not deduplicated.
						if(!StringUtil.isEmptyOrSpace(tProduct.getUid()))
							tExistUidList.add(tProduct.getUid());
					}
				}
			}
			
			if (!tReturnProductList.isEmpty()) {
				// 以gateway group_by
				Map<String, Map<String, Map<String, List<Product>>>> tProductsMap = transformListToGroupMap(tReturnProductList, pTenantId);
				
				// Every kept item is a Product, so transformListToGroupMap files them all under
				// pTenantId. That makes this get non-null whenever the list is non-empty, even for
				// products owned by another tenant of the same eai_uid.
				for (String tGatewayId : tProductsMap.get(pTenantId).keySet()) {
					ObjectNode tGatewayItemNode = mapper.createObjectNode();
					tGatewayItemNode.put("gateway_id", tGatewayId);
					tGatewayArrayNode.add(tGatewayItemNode);
					
					ArrayNode tProductArrayNode = mapper.createArrayNode();
					for (String tProductName : tProductsMap.get(pTenantId).get(tGatewayId).keySet()) {
						for (Product tProduct : tProductsMap.get(pTenantId).get(tGatewayId).get(tProductName)) {
							ObjectNode tProductItemNode = mapper.createObjectNode();
							tProductItemNode.put("name", tProduct.getName());
							tProductItemNode.put("version", tProduct.getVersion());
							tProductItemNode.put("ip", tProduct.getIp());
							tProductItemNode.put("id", tProduct.getApid());
							tProductItemNode.put("uid", tProduct.getUid());
							
							// The type field is written only for names in the ERP list. Other
							// products carry no type key at all.
							if (MdcApplicationParameter._ERP_LIST.contains(tProduct.getName())) {
								tProductItemNode.put("type", "ERP");
							}
							
							tProductArrayNode.add(tProductItemNode);
						}
					}
					
					// Products were appended in HashMap name order, so the array is re-sorted by
					// name before being attached to the gateway item.
					tGatewayItemNode.set("product", sortProductArray(tProductArrayNode));
				}
			}
		}
		
		
		// 產生ResponseJsonNode結構
		StateCode tStateCode = getStateCode(ValidateStateEnum.SUCCESS.getCode());
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode);
		
		return converJsonNodeToMap(tResponseJsonNode);
	}
	
	/**
	 * 以租戶/gateway/產品名為key，分組List成三層Map
	 *
	 * @param pList    類別的List
	 * @param pTenant  租戶
	 * @return Map<租戶, Map<gateway, Map<產品名, List<T>>>>
	 */
	private <T> Map<String, Map<String, Map<String, List<T>>>> transformListToGroupMap(List<T> pList, String pTenant) {
		Map<String, Map<String, Map<String, List<T>>>> tTenantMap = new HashMap<>();
		
		for (T tObject : pList) {
			// 產出Product物件
			Product tProduct = null;
			if (tObject instanceof Product) {
				tProduct = (Product) tObject;
			} else if (tObject instanceof com.drarenor.metadatacache.model.Service) {
				tProduct = ((com.drarenor.metadatacache.model.Service) tObject).getProduct();
			}
			
			// 將項目歸類至Map結構
			if (tProduct != null) {
				Map<String, Map<String, List<T>>> tGatewayMap = tTenantMap.get(pTenant);
				if (tGatewayMap == null) {
					tGatewayMap = new HashMap<>();
					tTenantMap.put(pTenant, tGatewayMap);
				}
				Map<String, List<T>> tProductNameMap = tGatewayMap.get(tProduct.getGatewayId());
				if (tProductNameMap == null) {
					tProductNameMap = new HashMap<>();
					tGatewayMap.put(tProduct.getGatewayId() , tProductNameMap);
				}
				List<T> tServiceList = tProductNameMap.get(tProduct.getName());
				if (tServiceList == null) {
					tServiceList = new ArrayList<>();
					tProductNameMap.put(tProduct.getName(), tServiceList);
				}
				tServiceList.add(tObject);
			}
		}
		
		return tTenantMap;
	}
	
	/**
	 * 依據name升序排序  產品陣列
	 *
	 * @param pArrayNode 產品陣列
	 * @return 經排序後產品陣列
	 */
	public ArrayNode sortProductArray(ArrayNode pArrayNode) {
		List<JsonNode> prdList = new ArrayList<JsonNode>();
		for (JsonNode node : pArrayNode) {
			prdList.add(node);
		}
		
		Collections.sort(prdList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				String name1 = ((ObjectNode) o1).get("name").asText();
				String name2 = ((ObjectNode) o2).get("name").asText();
				return name1.compareTo(name2);
			}
		});
		
		ArrayNode sortedJsonArray = mapper.createArrayNode();
		for (JsonNode jsonNode : prdList) {
			sortedJsonArray.add(jsonNode);
		}
		return sortedJsonArray;
	}
	
}
