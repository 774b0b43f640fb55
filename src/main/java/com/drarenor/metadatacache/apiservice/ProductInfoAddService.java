/*
 * Registers the products and services a caller reports, then updates the cached product-service
 * lists. processData reads the optional eai_uid and gateway_id, rejects an empty product array and
 * passes the array to addProductAndService. For each product, that method takes a cache lock,
 * finds or creates the Product row, saves services not yet stored for it and patches the matching
 * cache entry. When the request has an eai_uid the products are standard APIs and a per-tenant map
 * is patched; without one they are agile and a per-service map is patched.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.drarenor.metadatacache.annotate.AppTokenVerify;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.dao.ServiceDao;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.AddProdNotExistException;
import com.drarenor.metadatacache.exception.AddProdNotFoundException;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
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
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AppTokenVerify
public class ProductInfoAddService extends AbstractApiService {

	@Autowired
	private ProductDao productDao;
	@Autowired
	private ServiceDao serviceDao;

	public ProductInfoAddService() {
		this.jsonSchemaFileName = "tenant_prd_info_add_schema.json";
	}

	@Override
	protected Map<String, Object> processData(ValidatorResult validatorResult) throws BaseException, Exception {

		JsonNode tRequestJsonNode = validatorResult.getJsonContent();
		String eaiUId = null;
		String tGatewayId = null;

		// eai_uid is taken whenever the key exists, even if its value is empty; gateway_id, by
		// contrast, stays null when missing or empty.
		if (tRequestJsonNode.has("eai_uid")) {
			eaiUId = tRequestJsonNode.get("eai_uid").asText();
		}

		if(tRequestJsonNode.get("gateway_id") != null &&  tRequestJsonNode.get("gateway_id").asText().length() != 0)
			tGatewayId = tRequestJsonNode.get("gateway_id").asText();

		ArrayNode tProductAryNode = (ArrayNode) tRequestJsonNode.get("product");

		// An empty product list is rejected before any lock or database work.
		if (tProductAryNode.size() == 0)
			throw new AddProdNotExistException(this.getClass());

		addProductAndService(tProductAryNode, eaiUId, tGatewayId);

		// The reply uses the validator's state code rather than a fixed success code.
		return returnByCode(validatorResult.getState().getCode());
	}

	private void addProductAndService(ArrayNode tProductAryNode, String eaiUId, String tGatewayId) throws BaseException, InterruptedException {

		// Products are handled one at a time, each under its own lock. An exception on one product
		// stops the loop, and products already processed stay saved.
		for (JsonNode tProductNode : tProductAryNode) {
			List<com.drarenor.metadatacache.model.Service> addServiceList = new ArrayList<com.drarenor.metadatacache.model.Service>();

			String name = tProductNode.get("name").asText();
			String uid = tProductNode.get("uid").asText();

			// Example: name P1, uid U1 and no eai_uid give the key P1:U1:null, and the lock is
			// taken on P1:U1:nullcache.
			String pKey = name + ":" + uid + ":" + eaiUId;
			try {
				// 取得lock
				if (!cacheService.lock(pKey + "cache")) {
					// 未取得lock則報錯，而非略過其餘產品並回報成功
					throw new IllegalStateException("未取得鎖: " + pKey);
				}

				Map<String, String> tProductCondition = new HashMap<String, String>();
				tProductCondition.put("eai_uid", eaiUId);
				tProductCondition.put("uid", uid);
				tProductCondition.put("name", name);

				List<Product> productList = this.productDao.fetch(tProductCondition);

				// Zero stored matches on eai_uid, uid and name means create, and one means reuse
				// as stored, without updating its version, ip or other fields from the request.
				if (productList.size() > 1)
					throw new AddProdNotFoundException("UID(" + uid + "),name(" + name + ")", this.getClass());

				Product product;
				if (CollectionUtils.isEmpty(productList)) {
					product = new Product();
					product.setName(name);
					product.setUid(uid);
					product.setEaiUid(eaiUId);
					product.setVersion(tProductNode.get("version").asText());
					product.setIp(tProductNode.get("ip").asText());
					product.setApid(tProductNode.get("id").asText());
					product.setGatewayId(tGatewayId);

					// setting_eoc_flag and appid are copied only when not empty or blank; url is
					// copied whenever the key exists.
					if(!StringUtil.isEmptyOrSpace(tProductNode.get("setting_eoc_flag")))
						product.setSettingEocFlag(tProductNode.get("setting_eoc_flag").asInt());

					if(!StringUtil.isEmptyOrSpace(tProductNode.get("appid")))
						product.setAppId(tProductNode.get("appid").asText());

					if(tProductNode.get("url") != null)
						product.setUrl(tProductNode.get("url").asText());

					product.setBuildTime(Calendar.getInstance());
					product.setLastUpdateTime(Calendar.getInstance());

					// The product type follows the request-level eai_uid: absent means agile,
					// present means standard.
					if(eaiUId == null)
						product.setProductType(ApiTypeEnum.agile.toString());
					else
						product.setProductType(ApiTypeEnum.standard.toString());

					// The saved instance is kept because its id is needed to load the product's
					// current services.
					product = this.productDao.save(product);
				}
				else
					product = productList.get(0);

				List<com.drarenor.metadatacache.model.Service> tCurrentServiceList = this.serviceDao.getByPrdId(product.getId());
				ArrayNode tSrvInfoAryNode = (ArrayNode) tProductNode.get("services");

				for (JsonNode tSrvNode : tSrvInfoAryNode) {

					String serviceName = tSrvNode.get("name").asText();
					String version = null;
					if (tSrvNode.has("version"))
						version = tSrvNode.get("version").asText();

					// A service is new only if no stored service of this product has the same
					// name; version is not compared. Names repeated within one request are each
					// added, because only stored services are checked.
					boolean isExist = false;
					for (com.drarenor.metadatacache.model.Service service : tCurrentServiceList) {
						if (serviceName.equals(service.getName())) {
							isExist = true;
							break;
						}
					}

					if (!isExist) {

						com.drarenor.metadatacache.model.Service tService = new com.drarenor.metadatacache.model.Service();
						tService.setBuildTime(Calendar.getInstance());
						tService.setProduct(product);
						tService.setName(serviceName); 
						tService.setVersion(version);

						addServiceList.add(tService);
					}
				}

				// The cache is touched only when at least one service was saved.
				if (addServiceList.size() > 0) {

					serviceDao.saveServices(addServiceList);
					//  update cache
					
					if(eaiUId != null) {// 標準 API
						
						// The standard-API cache key is the tenant_product_mapping_list code
						// joined with the product's tenant id.
						String prKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + product.getTenantId();
						
						Map<String, List<String>> tProductServiceMapFromCache = (Map<String, List<String>>) cacheService.get(prKey);
						
						addServiceFromProductInCache(tProductServiceMapFromCache, addServiceList, product, prKey);
					}else {// 敏捷 API
						
						for (com.drarenor.metadatacache.model.Service service : addServiceList) {
							// Agile entries are keyed per service name; for example, service s1
							// gives the code followed by :agile:s1.
							String prKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + "agile" + ":" + service.getName();
							
							Map<String, String> tProductMap = (Map<String, String>)cacheService.get(prKey);
							
							addProductInCache(tProductMap, product, (null == service.getVersion() ? "" : service.getVersion()) , prKey);
						}
					}
				}
			
			} finally {
				// This runs on every exit from the try, including the throw for a failed lock
				// attempt.
				cacheService.unLock(pKey + "cache");
			}
		}
	}

	private Map<String, Object> returnByCode(String code) {
		StateCode tStateCode = getStateCode(code);
		String tDescription = getDescriptionByLocale(tStateCode, locale);
		ObjectNode tResponseJsonNode = createResponseJsonNode(tStateCode.getCode(), tDescription, null);

		return converJsonNodeToMap(tResponseJsonNode);
	}
	
	private void addServiceFromProductInCache(Map<String, List<String>> tProductServiceMapFromCache, List<com.drarenor.metadatacache.model.Service> services, Product pProduct, String tKey) {
		
		//	若快取中已有該產品的服務清單，將新增的服務("名稱/版本")加入並更新快取
		String tProductKey = pProduct.getName() + ":" + pProduct.getUid() + ":" + pProduct.getEaiUid();
		// Only an already cached list is extended; if the tenant map is absent or lacks this
		// product's name:uid:eaiUid entry, nothing is written. Each new service is added as
		// name/version with a null version written as empty, so s1 with no version becomes s1/.
		if(tProductServiceMapFromCache != null && tProductServiceMapFromCache.get(tProductKey) != null) {
			
			log.info("[Thread.id " + Thread.currentThread().getId() + "]更新快取(產品中的服務)：tenant = " + pProduct.getTenantId()+ ", product = "
					+ tProductKey + ", service = " + services);
			tProductServiceMapFromCache.get(tProductKey).addAll(services.stream().map(x -> {return x.getName() + "/" + ( null == x.getVersion()?"":x.getVersion()) ;}).collect(Collectors.toList()));
			cacheService.setSync(tKey, tProductServiceMapFromCache);
		}
	}
	
	
	private void addProductInCache(Map<String, String> tProductMap, Product pProduct, String serviceVersion, String tKey) {
		
		String tProductKey = pProduct.getName() + ":" + pProduct.getUid();
		
		// Only an existing cached map is updated. Its entry under name:uid holds slash-joined
		// product fields, then ':::' and the service version, and string concatenation writes a
		// null field as "null". The expiry is _TIME_OUT plus a random int from 0 up to below
		// _TIME_RANDOM.
		if(null != tProductMap) {
			
			log.info("[Thread.id " + Thread.currentThread().getId() + "]更新快取(產品中的服務)：pProduct = " + pProduct.getTenantId() + ", product = "
					+ tProductKey + ", service = " + tKey);
			String tProductFullInfo = pProduct.getName() + "/" + pProduct.getUid() + "/" + pProduct.getEaiUid() + "/" + pProduct.getVersion() + "/" + pProduct.getIp()
										+ "/" + pProduct.getApid() + "/" + pProduct.getGatewayId() + ":::" + serviceVersion;
			
			tProductMap.put(tProductKey, tProductFullInfo);
			
			cacheService.setSyncTimeOut(tKey, tProductMap, MdcApplicationParameter._TIME_OUT + (int) (Math.random() * MdcApplicationParameter._TIME_RANDOM));
		}
	}
}
