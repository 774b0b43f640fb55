/*
 * Describes the result of a tenant's product lookup: the tenant id and a map from service name to
 * the products that provide it. toMap exposes both for the response, and ProductVO holds the
 * fields of each product.
 */
package com.drarenor.metadatacache.apiservice.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenantApiProductListGetResponse {

    private String tenantId;
    private Map<String,List<ProductVO>> serviceProductMap;

    /**
     * Unlike the other response's toMap, both keys are always put in, even when their values are
     * null, which a HashMap allows.
     */
    public Map<String,Object> toMap(){
        Map<String,Object> map = new HashMap<>();
        map.put("tenantId",this.tenantId);
        map.put("serviceProductMap",this.serviceProductMap);
        return map;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public Map<String, List<ProductVO>> getServiceProductMap() {
        return this.serviceProductMap;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setServiceProductMap(final Map<String, List<ProductVO>> serviceProductMap) {
        this.serviceProductMap = serviceProductMap;
    }

    /**
     * Declaring this constructor removes Java's implicit no-argument one, which is why the
     * no-argument constructor below declares it again.
     */
    public TenantApiProductListGetResponse(String tenantId, Map<String, List<ProductVO>> serviceProductMap) {
        this.tenantId = tenantId;
        this.serviceProductMap = serviceProductMap;
    }

    public TenantApiProductListGetResponse() {}

    /**
     * A flat product view where every field, including the id, is a String; the comments on the
     * fields name what each holds.
     */
    public static class ProductVO {
        //网关ID
        private String gatewayId;
        //产品名称
        private String name;
        //版本
        private String version;
        //ip
        private String ip;
        //产品id
        private String id;
        //产品uid
        private String uid;



        public String getGatewayId() {
            return this.gatewayId;
        }

        public String getName() {
            return this.name;
        }

        public String getVersion() {
            return this.version;
        }

        public String getIp() {
            return this.ip;
        }

        public String getId() {
            return this.id;
        }

        public String getUid() {
            return this.uid;
        }

        public void setGatewayId(final String gatewayId) {
            this.gatewayId = gatewayId;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setVersion(final String version) {
            this.version = version;
        }

        public void setIp(final String ip) {
            this.ip = ip;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public void setUid(final String uid) {
            this.uid = uid;
        }
    }
}
