/*
 * Adds to Long-keyed GenericDao CRUD for AssetIndustryTerm one fetch taking a string parameter
 * map.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetIndustryTerm;

import java.util.List;
import java.util.Map;

public interface AssetIndustryTermDao extends GenericDao<AssetIndustryTerm, Long> {

    List<AssetIndustryTerm> fetch(Map<String, String> params);
}
