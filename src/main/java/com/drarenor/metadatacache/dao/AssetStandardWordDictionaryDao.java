/*
 * Extends the Long-keyed GenericDao CRUD for AssetStandardWordDictionary with one fetch driven by
 * a string parameter map.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetStandardWordDictionary;

import java.util.List;
import java.util.Map;

public interface AssetStandardWordDictionaryDao extends GenericDao<AssetStandardWordDictionary, Long> {
    List<AssetStandardWordDictionary> fetch(Map<String, String> params);
}
