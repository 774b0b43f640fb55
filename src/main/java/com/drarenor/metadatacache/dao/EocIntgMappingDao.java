/*
 * Extends Long-keyed GenericDao CRUD for EocIntgMapping with string-map fetches, list updates, and
 * deletes scoped by tenant, product, level and mapping ids, including child mappings found through
 * a primitive long father id.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.EocIntgMapping;

import java.util.List;
import java.util.Map;

public interface EocIntgMappingDao extends GenericDao<EocIntgMapping, Long> {

    public List<EocIntgMapping> fetch(Map<String, String> params);

    public List<EocIntgMapping> fetchGroupByEocId(Map<String, String> params);

    public List<EocIntgMapping> updateList(List<EocIntgMapping> mappings);

    public List<EocIntgMapping> updateCloudList(List<EocIntgMapping> mappings);

    public void clearList(String tenantId, String productUid);

    /**
     * Takes the same tenant and product arguments as clearList, with a level string added as a
     * further argument.
     */
    public void clearListWithLevel(String tenantId, String productUid, String level);

    public void deleteMapping(String tenantId, String level, String productUid, String productName, String eocId, String intgId);

    /**
     * Longer overload, which also matches eocId and intgId; the one below matches on neither.
     */
    public void deleteCloudMapping(String tenantId, String level, String cloudMappingType, String productUid, String productName, String eocId, String intgId);

    /**
     * Argument order differs from the seven-argument overload: productUid comes before level here,
     * so swapped positional strings still compile without error.
     */
    public void deleteCloudMapping(String tenantId, String productUid, String level, String cloudMappingType, String productName);

    public void deleteChildMapping(long fatherId);

    public List<EocIntgMapping> getChildMapping(long fatherId);

    public void deleteMappingByTenantId(String tenantId);
}
