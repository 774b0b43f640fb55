/*
 * Looks up AssetDataQuery rows by optional model_id and code entries of the condition map, each
 * mapped to an equality restriction on modelId or code.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.AssetDataQueryDao;
import com.drarenor.metadatacache.model.AssetDataQuery;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Query project assets; fetch keys: model_id, code.
 */
@Service
@Transactional("mdcTransactionManager")
public class AssetDataQueryDaoImpl extends GenericDaoImpl<AssetDataQuery, Long> implements AssetDataQueryDao {

	public AssetDataQueryDaoImpl() {
		super(AssetDataQuery.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AssetDataQuery> fetch(Map<String, String> pConditions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(AssetDataQuery.class);
			// An absent key adds no restriction, so an empty map returns every row, and when both
			// keys are given they combine with AND.
			if (pConditions.containsKey("model_id")) {
				tCriteria.add(Restrictions.eq("modelId", pConditions.get("model_id")));
			}
			if (pConditions.containsKey("code")) {
				tCriteria.add(Restrictions.eq("code", pConditions.get("code")));
			}
			return tCriteria.list();
		});
	}
}
