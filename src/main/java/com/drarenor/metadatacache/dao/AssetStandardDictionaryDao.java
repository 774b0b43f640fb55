/*
 * Adds a string-map fetch to the Long-keyed GenericDao CRUD for AssetStandardDictionary.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetStandardDictionary;

import java.util.List;
import java.util.Map;

public interface AssetStandardDictionaryDao extends GenericDao<AssetStandardDictionary, Long> {
    List<AssetStandardDictionary> fetch(Map<String, String> params);
}
