/*
 * Handles an operation-management settings update request: processData logs the validated JSON,
 * hands it to updateOperationManageSetting, and then builds a response from the validator's state
 * code. The "disable" action deletes EOC-to-integration mapping rows for each submitted node,
 * prunes parent rows left without children, and prunes enterprise and region rows left without
 * company or site rows. The "enable" action saves first-level mappings, then child mappings linked
 * to their stored parents, and then writes the eoc_setting values onto a tenant product, claiming
 * or copying one when needed. Both actions evict the tenant's product caches, and enable then
 * creates missing companies and sites in the EOC service using the caller's token. Any other
 * action value writes nothing.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.metadatacache.dao.EaiTenantMappingDao;
import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.dao.PrdDatakeyMappingDao;
import com.drarenor.metadatacache.dao.ProductDao;
import com.drarenor.metadatacache.dao.ServiceDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.exception.TenantIdRelationAlreadyExistsException;
import com.drarenor.metadatacache.model.EaiTenantMapping;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.model.PrdDatakeyMapping;
import com.drarenor.metadatacache.model.Product;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.util.EocInfoServiceUtil;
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
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperationManageSettingUpdateService extends AbstractApiService{

    /**
     * Product rows carry a tenant id, an EAI uid and the EOC setting values; this service reads
     * them, clears their tenant, claims them for a tenant or copies them.
     */
    @Autowired
    private ProductDao productDao;

    /**
     * Used only when a product is copied for a tenant, to duplicate that product's services onto
     * the new product.
     */
    @Autowired
    private ServiceDao serviceDao;

    @Autowired
    private EocIntgMappingDao eocIntgMappingDao;

    /**
     * Used only by enable, to get the tenant's EA uid that decides which unowned or shared product
     * the tenant may take over or copy.
     */
    @Autowired
    private EaiTenantMappingDao eaiTenantMappingDao;

    /**
     * Looked up by product name and EOC level to find the datakey field name stored on each new
     * mapping; the first match wins.
     */
    @Autowired
    private PrdDatakeyMappingDao prdDatakeyMappingDao;


    /**
     * Names the JSON schema for this endpoint through the jsonSchemaFileName field inherited from
     * AbstractApiService.
     */
    public OperationManageSettingUpdateService() {
        this.jsonSchemaFileName = "operation_manage_setting_update_schema.json";
    }

    /**
     * The update runs before the response is built, so any exception it throws escapes and no
     * response body is produced. The list it returns is discarded, and the response carries only
     * the state code, its localized description and a null third argument.
     */
    @Override
    protected Map<String, Object> processData(final ValidatorResult validatorResult) throws BaseException, Exception {

        JsonNode tRequestJsonNode = validatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]" + "接口: "+ this.getClass() + ", 原始訊息: " + tRequestJsonNode);

        //[call internal method]updateOperationManageSetting()
        this.updateOperationManageSetting(tRequestJsonNode);

        /*用statecode決定輸出code*/
        final StateCode tStateCode = this.getStateCode(validatorResult.getState().getCode());

        /*用statecode決定輸出message*/
        final String tDescription = this.getDescriptionByLocale(tStateCode, this.locale);

        /*產生response json*/
        final ObjectNode tResponseJson = this.createResponseJsonNode(tStateCode.getCode(), tDescription, null);

        // The response node is converted to a plain map through the base-class helper before it is
        // returned.
        return this.converJsonNodeToMap(tResponseJson);
    }


    /**
     * Expects action and tenant_id in the request and a token request header. For enable it
     * returns the child mappings saved in the second save pass. For disable it returns an empty
     * list. The method has no transaction handling of its own, so each DAO call below stands on
     * its own.
     */
    private List<EocIntgMapping> updateOperationManageSetting(JsonNode pRequestJson) throws Exception {

        List<EocIntgMapping> tListToUpdate = new ArrayList<>();
        // The cast yields null when mapping_info is absent. The enable path checks for that at the
        // first pass only; later steps read the array directly.
        ArrayNode tMappingArray = (ArrayNode) pRequestJson.get("mapping_info");
        //用戶token作為隨後資料的header之用
        String tToken = DWServiceContext.getContext().getRequestHeader().get("token").toString();

        String tAction = pRequestJson.get("action").asText();
        String tTenantId = pRequestJson.get("tenant_id").asText();
        // In disable this is overwritten by every node, so after the loop it holds the uid of the
        // last submitted node. That value alone filters the product lookup that follows the loop.
        String tUid = null;
        String tEocSettingType = null;
        String tRegionEocSettingType = null;
        String eaiUid = null;

        List<JsonNode> tSubmitCompanyList = new ArrayList<>();
        List<JsonNode> tSubmitSiteList = new ArrayList<>();
        ArrayNode tEocCompanyAry = mapper.createArrayNode();
        ArrayNode tEocFactoriesAry = mapper.createArrayNode();

        // The caller's EOC companies and factories are fetched only when mappings were submitted.
        // Otherwise both arrays stay empty, so every later loop over them does nothing.
        if(tMappingArray != null && tMappingArray.size() != 0) {
            JsonNode tEocList = EocInfoServiceUtil.getEocInfoByUserToken(tToken);
            ObjectNode tEocData = (ObjectNode) tEocList.get("data");
            tEocCompanyAry = (ArrayNode) tEocData.get("companies");
            tEocFactoriesAry = (ArrayNode) tEocData.get("factories");
            // Nodes are split by level. Nodes at any other level, such as enterprise or region,
            // land in neither list and are never checked against or created in EOC.
            for(JsonNode tMappingNode : tMappingArray) {
                if(tMappingNode.get("level").asText().equals("company_id")) {
                    tSubmitCompanyList.add(tMappingNode);
                }
                else if(tMappingNode.get("level").asText().equals("site_id")) {
                    tSubmitSiteList.add(tMappingNode);
                }
            }
        }

        // A missing or blank eoc_setting leaves the variable null, which later means the product's
        // current value is kept. The same holds for the region setting and eai_uid below.
        if(pRequestJson.get("eoc_setting") != null && pRequestJson.get("eoc_setting").asText().length() != 0) {
            tEocSettingType = pRequestJson.get("eoc_setting").asText();
        }

        if(pRequestJson.get("eoc_setting_region") != null && pRequestJson.get("eoc_setting_region").asText().length() != 0) {
            tRegionEocSettingType = pRequestJson.get("eoc_setting_region").asText();
        }

        if(pRequestJson.get("eai_uid") != null && pRequestJson.get("eai_uid").asText().length() != 0) {
            eaiUid = pRequestJson.get("eai_uid").asText();
        }

        if(tAction.equals("disable")) {
            for(JsonNode tMappingNode : tMappingArray) {
                String tLevel = tMappingNode.get("level").asText();
                tUid = tMappingNode.get("uid").asText();
                String tProdName = tMappingNode.get("prod_name").asText();
                String tEocId = tMappingNode.get("eoc_id").asText();
                String tOmId = tMappingNode.get("intg_id").asText();
                // Company nodes are matched on all six keys including intg_id, so only the exact
                // stored pairing is affected.
                if(tLevel.equals("company_id")) {
                    Map<String, String> tCondition = new HashMap<>();
                    tCondition.put("tenant_id", tTenantId);
                    tCondition.put("eoc_level", tLevel);
                    tCondition.put("uid", tUid);
                    tCondition.put("prod_name", tProdName);
                    tCondition.put("eoc_id", tEocId);
                    tCondition.put("intg_id", tOmId);
                    List<EocIntgMapping> eocIntgMappings = eocIntgMappingDao.fetch(tCondition);
                    boolean deleteEoc = false;
                    if(eocIntgMappings != null && !eocIntgMappings.isEmpty()) {
                        // The first fetched row's children and the row itself are deleted whether
                        // or not its eoc id is among the caller's EOC companies. The flag only
                        // decides which of the two branches runs the deletion.
                        for(JsonNode tEocCompanyNode : tEocCompanyAry) {
                            if(tEocCompanyNode.get("id").asText().equals(eocIntgMappings.get(0).getEocId())) {
                                deleteEoc = true;
                                Map<String, String> tEocMappingCondition = new HashMap<>();
                                tEocMappingCondition.put("eoc_level", tLevel);
                                tEocMappingCondition.put("tenant_id", tTenantId);
                                tEocMappingCondition.put("eoc_id", tEocId);
                                List<EocIntgMapping> tEocCompanyAlreadySetList = eocIntgMappingDao.fetch(tEocMappingCondition);
                                List<EocIntgMapping> tTargetEocIntgMapping = new ArrayList<>();
                                for(EocIntgMapping mapping : tEocCompanyAlreadySetList) {
                                    if(mapping.getProductName().equals(tProdName) && mapping.getProductUid().equals(tUid)) {
                                        tTargetEocIntgMapping.add(mapping);
                                    }
                                }
                                tEocCompanyAlreadySetList.removeAll(tTargetEocIntgMapping);
                                // Child rows are deleted before their parent row.
                                eocIntgMappingDao.deleteChildMapping(eocIntgMappings.get(0).getId());
                                eocIntgMappingDao.remove(eocIntgMappings.get(0).getId());
                                break;
                            }
                        }
                        if(!deleteEoc) {
                            eocIntgMappingDao.deleteChildMapping(eocIntgMappings.get(0).getId());
                            eocIntgMappingDao.remove(eocIntgMappings.get(0).getId());
                        }
                        // After the company row is gone, enterprise and region rows for this
                        // product and uid are removed if no company or site rows remain.
                        clearEnterPriseSetting(tTenantId, tProdName, tUid);
                        clearRegionSetting(tTenantId, tProdName, tUid);
                    }
                }

                else if (tLevel.equals("site_id")) {
                    for(JsonNode tEocSiteNode : tEocFactoriesAry) {
                        if(tEocSiteNode.get("id").asText().equals(tEocId) && tEocSiteNode.get("companyId") != null && tEocSiteNode.get("companyId").asText().equals(tMappingNode.get("parent_eoc_id").asText())) {
                            Map<String, String> tEocMappingCondition = new HashMap<>();
                            tEocMappingCondition.put("eoc_level", tLevel);
                            tEocMappingCondition.put("tenant_id", tTenantId);
                            tEocMappingCondition.put("eoc_id", tEocId);
                            List<EocIntgMapping> tEocAlreadySetList = eocIntgMappingDao.fetch(tEocMappingCondition);
                            List<EocIntgMapping> tTargetEocIntgMapping = new ArrayList<>();
                            for(EocIntgMapping mapping : tEocAlreadySetList) {
                                if(mapping.getProductName().equals(tProdName) && mapping.getProductUid().equals(tUid)) {
                                    tTargetEocIntgMapping.add(mapping);
                                }
                            }
                            tEocAlreadySetList.removeAll(tTargetEocIntgMapping);
                        }
                    }

                    // The site row is deleted by an exact six-key match whatever the EOC factory
                    // loop above found.
                    eocIntgMappingDao.deleteMapping(tTenantId, tLevel, tUid, tProdName, tEocId, tOmId);
                    Map<String, String> tCondition = new HashMap<>();
                    tCondition.put("tenant_id", tTenantId);
                    // The parent is looked up by parent_level and parent_eoc_id without intg_id,
                    // and only the first match is considered.
                    tCondition.put("eoc_level", tMappingNode.get("parent_level").asText());
                    tCondition.put("uid", tUid);
                    tCondition.put("prod_name", tProdName);
                    tCondition.put("eoc_id", tMappingNode.get("parent_eoc_id").asText());
                    List<EocIntgMapping> eocIntgMappings = eocIntgMappingDao.fetch(tCondition);
                    if(eocIntgMappings != null && eocIntgMappings.size() != 0) {
                        List<EocIntgMapping> childMappings = eocIntgMappingDao.getChildMapping(eocIntgMappings.get(0).getId());
                        // The parent row is removed only when nothing remains under it. For
                        // example, a company with two sites keeps its row until the second site is
                        // disabled.
                        if(childMappings == null || childMappings.size() == 0) {
                            eocIntgMappingDao.remove(eocIntgMappings.get(0).getId());
                        }
                    }

                    // The site path clears enterprise rows when no company or site rows remain,
                    // but leaves region rows alone.
                    clearEnterPriseSetting(tTenantId, tProdName, tUid);
                }




            }

            // Products are fetched by tenant and, when the last node's uid is not blank, by that
            // uid too. With an empty mapping array the uid stays null and only the tenant filters.
            Map<String, String> tCondition = new HashMap<>();
            tCondition.put("tenant", tTenantId);
            if(tUid != null && !StringUtil.isEmptyOrSpace(tUid))
            {
                tCondition.put("uid", tUid);
            }

            List<Product> tProducts = productDao.fetch(tCondition);

            Map<String, String> tMappingCondition = new HashMap<>();
            tMappingCondition.put("product_uid", tUid);
            tMappingCondition.put("tenant_id", tTenantId);
            // Counts the mappings still stored for that product uid under this tenant after all
            // the deletions above.
            List<EocIntgMapping> tEocIntgMappings = eocIntgMappingDao.fetch(tMappingCondition);

            //如果查出来的產品與租户列表不为空，并且該租户没有EOC mapping信息，則把租户信息清空后保存。
            if (CollectionUtils.isNotEmpty(tProducts) && tEocIntgMappings.size() == 0) {
                tProducts.get(0).setTenantId("");
                productDao.save(tProducts.get(0));
            }

            // 清除租戶與產品的映射cache
            if(!StringUtil.isEmpty(tTenantId)) {
                // The dispatch and operation caches are evicted by a tenant-prefixed pattern. The
                // om_tenant cache is evicted entirely, for every tenant.
                this.cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode()+":"+tTenantId+"*");
                this.cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode()+":"+tTenantId+"*");
                this.cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode()+"*");
                String tenantProductMappingKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode()+":"+tTenantId;
                // get the product list from cache
                Map<String, List<String>> tProductServiceMapFromCache = (Map) this.cacheService.get(tenantProductMappingKey);
                if (CollectionUtils.isNotEmpty(tProducts)) {
                    // get the formatted product name for cache remove
                    String tProductKey = tProducts.get(0).getName() + ':' + tProducts.get(0).getUid() + ':' + tProducts.get(0).getEaiUid();
                    if (tProductServiceMapFromCache != null){
                        // remove the service list under that product
                        tProductServiceMapFromCache.remove(tProductKey);
                        // The reduced map is written back under the same key so the cache reflects
                        // the removal.
                        this.cacheService.set(tenantProductMappingKey, tProductServiceMapFromCache);
                        log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(清除產品)：key = " + tenantProductMappingKey);
                        log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(清除產品)：tenant = " + tTenantId + ", product = " + tProductKey);
                    }
                }
            }

        }

        else if (tAction.equals("enable")) {

            // 判斷eai_uid是否和該租戶在產品與租戶映射關係表中的映射資料一致
            if(null != eaiUid) {
                // 查詢收到的租戶在產品與租戶映射關係表中的映射資料
                Map<String, String> pCondition = new HashMap<>();
                // Before anything is written, all products already bound to this tenant are
                // checked against the submitted eai_uid.
                pCondition.put("tenant", tTenantId);
                List<Product> products = productDao.fetch(pCondition);
                // 如果根據該租戶ID查詢搭關聯資料不為空，則比較這些產品對應的ea_uid是否和收到的ea_uid一致
                if(CollectionUtils.isNotEmpty(products)) {
                    // 過濾出eai uid和收到的eai uid不一樣的產品
                    String finalEaiUid = eaiUid;
                    // Keeps only products whose EAI uid differs from the request. For example, if
                    // the tenant has products with EAI uids A and B and the request sends A, the B
                    // product remains and the request fails before any write.
                    products = products.stream().filter(x -> !finalEaiUid.equals(x.getEaiUid())).collect(Collectors.toList());
                    // 若存在有一樣的租戶ID和不一樣的eai uid的產品映射資料，則拋出異常
                    if(CollectionUtils.isNotEmpty(products)) {
                        throw new TenantIdRelationAlreadyExistsException(this.getClass());
                    }
                }
            }

            // First pass: only nodes without a parent_eoc_id are treated as top-level mappings.
            if(null != tMappingArray && tMappingArray.isArray()) {
                for(JsonNode tMappingInfoNode : tMappingArray) {
                    //找所有第一層的eoc mapping資料
                    if((tMappingInfoNode.get("parent_eoc_id") == null || tMappingInfoNode.get("parent_eoc_id").asText().length() == 0)) {
                        EocIntgMapping tMapping = new EocIntgMapping();
                        // Top-level nodes without an eoc_id are skipped entirely.
                        if(tMappingInfoNode.get("eoc_id") == null) continue;
                        tMapping.setEocId(tMappingInfoNode.get("eoc_id").asText());
                        tMapping.setIntgId(tMappingInfoNode.get("intg_id").asText());
                        tMapping.setEocName(tMappingInfoNode.get("eoc_name").asText());
                        tMapping.setIntgName(tMappingInfoNode.get("intg_name").asText());
                        tMapping.setEocLevel(tMappingInfoNode.get("level").asText());
                        tMapping.setProducName(tMappingInfoNode.get("prod_name").asText());
                        tMapping.setProductUid(tMappingInfoNode.get("uid").asText());
                        tMapping.setTenantId(tTenantId);
                        // region_type is optional and is left unset when absent.
                        if(tMappingInfoNode.get("region_type") != null) {
                            tMapping.setRegionType(tMappingInfoNode.get("region_type").asText());
                        }
                        Map<String, String> tPrdDatakeyMappingCondition = new HashMap<>();
                        tPrdDatakeyMappingCondition.put("prod_name", tMappingInfoNode.get("prod_name").asText());
                        tPrdDatakeyMappingCondition.put("eoc_level",  tMappingInfoNode.get("level").asText());
                        List<PrdDatakeyMapping> tDatakeyMappings = prdDatakeyMappingDao.fetch(tPrdDatakeyMappingCondition);
                        if (tDatakeyMappings != null && !tDatakeyMappings.isEmpty()) {
                            tMapping.setDatakey(tDatakeyMappings.get(0).getFieldName());
                        }
                        // Each new mapping is stamped with the current time as its build time.
                        tMapping.setBuildTime(Calendar.getInstance());
                        tListToUpdate.add(tMapping);
                    }
                }
            }

            //排除第一層中該租戶已存在的營運管理設定資料
            List<EocIntgMapping> tRemoveList = new ArrayList<>();
            // Top-level mappings already stored under all six keys are dropped, so enabling the
            // same setting twice does not create duplicates.
            for(EocIntgMapping eocIntgMapping : tListToUpdate) {
                Map<String, String> tCondition = new HashMap<>();
                tCondition.put("tenant_id", tTenantId);
                tCondition.put("eoc_level", eocIntgMapping.getEocLevel());
                tCondition.put("uid", eocIntgMapping.getProductUid());
                tCondition.put("prod_name", eocIntgMapping.getProducName());
                tCondition.put("eoc_id", eocIntgMapping.getEocId());
                tCondition.put("intg_id", eocIntgMapping.getIntgId());
                List<EocIntgMapping> eocIntgMappings = eocIntgMappingDao.fetch(tCondition);
                if(eocIntgMappings != null && !eocIntgMappings.isEmpty()) {
                    tRemoveList.add(eocIntgMapping);
                }
            }
            tListToUpdate.removeAll(tRemoveList);

            // Top-level rows are saved before child rows are built, so the parent lookups in the
            // second pass can find parents inserted by this same request.
            eocIntgMappingDao.updateList(tListToUpdate);

            // The list is cleared and reused for the child mappings, which are what the method
            // finally returns.
            tListToUpdate.clear();

            // Second pass: a node counts as a child only if both parent_eoc_id and parent_level
            // are non-blank. A node with just one of them is handled by neither pass.
            for(JsonNode tNode : tMappingArray) {
                if((tNode.get("parent_eoc_id") !=null && tNode.get("parent_eoc_id").asText().length() != 0) && (tNode.get("parent_level") != null && tNode.get("parent_level").asText().length() != 0)) {
                    Map<String, String> tEocIntgMappingCondition = new HashMap<>();
                    tEocIntgMappingCondition.put("eoc_id", tNode.get("parent_eoc_id").asText());
                    tEocIntgMappingCondition.put("eoc_level",  tNode.get("parent_level").asText());
                    tEocIntgMappingCondition.put("prod_name", tNode.get("prod_name").asText());
                    tEocIntgMappingCondition.put("tenant_id", tTenantId);
                    // The parent is matched on eoc id, level, product name and tenant but not on
                    // uid or intg_id. The first match becomes the parent; if none is found, the
                    // child is saved with no parent link.
                    List<EocIntgMapping> tEocIntgMappings = eocIntgMappingDao.fetch(tEocIntgMappingCondition);
                    EocIntgMapping tMapping = new EocIntgMapping();
                    tMapping.setEocId(tNode.get("eoc_id").asText());
                    tMapping.setEocName(tNode.get("eoc_name").asText());
                    tMapping.setIntgId(tNode.get("intg_id").asText());
                    tMapping.setIntgName(tNode.get("intg_name").asText());
                    tMapping.setEocLevel(tNode.get("level").asText());
                    tMapping.setProducName(tNode.get("prod_name").asText());
                    tMapping.setProductUid(tNode.get("uid").asText());
                    tMapping.setTenantId(tTenantId);
                    if(tEocIntgMappings != null && !tEocIntgMappings.isEmpty()) {
                        tMapping.setEocIntgMapping(tEocIntgMappings.get(0));
                    }
                    Map<String, String> tPrdDatakeyMappingCondition = new HashMap<>();
                    tPrdDatakeyMappingCondition.put("prod_name", tNode.get("prod_name").asText());
                    tPrdDatakeyMappingCondition.put("eoc_level",  tNode.get("level").asText());
                    List<PrdDatakeyMapping> tDatakeyMappings = prdDatakeyMappingDao.fetch(tPrdDatakeyMappingCondition);
                    if (tDatakeyMappings != null && !tDatakeyMappings.isEmpty()) {
                        tMapping.setDatakey(tDatakeyMappings.get(0).getFieldName());
                    }
                    tMapping.setBuildTime(Calendar.getInstance());
                    tListToUpdate.add(tMapping);
                }
            }

            //排除非第一層中已保存過且上層相同的數據，上層改變時仍需更新以關聯到新的上層
            tRemoveList.clear();
            for(EocIntgMapping eocIntgMapping : tListToUpdate) {
                Map<String, String> tCondition = new HashMap<>();
                tCondition.put("tenant_id", tTenantId);
                tCondition.put("eoc_level", eocIntgMapping.getEocLevel());
                tCondition.put("uid", eocIntgMapping.getProductUid());
                tCondition.put("prod_name", eocIntgMapping.getProducName());
                tCondition.put("eoc_id", eocIntgMapping.getEocId());
                tCondition.put("intg_id", eocIntgMapping.getIntgId());
                List<EocIntgMapping> eocIntgMappings = eocIntgMappingDao.fetch(tCondition);
                if(eocIntgMappings != null && !eocIntgMappings.isEmpty()) {
                    // An existing child is skipped only when a stored copy has the same parent eoc
                    // id, with two missing parents counting as equal. If the parent changed, the
                    // child is saved again so it links to the new parent.
                    for(EocIntgMapping mapping : eocIntgMappings) {
                        // A missing parent on either side counts as no parent (null eoc id).
                        if(Objects.equals(mapping.getEocIntgMapping() == null ? null : mapping.getEocIntgMapping().getEocId(),
                                eocIntgMapping.getEocIntgMapping() == null ? null : eocIntgMapping.getEocIntgMapping().getEocId())) {
                            tRemoveList.add(eocIntgMapping);
                        }
                    }
                }
            }
            tListToUpdate.removeAll(tRemoveList);

            // Saves the child mappings left after filtering; this list is the method's return
            // value.
            eocIntgMappingDao.updateList(tListToUpdate);

            Map<String, String> tProductCondition = new HashMap<>();
            // Without mappings (e.g. only eoc_setting changes) the tenant's own products are updated.
            if(tMappingArray.size() != 0) {
                tProductCondition.put("uid", tMappingArray.get(0).get("uid").asText());
            } else {
                tProductCondition.put("tenant", tTenantId);
            }
            List<Product> tProducts = productDao.fetch(tProductCondition);

            // Up to three stages run in order: update products the tenant already owns, else claim
            // one unowned product, else copy a product for the tenant.
            boolean tProductWithSameTenantIdExist = false;
            boolean tProductWithNoTenantIdExist = false;
            //檢查是否存在租戶id與所需求的租戶相同的product
            for(Product tProduct : tProducts) {
                // Every fetched product owned by this tenant is updated, not just the first.
                if(tTenantId.equals(tProduct.getTenantId())) {
                    //與tenant_id一致的product實體，更新eocSetting並保存product
                    if(tEocSettingType != null) {
                        tProduct.setEocSetting(tEocSettingType);
                    }
                    if(tRegionEocSettingType != null) {
                        tProduct.setEocSettingRegion(tRegionEocSettingType);
                    }
                    // Each product touched here gets the current time as its last update time.
                    tProduct.setLastUpdateTime(Calendar.getInstance());
                    productDao.save(tProduct);
                    tProductWithSameTenantIdExist = true;
                }
            }

            //不存在與tenant_id相同的product，檢查是否存在租戶id為空且ea_uid與本租戶相符的產品，如果存在，則修改第一個的租戶id與EOC設定並保存
            if(!tProductWithSameTenantIdExist) {
                for(Product tProduct : tProducts) {
                    // The claim stage considers only products with a null or empty tenant id.
                    if(tProduct.getTenantId() != null && tProduct.getTenantId().length() != 0) {
                        continue;
                    }
                    Map<String, String> tCondition = new HashMap<>();
                    tCondition.put("tenant", tTenantId);
                    // The tenant's EAI mapping is fetched again for every candidate, and only the
                    // first mapping's EA uid is compared.
                    List<EaiTenantMapping> eaiTenantMappings = eaiTenantMappingDao.fetch(tCondition);
                    if(eaiTenantMappings != null && eaiTenantMappings.size() != 0) {
                        // Only a product whose EAI uid matches the tenant's EA uid is claimed, and
                        // at most one, because of the break below.
                        if(tProduct.getEaiUid().equals(eaiTenantMappings.get(0).getEaUid())) {
                            // 修改租戶資訊
                            if(tEocSettingType != null) {
                                tProduct.setEocSetting(tEocSettingType);
                            }
                            if(tRegionEocSettingType != null) {
                                tProduct.setEocSettingRegion(tRegionEocSettingType);
                            }
                            tProduct.setTenantId(tTenantId);
                            tProduct.setLastUpdateTime(Calendar.getInstance());
                            productDao.save(tProduct);
                            tProductWithNoTenantIdExist = true;
                            break;
                        }
                    }
                }

                //既沒有tenant_id是相同的product，也沒有tenant_id是空的但是ea_uid與租戶映射相符的product
                //copy現有的product並增加租戶id與eoc設定信息
                if(!tProductWithNoTenantIdExist) {
                    // The copy stage considers every fetched product, including ones owned by
                    // other tenants, and copies the first whose EAI uid matches the tenant's EA
                    // uid.
                    for(Product tProduct : tProducts) {
                        Map<String, String> tCondition = new HashMap<>();
                        tCondition.put("tenant", tTenantId);
                        List<EaiTenantMapping> eaiTenantMappings = eaiTenantMappingDao.fetch(tCondition);
                        if(eaiTenantMappings != null && eaiTenantMappings.size() != 0) {
                            if(tProduct.getEaiUid().equals(eaiTenantMappings.get(0).getEaUid())) {
                                // Services are fetched while the product still has its original
                                // id, because the id is cleared just below.
                                List<com.drarenor.metadatacache.model.Service> tServices = serviceDao.getByPrdId(tProduct.getId());
                                if(tEocSettingType != null) {
                                    tProduct.setEocSetting(tEocSettingType);
                                }
                                if(tRegionEocSettingType != null) {
                                    tProduct.setEocSettingRegion(tRegionEocSettingType);
                                }
                                tProduct.setBuildTime(Calendar.getInstance());
                                tProduct.setTenantId(tTenantId);
                                // The fetched product object itself is reused: its build time,
                                // tenant and settings are changed and its id is cleared before
                                // saving. The product returned by the save then owns each copied
                                // service, whose ids are also cleared.
                                tProduct.setId(null);
                                Product tReturnedProduct = productDao.save(tProduct);
                                for(com.drarenor.metadatacache.model.Service tService : tServices) {
                                    tService.setProduct(tReturnedProduct);
                                    tService.setId(null);
                                    serviceDao.save(tService);
                                }
                                // At most one product is copied per request.
                                break;
                            }
                        }
                    }
                }
            }

            // 清除租戶與產品的映射cache
            if(!StringUtil.isEmpty(tTenantId)) {
                // Same eviction as the disable path. The key uses the first product from the
                // earlier fetch, whose fields may already have been changed in place by the claim
                // or copy stage.
                this.cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode()+":"+tTenantId+"*");
                this.cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode()+":"+tTenantId+"*");
                this.cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode()+"*");
                String tenantProductMappingKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode()+":"+tTenantId;
                // get the product list from cache
                Map<String, List<String>> tProductServiceMapFromCache = (Map) this.cacheService.get(tenantProductMappingKey);
                if (CollectionUtils.isNotEmpty(tProducts)) {
                    // get the formatted product name for cache remove
                    String tProductKey = tProducts.get(0).getName() + ':' + tProducts.get(0).getUid() + ':' + tProducts.get(0).getEaiUid();
                    if (tProductServiceMapFromCache != null){
                        // remove the service list under that product
                        tProductServiceMapFromCache.remove(tProductKey);
                        this.cacheService.set(tenantProductMappingKey, tProductServiceMapFromCache);
                        log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(清除產品)：key = " + tenantProductMappingKey);
                        log.info("[Thread.id " + Thread.currentThread().getId() + "]清除快取(清除產品)：tenant = " + tTenantId + ", product = " + tProductKey);
                    }
                }
            }

            // EOC entries are checked only after all database writes. The company and site lists
            // are filled only when mappings were submitted.
            if(tMappingArray.size() != 0) {
                //檢查公司是否存在
                for(JsonNode tNode : tSubmitCompanyList) {
                    boolean companyExist = false;
                    for(JsonNode tEocCompanyNode : tEocCompanyAry) {
                        // A company counts as existing when its id matches the node's eoc_id.
                        if(tEocCompanyNode.get("id").asText().equals(tNode.get("eoc_id").asText())) {
                            companyExist = true;
                            break;
                        }
                    }

                    //公司在EOC中不存在，則建立公司
                    if(!companyExist) {
                        // The enterprise sid is fetched again for each missing company before that
                        // company is created in EOC.
                        String tParentEnterpriseSid = EocInfoServiceUtil.getEnterPriseSid(tToken);
                        EocInfoServiceUtil.updateEocEntry("", tNode.get("eoc_id").asText(), tToken, 2, 2, tParentEnterpriseSid, 0);
                    }
                }

                //檢查組織是否存在
                for(JsonNode tSiteNode : tSubmitSiteList) {
                    boolean siteExist = false;
                    for(JsonNode tEocSiteNode : tEocFactoriesAry) {
                        // A site counts as existing only if both its id and its companyId match.
                        // The same site id under another company is treated as missing.
                        if(tEocSiteNode.get("id").asText().equals(tSiteNode.get("eoc_id").asText()) && tEocSiteNode.get("companyId") != null && tEocSiteNode.get("companyId").asText().equals(tSiteNode.get("parent_eoc_id").asText())) {
                            siteExist = true;
                            break;
                        }
                    }

                    if(!siteExist) {
                        // Companies are created before sites, so a site whose parent company was
                        // missing but also submitted can resolve that company's sid here.
                        String tCompanySid = EocInfoServiceUtil.getCompanySid(tToken, tSiteNode.get("parent_eoc_id").asText());
                        EocInfoServiceUtil.updateEocEntry("", tSiteNode.get("eoc_id").asText(), tToken, 3, 3, tCompanySid, 0);
                    }
                }
            }
        }

        // Still holds the child mappings for enable and is empty for disable.
        return tListToUpdate;
    }

    /**
     * 若已無公司或組織層級的設定，刪除企業法人層級的營運管理設定資料
     * @param pTenantId 租戶
     */
    private void clearEnterPriseSetting(String pTenantId, String pProdName, String pUid) {
        // Fetches every stored level for this tenant, product name and uid. If none of them is
        // company or site, every enterprise row among them is removed. For example, rows at
        // enterprise and site levels keep the enterprise row, while an enterprise row alone is
        // removed. An empty fetch removes nothing.
        Map<String, String> tCondition = new HashMap<>();
        tCondition.put("tenant_id", pTenantId);
        tCondition.put("prod_name", pProdName);
        tCondition.put("uid", pUid);
        boolean tRestCompanyOrSite = false;
        List<EocIntgMapping> eocIntgRestMappings = eocIntgMappingDao.fetch(tCondition);
        if(eocIntgRestMappings != null && !eocIntgRestMappings.isEmpty()) {
            for(EocIntgMapping eocIntgMapping : eocIntgRestMappings) {
                if(eocIntgMapping.getEocLevel().equals("company_id") || eocIntgMapping.getEocLevel().equals("site_id")) {
                    tRestCompanyOrSite = true;
                    break;
                }
            }
            if(!tRestCompanyOrSite) {
                for(EocIntgMapping eocIntgMapping : eocIntgRestMappings) {
                    if(eocIntgMapping.getEocLevel().equals("enterprise_id")) {
                        eocIntgMappingDao.remove(eocIntgMapping.getId());
                    }
                }
            }
        }
    }

    /**
     * 若已無公司或組織層級的設定，刪除地區層級的營運管理設定資料
     * @param pTenantId 租戶
     */
    private void clearRegionSetting(String pTenantId, String pProdName, String pUid) {
        // Same rule as the enterprise cleanup but removes region rows. It is called only after a
        // company-level disable, not after a site-level one.
        Map<String, String> tCondition = new HashMap<>();
        tCondition.put("tenant_id", pTenantId);
        tCondition.put("prod_name", pProdName);
        tCondition.put("uid", pUid);
        boolean tRestCompanyOrSite = false;
        List<EocIntgMapping> eocIntgRestMappings = eocIntgMappingDao.fetch(tCondition);
        if(eocIntgRestMappings != null && !eocIntgRestMappings.isEmpty()) {
            for(EocIntgMapping eocIntgMapping : eocIntgRestMappings) {
                if(eocIntgMapping.getEocLevel().equals("company_id") || eocIntgMapping.getEocLevel().equals("site_id")) {
                    tRestCompanyOrSite = true;
                    break;
                }
            }
            if(!tRestCompanyOrSite) {
                for(EocIntgMapping eocIntgMapping : eocIntgRestMappings) {
                    if(eocIntgMapping.getEocLevel().equals("region_id")) {
                        eocIntgMappingDao.remove(eocIntgMapping.getId());
                    }
                }
            }
        }
    }
}
