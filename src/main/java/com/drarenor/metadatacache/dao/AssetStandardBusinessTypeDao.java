/*
 * Extends Long-keyed GenericDao CRUD for AssetStandardBusinessType with a fetch filtered by a
 * string parameter map.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetStandardBusinessType;

import java.util.List;
import java.util.Map;

public interface AssetStandardBusinessTypeDao extends GenericDao<AssetStandardBusinessType, Long> {

    List<AssetStandardBusinessType> fetch(Map<String, String> params);
}
