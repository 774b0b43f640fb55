package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.ApiRelationDao;
import com.drarenor.metadatacache.model.ApiRelation;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Api relations. The subscription is the sub api's tenant: the lookups match that tenant or shared
 * (null tenant) relations, except getRelationBySubInfo, which matches the tenant exactly.
 */
@Service
@Transactional("mdcTransactionManager")
public class ApiRelationDaoImpl extends GenericDaoImpl<ApiRelation, Long> implements ApiRelationDao {

	public ApiRelationDaoImpl() {
		super(ApiRelation.class);
	}

	@Override
	public List<ApiRelation> getRelationBySub(String pApiName, String pTenantId) {
		return list(Restrictions.eq("subApiName", pApiName), tenantOrShared(pTenantId));
	}

	@Override
	public List<ApiRelation> getRelationBySub(List<String> pParentApiNames, String pTenantId) {
		return list(Restrictions.in("parentApiName", pParentApiNames), tenantOrShared(pTenantId));
	}

	@Override
	public ApiRelation getRelationBySubInfo(String pApiName, String pTenantId) {
		return first(list(Restrictions.eq("subApiName", pApiName),
				pTenantId == null ? Restrictions.isNull("subTenantId") : Restrictions.eq("subTenantId", pTenantId)));
	}

	/** The relation in which the given parent api is itself a sub api, or null. */
	@Override
	public ApiRelation judgeIsSub(String pParentApiName, String pTenantId) {
		return first(list(Restrictions.eq("subApiName", pParentApiName), tenantOrShared(pTenantId)));
	}

	/** The relation in which the given sub api is itself a parent, or null. */
	@Override
	public ApiRelation judgeIsParent(String pSubApiName, String pTenantId) {
		return first(list(Restrictions.eq("parentApiName", pSubApiName), tenantOrShared(pTenantId)));
	}

	private static Criterion tenantOrShared(String pTenantId) {
		if (pTenantId == null) {
			return Restrictions.isNull("subTenantId");
		}
		return Restrictions.or(Restrictions.eq("subTenantId", pTenantId), Restrictions.isNull("subTenantId"));
	}

	@SuppressWarnings("unchecked")
	private List<ApiRelation> list(Criterion... pCriterions) {
		return getHibernateTemplate().execute(pSession -> {
			Criteria tCriteria = pSession.createCriteria(ApiRelation.class);
			for (Criterion tCriterion : pCriterions) {
				tCriteria.add(tCriterion);
			}
			return tCriteria.list();
		});
	}

	private static ApiRelation first(List<ApiRelation> pList) {
		return pList.isEmpty() ? null : pList.get(0);
	}
}
