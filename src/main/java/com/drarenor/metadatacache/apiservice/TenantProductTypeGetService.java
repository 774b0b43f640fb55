/*
 * Lists a tenant's products of a requested product type, grouped by gateway. The type must equal a
 * ProdTypeEnum name, or ProdTypeNotFoundException is thrown. The tenant's first EAI mapping gives
 * an eai uid, and all products under it are fetched. For an ERP request, the code keeps those
 * belonging to the tenant whose names are in MdcApplicationParameter._ERP_LIST.
 * transformListToGroupMap nests the kept products by tenant, gateway and name, and each gateway
 * entry gets its product array ordered by sortProductArray. The data node always holds tenant_id
 * and a gateway array, which stays empty when nothing matches.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.dao.EaiTenantMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.enums.ProdTypeEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.exception.ProdTypeNotFoundException;
import com.drarenor.metadatacache.model.EaiTenantMapping;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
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
 * 依據租戶與產品類別查詢方法群組
 */
@Service
public class TenantProductTypeGetService extends AbstractApiService {
    @Autowired
    private ProductDao productDao;
    @Autowired
    private EaiTenantMappingDao eaiTenantMappingDao;

	public TenantProductTypeGetService() {
		this.jsonSchemaFileName = "tenant_prd_type_get_schema.json";
	}
	
	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {
		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		String tTenantId = tRequestJsonNode.get("tenant_id").asText();
		String tProdType = tRequestJsonNode.get("prod_type").asText();
		
		return processTypeProductGet(tTenantId, tProdType);
	}
	
	private Map<String, Object> processTypeProductGet(String pTenantId, String pProdType) throws Exception {
		ObjectNode tDataNode = mapper.createObjectNode();
		tDataNode.put("tenant_id", pTenantId);

		ArrayNode tGatewayArrayNode = mapper.createArrayNode();
		tDataNode.set("gateway", tGatewayArrayNode);
		
		boolean exist = false;
		// The match is exact and case-sensitive against each enum constant's toString. An unknown
		// type throws before any DAO is queried.
		for (ProdTypeEnum prodTypeEnum : ProdTypeEnum.values()) {
			if (pProdType.equals(prodTypeEnum.toString()))
				exist = true;
		}
		if (!exist)
			throw new ProdTypeNotFoundException(this.getClass());
		
		Map<String, String> tEaiTenantMappingCondition = new HashMap<>();
		tEaiTenantMappingCondition.put("tenant", pTenantId);
		List<EaiTenantMapping> tEaiTenantMappings = this.eaiTenantMappingDao.fetch(tEaiTenantMappingCondition); //查詢記錄
		
		// Only the first EAI mapping of the tenant is used, and its EaUid selects the candidate
		// products. With no mapping, the gateway array stays empty.
		if (!tEaiTenantMappings.isEmpty()) {
			Map<String, String> pProductCondition = new HashMap<>();  
			pProductCondition.put("eai_uid", tEaiTenantMappings.get(0).getEaUid());  
			List<Product> tEaiAllProductList = this.productDao.fetch(pProductCondition);
			// 根據productName來對所以PRodut物件分組
			Map<String, List<Product>> tProductMapGroupByProdName = new HashMap<>();
			for (Product tProduct : tEaiAllProductList) {
				List<Product> tProducts = tProductMapGroupByProdName.get(tProduct.getName());
				// CollectionUtils.isEmpty also covers a null lookup, so the first product of each
				// name creates and registers its list before the add below.
				if(CollectionUtils.isEmpty(tProducts)) {
					tProducts=new ArrayList<Product>();
					tProductMapGroupByProdName.put(tProduct.getName(), tProducts);
				}
				tProducts.add(tProduct);
			}
			//分組的Product Filter 出需要的物件
			List<Product> tReturnProductList = new ArrayList<Product>();
			for (String tProductName : tProductMapGroupByProdName.keySet()) {
				for (Product tProduct : tProductMapGroupByProdName.get(tProductName)) {
					//當輸入類型為ERP  
					if (tProduct.getTenantId() != null && tProduct.getTenantId().equals(pTenantId)) {
						if(pProdType.equals(ProdTypeEnum.ERP.toString()) && MdcApplicationParameter._ERP_LIST.contains(tProduct.getName())) {
							tReturnProductList.add(tProduct);
						}
					}
				}
			}
			//將所有Product彙整成response 格式 
			if (!tReturnProductList.isEmpty()) {
				//依據tenantId , gatewayId , productName 彙整成ArrayList
				Map<String, Map<String, Map<String, List<Product>>>> tProductsMap = this.transformListToGroupMap(tReturnProductList, pTenantId);
				// Every entry is filed under pTenantId, so with a non-empty list this key is
				// present. The gateway and product-name orders follow HashMap iteration.
				for (String tGatewayId : tProductsMap.get(pTenantId).keySet()) {
					ObjectNode tGatewayItemNode = mapper.createObjectNode();
					tGatewayItemNode.put("gateway_id", tGatewayId);
					tGatewayArrayNode.add(tGatewayItemNode);

					ArrayNode tProductArrayNode = mapper.createArrayNode();
					for (String tProductName : tProductsMap.get(pTenantId).get(tGatewayId).keySet()) {
						//依據productName 寫入product
						for (Product tProduct : tProductsMap.get(pTenantId).get(tGatewayId).get(tProductName)) {
							ObjectNode tProductItemNode = mapper.createObjectNode();
							
							tProductItemNode.put("name", tProduct.getName());
							tProductItemNode.put("version", tProduct.getVersion());
							tProductItemNode.put("ip", tProduct.getIp());
							tProductItemNode.put("id", tProduct.getApid());
							tProductItemNode.put("uid", tProduct.getUid());
							
							// Every product reaching this point passed the _ERP_LIST check, so
							// each item here gets type ERP, which sortProductArray reads.
							if (MdcApplicationParameter._ERP_LIST.contains(tProduct.getName()))
								tProductItemNode.put("type", "ERP");

							tProductArrayNode.add(tProductItemNode);
						}
					}
					tGatewayItemNode.set("product", sortProductArray(tProductArrayNode));
				}
			}
		}
		/**
		 * Response Data
		 */
		StateCode tStateCode = this.getStateCode(ValidateStateEnum.SUCCESS.getCode());
		String tDescription = this.getDescriptionByLocale(tStateCode, locale);
		ObjectNode tResponseJsonNode = this.createResponseJsonNode(tStateCode.getCode(), tDescription, tDataNode);
		return converJsonNodeToMap(tResponseJsonNode);
	}
	
