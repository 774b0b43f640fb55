/*
 * Extends Long-keyed GenericDao CRUD for AssetProperty with a delete and a query, each taking a
 * string parameter map.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetProperty;

import java.util.List;
import java.util.Map;

public interface AssetPropertyDao extends GenericDao<AssetProperty, Long> {
    void deleteByInfo(Map<String, String> params);

    List<AssetProperty> getAssetPropertyByInfo(Map<String, String> params);
}
