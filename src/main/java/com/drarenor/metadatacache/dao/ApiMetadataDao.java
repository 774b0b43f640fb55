/*
 * Extends Long-keyed GenericDao CRUD for ApiMetadata with a string-map fetch and lookup by version
 * id.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.ApiMetadata;

import java.util.List;
import java.util.Map;

public interface ApiMetadataDao extends GenericDao<ApiMetadata, Long>{
    List<ApiMetadata> fetch(Map<String, String> params);

    List<ApiMetadata> getByApiVersionId(Long id);
}
