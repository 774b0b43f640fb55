/*
 * Extends the GenericDao CRUD contract for Api entities keyed by Long, adding a string-map fetch
 * plus lookups and a removal keyed on name, version and tenant id.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.Api;

import java.util.List;
import java.util.Map;

public interface ApiDao extends GenericDao<Api, Long> {
    List<Api> fetch(Map<String, String> params);

    Api getByName(String name);

    Api getByNameAndTenantId(String name, String tenantId);

    void removeByNameAndVersionTenantId(String apiName, String version, String tenantId);

    List<Api> getUcApi();

    Boolean judgeApi(String name, String tenantId, Boolean includeShared);
}
