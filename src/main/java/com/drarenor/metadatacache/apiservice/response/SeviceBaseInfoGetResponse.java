/*
 * Describes the base information returned for a service: the api, its product, "eoc" and dispatch
 * data, and a tenant version. toMap turns these into a map for the response, and the nested Api
 * and Product classes hold the api and product parts.
 */
package com.drarenor.metadatacache.apiservice.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SeviceBaseInfoGetResponse {

    private Api api;
    private Product prod;
    private Map<String,Object> eoc;
    private List<Map<String,Object>> dispatch;
    private String tenantVersion;

    /**
     * Builds the map from the fields that have values, so unset parts are left out instead of
     * being sent as nulls. Api and Product are put in as objects and not turned into maps.
     * Example: with only api set and a tenantVersion of " ", the map holds just the "api" key.
     */
    public Map<String, Object> toMap(){
        Map<String, Object> map = new HashMap<>();
        if (this.api != null){
            map.put("api",this.api);
        }
        if (this.prod != null){
            map.put("prod",this.prod);
        }
        if (this.eoc != null){
            map.put("eoc",this.eoc);
        }
        if (this.dispatch != null){
            map.put("dispatch",this.dispatch);
        }
        // The tenant version is left out when it is null, empty or only whitespace, which is a
        // stricter check than the null checks above.
        if (StringUtils.isNotBlank(this.tenantVersion)) {
            map.put("tenantVersion",this.tenantVersion);
        }
        return map;
    }

    public static class Api {
        private String parentApi;
        private String name;
        /**
         * This is a boxed Boolean, so null means not given, which is different from false.
         */
        private Boolean idempotency;

        public Api() {}

        public Api(String parentApi, String name, Boolean idempotency) {
            this.parentApi = parentApi;
            this.name = name;
            this.idempotency = idempotency;
        }

        public String getParentApi() {
            return this.parentApi;
        }

        public String getName() {
            return this.name;
        }

        public Boolean getIdempotency() {
            return this.idempotency;
        }

        public void setParentApi(final String parentApi) {
            this.parentApi = parentApi;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setIdempotency(final Boolean idempotency) {
            this.idempotency = idempotency;
        }
    }

    /**
     * This is a small response view holding only the name, uid and product type, separate from the
     * model Product used by the update service.
     */
    public static class Product {
        private String name;
        private String uid;
        private String productType;

        public Product() {}

        public Product(String name, String uid, String productType) {
            this.name = name;
            this.uid = uid;
            this.productType = productType;
        }

        public String getName() {
            return this.name;
        }

        public String getUid() {
            return this.uid;
        }

        public String getProductType() {
            return this.productType;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setUid(final String uid) {
            this.uid = uid;
        }

        public void setProductType(final String productType) {
            this.productType = productType;
        }
    }

    public Api getApi() {
        return this.api;
    }

    public Product getProd() {
        return this.prod;
    }

    public Map<String, Object> getEoc() {
        return this.eoc;
    }

    public List<Map<String, Object>> getDispatch() {
        return this.dispatch;
    }

    public String getTenantVersion() {
        return this.tenantVersion;
    }

    public void setApi(final Api api) {
        this.api = api;
    }

    public void setProd(final Product prod) {
        this.prod = prod;
    }

    public void setEoc(final Map<String, Object> eoc) {
        this.eoc = eoc;
    }

    public void setDispatch(final List<Map<String, Object>> dispatch) {
        this.dispatch = dispatch;
    }

    public void setTenantVersion(final String tenantVersion) {
        this.tenantVersion = tenantVersion;
    }
}
