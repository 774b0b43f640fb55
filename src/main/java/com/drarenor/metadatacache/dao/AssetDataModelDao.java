/*
 * Gives AssetDataModel the GenericDao CRUD contract with Long keys, adding nothing.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.AssetDataModel;

public interface AssetDataModelDao extends GenericDao<AssetDataModel, Long> {
}
