/*
 * Extends Long-keyed GenericDao CRUD for AssetIndustry with a fetch taking string-to-string filter
 * parameters.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetIndustry;

import java.util.List;
import java.util.Map;

public interface AssetIndustryDao extends GenericDao<AssetIndustry, Long> {
    List<AssetIndustry> fetch(Map<String, String> params);
}
