/*
 * Spring-managed DAO that adds nothing of its own; all AssetDataModel persistence comes from
 * GenericDaoImpl, inside mdcTransactionManager transactions.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.AssetDataModelDao;
import com.drarenor.metadatacache.model.AssetDataModel;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional("mdcTransactionManager")
public class AssetDataModelDaoImpl extends GenericDaoImpl<AssetDataModel, Long> implements AssetDataModelDao {

	public AssetDataModelDaoImpl() {
		super(AssetDataModel.class);
	}
}
