package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.EocIntgMapping;

import java.util.List;
import java.util.Map;

public interface EocIntgMappingDao extends GenericDao<EocIntgMapping, Long> {

    public List<EocIntgMapping> fetch(Map<String, String> params);

    public List<EocIntgMapping> fetchGroupByEocId(Map<String, String> params);

    /**
     * updateList and updateCloudList take a list of mappings and return a list.
     */
    public List<EocIntgMapping> updateList(List<EocIntgMapping> mappings);

    public List<EocIntgMapping> updateCloudList(List<EocIntgMapping> mappings);

    public void clearList(String eocId, String ecId);

    public void clearListWithLevel(String eocId, String ecId, String level);

    public void deleteMapping(String eocId, String ecId, String level, String eocIntgId, String eocPrdId, String eaiService);

    /**
     * Longer overload, which also matches eaiService and srcEaiService; the one below matches on
     * neither.
     */
    public void deleteCloudMapping(String eocId, String ecId, String level, String eocIntgId, String eocPrdId, String eaiService, String srcEaiService);

    public void deleteCloudMapping(String eocId, String ecId, String level, String eocIntgId, String eocPrdId);

    /**
     * Child mappings are reached through the parent's id as a primitive long, so a null Long fails
     * at unboxing.
     */
    public void deleteChildMapping(long fatherId);

    public List<EocIntgMapping> getChildMapping(long fatherId);

    /**
     * Removes mappings by tenant id, not by primary key.
     */
    public void deleteMappingByTenantId(String tenantId);
}
