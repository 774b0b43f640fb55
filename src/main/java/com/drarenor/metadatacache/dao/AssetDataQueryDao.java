/*
 * Extends Long-keyed GenericDao CRUD for AssetDataQuery with a fetch filtered by a string map.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetDataQuery;

import java.util.List;
import java.util.Map;

public interface AssetDataQueryDao extends GenericDao<AssetDataQuery, Long> {

    List<AssetDataQuery> fetch(Map<String, String> params);
}
