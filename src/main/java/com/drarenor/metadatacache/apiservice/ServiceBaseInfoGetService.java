/*
 * Answers a request for an API's base information for one tenant: the API's parent and idempotency
 * flag, the product that owns it, the tenant's organization data and, on request, the data scope
 * that can be dispatched. execute validates the message and hands it to processData. It turns a
 * BaseException or any other exception into an error map holding an error code, a localized
 * message and the call chain, while an HTTP failure is rethrown with its entity text. processData
 * chains getApiInfo, getProductInfo and the lookups that depend on tenant version, and uses the
 * parent API name, when there is one, in place of the requested name for the product and dispatch
 * lookups. API relations are kept in an L2 local cache keyed by API name and tenant, and products
 * are sought in the standard cache, then the agile cache, then the database.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceChainContext;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.http.client.exception.DWHttpFailedException;
import com.drarenor.metadatacache.apiservice.request.SeviceBaseInfoGetRequest;
import com.drarenor.metadatacache.apiservice.response.SeviceBaseInfoGetResponse;
import com.drarenor.metadatacache.bo.ApiRelationCacheVal;
import com.drarenor.metadatacache.bo.KgServiceProductConfigDto;
import com.drarenor.metadatacache.enums.ApiTypeEnum;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.enums.ErrorCodeEnum;
import com.drarenor.metadatacache.enums.ValidateStateEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.exception.MultipleProdException;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.services.DispatchService;
import com.drarenor.metadatacache.services.LocalCacheService;
import com.drarenor.metadatacache.services.MdcKgService;
import com.drarenor.metadatacache.services.MdcProductService;
import com.drarenor.metadatacache.util.IamVerifyServiceUtil;
import com.drarenor.metadatacache.util.JsonUtil;
import com.drarenor.metadatacache.util.StringUtil;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceBaseInfoGetService extends ApiBaseInfoGetService {

    @Autowired
    private MdcProductService productService;

    @Autowired
    private TenantProductOperationListGetService tenantProductOperationListGetService;

    @Autowired
    private DispatchService dispatchService;
    
    @Autowired
    private LocalCacheService localCacheService;

    @Autowired
    private MdcKgService kgService;

    /**
     * Sets the inherited jsonSchemaFileName to this API's request schema.
     */
    public ServiceBaseInfoGetService(){
        super();
        this.jsonSchemaFileName = "service_base_info_get.json";
    }

    // One request at a time, as in AbstractApiService: locale is a field of this shared instance.
    @Override
    public synchronized Map<String, Object> execute(String pRequestMsg) throws Exception {
        // Holds the localized state description and, for a BaseException with a non-blank message,
        // that message appended after a full-width colon.
        StringBuilder tDescription = new StringBuilder();

        // Without a locale header the default (zh_CN) description is used.
        this.locale = StringUtils.EMPTY;
        if(DWServiceContext.getContext().getRequestHeader().get("locale") != null) {
            //当前调用者语言
            this.locale = DWServiceContext.getContext().getRequestHeader().get("locale").toString();
        }

        StateCode tStateCode;
        try {
            //验证请求内容格式
            ValidatorResult tValidatorResult = this.validate(pRequestMsg);

            //执行业务内容
            return this.processData(tValidatorResult);
        } catch (DWHttpFailedException e){//非法请求
            // The entity text of the failed HTTP call becomes the message of a plain Exception, so
            // this path propagates to the caller instead of producing an error map.
            String exceptionEntity = e.getEntity(String.class);
            log.error("exceptionEntity = " + exceptionEntity + ";requestMsg = " + pRequestMsg, e);
            throw new Exception(exceptionEntity);
        } catch (BaseException e) {
            log.error(e.getMessage() + ";requestMsg = " + pRequestMsg, e);
            // The state code comes from the exception's own state enum, so each BaseException
            // subtype can carry its own localized description.
            tStateCode = this.getStateCode(e.getStateEnum().getCode());
            tDescription.append(this.getDescriptionByLocale(tStateCode, this.locale));
            if (!StringUtil.isEmptyOrSpace(e.getMessage())) {
                tDescription.append("：").append(e.getMessage());
            }
        }
        catch (Exception e) {
            log.error(e.getMessage() + ";requestMsg = " + pRequestMsg, e);
            //未預期的錯誤
            tStateCode = this.getStateCode(ValidateStateEnum.UNEXPECTED_ERROR.getCode());
            tDescription.append(this.getDescriptionByLocale(tStateCode, this.locale));
        }
        // Reached only through the BaseException and Exception handlers, because a successful try
        // block has already returned.
        return convertErrorResult(tStateCode.getCode(), tDescription.toString());
    }

    /**
     * api运行过程中发生的业务上规范类的错误或异常的处理
     * @param stateCode 状态码
     * @param description 错误信息描述
     * @return 处理后的结果(实际为哪些错误信息的map)
     */
    private Map<String,Object> convertErrorResult(String stateCode,String description){
        Map<String, Object> response = new HashMap<>();
        // Maps the internal state code to a public error code. A code with no entry falls back to
        // UNEXPECTED_ERROR, so errorCode is never null below.
        ErrorCodeEnum errorCode = ErrorCodeEnum.ERRORCODEENUM_CODE_MAP.get(stateCode);

        //无法对应状态码则直接放置未对应错误类型状态码
        if (null == errorCode) {
            errorCode = ErrorCodeEnum.UNEXPECTED_ERROR;
        }
        //错误代码
        response.put("errorCode",errorCode.getErrorCode());
        //错误信息
        response.put("errorMessage",description);

        //调用链,当前自己api的调用链去除服务者的部分，只看当前api运行内调用链情况
        String chainInfo =DWServiceChainContext.getContext().getTraceElement().getTraceInfo(true);

        //去掉调用链前面的“trace info: me: ”部分
        chainInfo= StringUtils.substringAfter(chainInfo,"trace info: me: ");
        // StringUtils.substringAfter returns an empty string when the prefix is missing, so
        // chainInfo is never null here.
        Map chainInfoNode = new HashMap();
        chainInfoNode.put("chainInfo",chainInfo);
        response.put("errorInstructors",chainInfoNode);

        //返回的内容包涵调用链
        return response;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws Exception {
        // Starts from the success description; failures never reach the response built here, since
        // they are turned into error maps in execute.
        String tDescription = this.getDescriptionByLocale(SUCCESS_STATE, locale);
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();

        log.info("[Thread.id "+Thread.currentThread().getId()+"]接口: "+ getClass()+", 原始訊息: "+tRequestJsonNode);
        SeviceBaseInfoGetRequest request = JsonUtil.toJavaObj(tRequestJsonNode, SeviceBaseInfoGetRequest.class);

        SeviceBaseInfoGetResponse response = new SeviceBaseInfoGetResponse();

        // 获取Api相关信息
        String apiName = request.getApiName();
        String tenantId = request.getTenantId();
        // Resolves the parent API and, when needIdempotency is set, the idempotency flag, reading
        // the L2 relation cache first.
        SeviceBaseInfoGetResponse.Api apiInfo = getApiInfo(apiName, tenantId, request.isNeedIdempotency());
        response.setApi(apiInfo);

        // Example: a request for API "A" whose parent is "P" looks up its product and dispatch
        // rules under "P", while the response's api name stays "A".
        String realApiName = StringUtils.isNotBlank(apiInfo.getParentApi())?apiInfo.getParentApi():apiName;
        // 查询API所属的产品名称和产品类型
        SeviceBaseInfoGetResponse.Product product = getProductInfo(request, realApiName);
        response.setProd(product);

        // A missing or agile product skips the tenant-version lookup and dispatch entirely. When
        // no product was found, the name placed in the empty structure is the serviceProd sent in
        // the request, which may itself be blank.
        if(null == product || ApiTypeEnum.agile.toString().equals(product.getProductType())) {
            //即取不到产品信息或结果为敏捷服务，则返回为一空版组织架构
            String prodName = null == product ? request.getServiceProd() : product.getName();
            Map<String, Object> eoc = createAgileEmptyEocRs(prodName, tenantId);
            response.setEoc(eoc);
            return this.createResponseMap(SUCCESS_STATE.getCode(), tDescription, response.toMap());
        }

        // 调用TenantProductOperationListGet业务逻辑获取
        String version = IamVerifyServiceUtil.getCurrentTenantVersion(tenantId);
        // Only "v2", in any letter case, selects the V2 operation and dispatch calls. Any other
        // value, null included, takes the older path, and both checks below use the same value.
        response.setTenantVersion(version);
        Map<String, Object> eoc;
        if("v2".equalsIgnoreCase(version)) {
            eoc = tenantProductOperationListGetService.tenantProdOperationListGetV2(tenantId, product.getName(), product.getUid(), null);
        } else {
            eoc = tenantProductOperationListGetService.processTenantProdOperationListGet(tenantId, product.getName(), product.getUid(), null);
        }
        // The "execution" entry of the operation-list result is dropped before the map goes into
        // the response.
        eoc.remove("execution");
        response.setEoc(eoc);

        // Dispatch data is added only when the request asks for it and the product is dispatchable
        // for the real API name. Otherwise the response ends with api, prod, tenantVersion and
        // eoc.
        if(!request.isNeedDispatch()) {
            return this.createResponseMap(SUCCESS_STATE.getCode(), tDescription, response.toMap());
        }

        // 非标产品不考虑可分配的数据
        if(!dispatchService.isCanDispatch(product.getName(), realApiName)) {
            return this.createResponseMap(SUCCESS_STATE.getCode(), tDescription, response.toMap());
        }

        // 调用TenantProductDispatchGet方法查询可授权的数据范围
        List<Map<String, Object>> dispatchList;
        // Same version switch as for the operation list, so eoc and dispatch always come from the
        // same generation of services.
        if("v2".equalsIgnoreCase(version)) {
            dispatchList = dispatchService.getDispatchV2(tenantId, product.getName());
        } else {
            dispatchList = dispatchService.getDispatch(tenantId, product.getName());
        }
        response.setDispatch(dispatchList);

        return this.createResponseMap(SUCCESS_STATE.getCode(), tDescription, response.toMap());
    }

    /**
     * Returns null when neither the caches nor the database yield a product. One candidate is used
     * as it is, and several are narrowed by matchProductByConfig, which throws
     * MultipleProdException when it cannot choose. Database results are not passed through the
     * request filter used on cached lists.
     */
    private SeviceBaseInfoGetResponse.Product getProductInfo(SeviceBaseInfoGetRequest request, String realApiName) throws BaseException{
        // 先从缓存获取产品信息，缓存取不到再查库
        List<Product> products = this.getProductFromCache(request, realApiName);

        // 缓存没有则直接到db中查询
        if(CollectionUtils.isEmpty(products)) {
            // 如果产品列表为空，则直接到库里查询
            products = productService.getProductFromDb(request.getTenantId(), realApiName,
                    request.getServiceProd(), request.getServiceProdUid());
        }

        if(CollectionUtils.isEmpty(products)) {
            return null;
        }

        Product matchedProd = null;
        if(products.size() == 1) {
            matchedProd = products.get(0);
        } else {
            // 存在多个，需要配置位判断那个是可用的
            matchedProd = this.matchProductByConfig(request.getTenantId(), realApiName, products);
        }

        // matchedProd is non-null here, because matchProductByConfig throws rather than return
        // null.
        return new SeviceBaseInfoGetResponse.Product(matchedProd.getName(), matchedProd.getUid(), matchedProd.getProductType());
    }

    /**
     * Same selection as getProductInfo, but reads the database directly without consulting the
     * standard or agile caches.
     */
    private SeviceBaseInfoGetResponse.Product getProductInfoV2(SeviceBaseInfoGetRequest request, String realApiName) throws BaseException {
        // 不走缓存，直接到库里查询
        List<Product> products = productService.getProductFromDbNoCache(request.getTenantId(), realApiName,
                request.getServiceProd(), request.getServiceProdUid());

        if(CollectionUtils.isEmpty(products)) {
            return null;
        }

        Product matchedProd = null;
        if(products.size() == 1) {
            matchedProd = products.get(0);
        } else {
            // 存在多个，需要配置位判断那个是可用的
            matchedProd = this.matchProductByConfig(request.getTenantId(), realApiName, products);
        }

        return new SeviceBaseInfoGetResponse.Product(matchedProd.getName(), matchedProd.getUid(), matchedProd.getProductType());
    }

    /**
     * 当API存在多个产品时，根据配置进行匹配
     * @param tenantId 租户
     * @param realApi api名称
     * @param products 存在服务配置的产品清单
     * @return 匹配后的产品
     * @throws BaseException 租户配置、系统服务配置都未找到，或其配置的产品不在清单中时异常
     */
    private Product matchProductByConfig(String tenantId, String realApi, List<Product> products) throws BaseException {
        // 查询租户配置、系统服务配置
        KgServiceProductConfigDto configDto = kgService.getServiceProductConfig(tenantId, realApi);

        // 如果租户配置、系统服务配置都未找到，则抛出异常
        if(null == configDto || (null == configDto.getTenantServiceConfig()
                && CollectionUtils.isEmpty(configDto.getSystemServiceConfig()))) {
            // With several candidates and no tenant or system configuration to choose by, the
            // request fails instead of picking one at random.
            throw new MultipleProdException(this.getClass());
        }

        // The tenant's configured product wins. Otherwise, the first one in the order of products
        // whose name is in the system list wins. The list's own order plays no part.
        Product matchedProd = null;
        // 获取租户服务配置的产品
        if(configDto.getTenantServiceConfig() != null ) {
            // Matches by exact product name; StringUtils.equals treats two nulls as equal and null
            // against a name as unequal.
            matchedProd = products.stream().filter(prod ->
                    StringUtils.equals(prod.getName(), configDto.getTenantServiceConfig().getProductName())).findFirst().orElse(null);
        }

        // 租户配置未匹配时，获取系统服务配置中的产品
        if(null == matchedProd && CollectionUtils.isNotEmpty(configDto.getSystemServiceConfig())) {
            matchedProd = products.stream().filter(prod ->
                    configDto.getSystemServiceConfig().contains(prod.getName())).findFirst().orElse(null);
        }
        // 配置的产品都不在候选产品中
        if(null == matchedProd) {
            throw new MultipleProdException(this.getClass());
        }
        return matchedProd;
    }

    /**
     * On a cache hit, the cached parent is used. The method returns at once when idempotency is
     * not needed or is already cached; otherwise it works out idempotency and rewrites the entry.
     * Example: an entry cached by a call without idempotency holds null for it, so a later call
     * with needIdempotency=true computes the flag and overwrites that entry. On a miss, the parent
     * comes from getParentName and the new entry is saved.
     */
    private SeviceBaseInfoGetResponse.Api getApiInfo(String apiName, String tenantId, boolean needIdempotency) {
        ApiRelationCacheVal relationCacheVal = (ApiRelationCacheVal)localCacheService.getFromL2Cache(CacheMapTypeEnum.api_relation_idempotency_cachemap, apiName, tenantId);

        SeviceBaseInfoGetResponse.Api api = new SeviceBaseInfoGetResponse.Api();
        api.setName(apiName);
        if(relationCacheVal != null) {
            api.setParentApi(relationCacheVal.getParent());
            if(!needIdempotency) {// 不需要返回幂等信息
                return api;
            }

            if(relationCacheVal.getIdempotency() != null) {
                api.setIdempotency(relationCacheVal.getIdempotency());
                return api;
            }
        } else {
            String parentName = this.getParentName(apiName, tenantId);
            api.setParentApi(parentName);
        }

        if(needIdempotency) {
            api.setIdempotency(this.getIdempotency(apiName, tenantId, api.getParentApi()));
        }

        // Saves parent and idempotency together, so later calls for the same API and tenant can
        // skip getParentName and, once the flag is stored, getIdempotency.
        this.saveApiRelationCache(apiName, tenantId, new ApiRelationCacheVal(api.getParentApi(),api.getIdempotency()));
        return api;
    }

    /**
     * Unlike getApiInfo, neither reads nor writes the L2 relation cache, so each call resolves the
     * parent again.
     */
    private SeviceBaseInfoGetResponse.Api getApiInfoV2(String apiName, String tenantId, boolean needIdempotency) {
        SeviceBaseInfoGetResponse.Api api = new SeviceBaseInfoGetResponse.Api();
        api.setName(apiName);

        String parentName = this.getParentName(apiName, tenantId);
        api.setParentApi(parentName);

        if(needIdempotency) {
            api.setIdempotency(this.getIdempotency(apiName, tenantId, api.getParentApi()));
        }
        return api;
    }

    /**
     * 获取api是否幂等
     * @param apiName 原始请求api
     * @param tenantId 租户id
     * @param parentApi 原始api名称对应的是否存在父系api，如不存在则到这里为还null
     * @return true为幂等,false为非幂等
     */
    private boolean getIdempotency(String apiName, String tenantId, String parentApi) {
        // Idempotency belongs to the parent when there is one: for "A" with parent "P", the base
        // info of "P" decides the result.
        String realApiName = null == parentApi ? apiName : parentApi;
        ApiVersion version = this.getBaseInfo(realApiName, tenantId);
        // An API with no base info counts as non-idempotent.
        return null == version ? false : version.isIdempotency();
    }

    private void saveApiRelationCache(String apiName, String tenantId, ApiRelationCacheVal val) {
        localCacheService.putToL2Cache(CacheMapTypeEnum.api_relation_idempotency_cachemap, apiName, tenantId, val);
    }

    /**
     * The request filter is applied to each cached list. If it removes every standard product, the
     * agile cache is tried next, and the result may still be empty, which sends the caller to the
     * database.
     */
    private List<Product> getProductFromCache(SeviceBaseInfoGetRequest request, String realApiName) {
        String tenantId = request.getTenantId();
        // 先到标准产品列表获取
        String tStandardKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode()+":"+tenantId;
        // The key is the tenant_product_mapping_list code, a colon and the tenant id. The map read
        // here is handed to productService as it is, null included.
        Map<String, List<String>> standardCache = (Map<String, List<String>>)cacheService.get(tStandardKey);
        List<Product> products = productService.getStandardProductCache(tenantId, standardCache, realApiName);
        Predicate<Product> filter = getProductFilter(request);
        if(CollectionUtils.isNotEmpty(products)) {
            log.info("命中快取: "+ tStandardKey);
            // Example: with serviceProd "X" and a blank serviceProdUid, only products named "X"
            // remain, whatever their uid.
            products = products.stream().filter(filter).collect(Collectors.toList());
        }

        // 标准产品列表缓存没有再查询是否是敏捷产品
        if(CollectionUtils.isEmpty(products)) {
            products = productService.getAgileProductCache(tenantId, realApiName);
            if(CollectionUtils.isNotEmpty(products)) {
                products = products.stream().filter(filter).collect(Collectors.toList());
            }
        }
        return products;
    }

    /**
     * With both serviceProd and serviceProdUid blank, every product passes. Otherwise each
     * non-blank criterion must equal the product's value exactly, and a blank criterion is
     * ignored.
     */
    private Predicate<Product> getProductFilter(SeviceBaseInfoGetRequest request) {
        return product -> {
            if(StringUtils.isBlank(request.getServiceProd()) && StringUtils.isBlank(request.getServiceProdUid())) {
                return true;
            } else {
                boolean nameMatch = StringUtils.isBlank(request.getServiceProd()) || product.getName().equals(request.getServiceProd());
                boolean uidMatch = StringUtils.isBlank(request.getServiceProdUid()) || product.getUid().equals(request.getServiceProdUid());
                return nameMatch && uidMatch;
            }
        };
    }

    /**
     * The structure has the same keys as a normal organization result: an empty map for the
     * enterprise, empty lists for companies and regions, and the tenant and product names.
     */
    private Map<String, Object> createAgileEmptyEocRs(String prod, String tenantId) {
        Map<String, Object> tEocMap = new HashMap<>();
        tEocMap.put("org_type_enterprise", new HashMap<String, String>());
        tEocMap.put("org_type_company", new ArrayList<Map<String, String>>());
        tEocMap.put("org_type_region", new ArrayList<Map<String, String>>());
        tEocMap.put("tenant_id", tenantId);
        tEocMap.put("prod_name", prod);
        return tEocMap;
    }
}