	/**
	 * 將product/service list 進行Mapping
	 * 第一層key = tenant id
	 * 第二層key = gateway id
	 * 第三層key = product name
	 * value 為對應的product/service 集合
	 *
	 * @return <key=tenantId , value= Map<gatewayId, Map<prodName, List<product/service>>>>
	 */
	private <T> Map<String, Map<String, Map<String, List<T>>>> transformListToGroupMap(List<T> pList, String pTenant) {
		// Nests objects as tenant, then gateway id, then product name, and keys the top level by
		// pTenant rather than by each product's own tenant. A Service is filed under its product's
		// gateway and name. Objects that are neither a Product nor a Service, and Services without
		// a product, are skipped.
		Map<String, Map<String, Map<String, List<T>>>> tTenantMap = new HashMap<>();
		
		for (T tObject : pList) {
			Product tProduct = null;
			
			if (tObject instanceof Product)
				tProduct = (Product) tObject;
			else if (tObject instanceof com.drarenor.metadatacache.model.Service)
				tProduct = ((com.drarenor.metadatacache.model.Service) tObject).getProduct();

			if (tProduct != null) {
				Map<String, Map<String, List<T>>> tGatewayMap = tTenantMap.get(pTenant);
				if (tGatewayMap == null) {
					tGatewayMap = new HashMap<>();
					tTenantMap.put(pTenant, tGatewayMap);
				}
				
				Map<String, List<T>> tProductNameMap = tGatewayMap.get(tProduct.getGatewayId());
				if (tProductNameMap == null) {
					tProductNameMap = new HashMap<>();
					tGatewayMap.put(tProduct.getGatewayId(), tProductNameMap);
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
	 * 將ArrayNode內容進行分類與排列, ERP 第一區塊 , 其他依照名稱的字母排在第二區塊ERPII
	 */
	public ArrayNode sortProductArray(ArrayNode pArrayNode) {
		
	  // Splits items by their type field into ERP first and all others second. Each part is sorted
	  // by name with String.compareTo, which is case-sensitive, so names b, A, a come out as A, a,
	  // b.
	  List<JsonNode> erpList = new ArrayList<JsonNode>();
	  List<JsonNode> erpIIList =new ArrayList<JsonNode>();
	  for(JsonNode node: pArrayNode) {
		  if(node.get("type").asText().equals("ERP")) {
			  erpList.add(node);
		  }else {
			  erpIIList.add(node);
		  }
	  }
	
	  // The comparators are raw and cast to ObjectNode, so every element of the input array must
	  // be an object node carrying a name.
	  Collections.sort(erpList, new Comparator() {
          @Override 
          public int compare(Object o1, Object o2) {
              String name1= ((ObjectNode)o1).get("name").asText(); 
              String name2 = ((ObjectNode)o2).get("name").asText();
              return name1.compareTo(name2); 
          } 
          });
	  Collections.sort(erpIIList,  new Comparator() {
          @Override 
          public int compare(Object o1, Object o2) {
              String name1 = ((ObjectNode)o1).get("name").asText(); 
              String name2 = ((ObjectNode)o2).get("name").asText();
              return name1.compareTo(name2); 
          } 
          });	
	  // A new array is returned holding the same node instances, ERP items followed by the rest;
	  // the input array is left in its original order.
	  ArrayNode sortedJsonArray = mapper.createArrayNode();
	  for (JsonNode jsonNode : erpList) {
	      sortedJsonArray.add(jsonNode);
	  }
	  for (JsonNode jsonNode : erpIIList) {
	      sortedJsonArray.add(jsonNode);
	  }
		return sortedJsonArray;
	}
}
