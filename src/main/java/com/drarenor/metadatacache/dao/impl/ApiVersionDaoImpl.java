/*
 * Reads ApiVersion rows through Hibernate, found by owning Api id, Api name, tenant, version
 * string or build time. A missing tenant selects shared Apis (tenantId null), a given one selects
 * that tenant, and getBaseInfoByApiNameAndTenantId also admits shared Apis alongside it.
 * Single-result lookups return the first row or null. The list lookups getByApiId,
 * getByApiNameAndTenantId and getApiInfo return null instead of an empty list, while
 * getBaseInfoByApiNameAndTenantId returns the query's list as is, so callers must check for null
 * before iterating.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.ApiVersionDao;
import com.drarenor.metadatacache.model.ApiVersion;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional("mdcTransactionManager")
public class ApiVersionDaoImpl extends GenericDaoImpl<ApiVersion, Long> implements ApiVersionDao {

	public ApiVersionDaoImpl() {
		super(ApiVersion.class);
	}

	/**
	 * Filters on the api_id column of the owning Api; returns null rather than an empty list when
	 * the Api has no versions.
	 */
	@Override
	public List<ApiVersion> getByApiId(final Long pId) {
		return getHibernateTemplate().execute(new HibernateCallback<List<ApiVersion>>() {
			@SuppressWarnings("resource")
			@Override
			public List<ApiVersion> doInHibernate(Session pSession) throws HibernateException {
				@SuppressWarnings("unchecked")
				Query<ApiVersion> tQuery = pSession.createQuery("from ApiVersion where api_id = :param ");
				tQuery.setParameter("param", pId);
				List<ApiVersion> tApiVersions = tQuery.list();
				if(tApiVersions.size()==0) return null;
				return tApiVersions;
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public ApiVersion getByApiIdAndVer(Long pId, String pVer) {
		DetachedCriteria tDetachedCriteria = DetachedCriteria.forClass(ApiVersion.class);
		tDetachedCriteria.add(Restrictions.eq("Api.id", pId));
		tDetachedCriteria.add(Restrictions.eq("version", pVer));
		List<ApiVersion> tApiVersions = (List<ApiVersion>) getHibernateTemplate().findByCriteria(tDetachedCriteria);
		if(tApiVersions.size()==0) return null;
		return tApiVersions.get(0);
	}
	
	@Override
	public ApiVersion getByApiNameAndVer(String pApiName,String pVer) {
		String hql = "SELECT av "
				   + "FROM ApiVersion av "
				   + "JOIN av.Api a "
				   + "WHERE a.name = :pApiName "
				   + "AND av.version = :pVer";
		
		@SuppressWarnings("unchecked")
		List<ApiVersion> results = (List<ApiVersion>) getHibernateTemplate().execute(session -> {
			Query query = session.createQuery(hql);
			query.setParameter("pApiName", pApiName);
			query.setParameter("pVer", pVer);
	        return query.list();
		});
		
		if (results.isEmpty()) {
	        return null;
	    }
		
		return results.get(0);
	}

	@Override
	public ApiVersion getByApiNameTenantVer(String pApiName, String pTenant, String pVer) {
	    if (pTenant != null) {
	        String hql = "SELECT av "
	                   + "FROM ApiVersion av "
	                   + "JOIN av.Api a "
	                   + "WHERE a.name = :pApiName "
	                   + "AND a.tenantId = :pTenantId "
	                   + "AND av.version = :pVer";

	        @SuppressWarnings("unchecked")
	        List<ApiVersion> results = (List<ApiVersion>) getHibernateTemplate().execute(session -> {
	            Query query = session.createQuery(hql);
	            query.setParameter("pApiName", pApiName);
	            query.setParameter("pTenantId", pTenant);
	            query.setParameter("pVer", pVer);
	            return query.list();
	        });

	        if (results.isEmpty()) {
	            return null;
	        }

	        return results.get(0);
	    } else {
	        String hql = "SELECT av "
	                   + "FROM ApiVersion av "
	                   + "JOIN av.Api a "
	                   + "WHERE a.name = :pApiName "
	                   + "AND a.tenantId is null "
	                   + "AND av.version = :pVer";

	        @SuppressWarnings("unchecked")
	        List<ApiVersion> results = (List<ApiVersion>) getHibernateTemplate().execute(session -> {
	            Query query = session.createQuery(hql);
	            query.setParameter("pApiName", pApiName);
	            query.setParameter("pVer", pVer);
	            return query.list();
	        });

	        if (results.isEmpty()) {
	            return null;
	        }

	        return results.get(0);
	    }
	}

	@Override
	public List<ApiVersion> getByApiNameAndTenantId(final String apiName, final String tenantId) {
		return getHibernateTemplate().execute(new HibernateCallback<List<ApiVersion>>() {
			@SuppressWarnings("resource")
			@Override
			public List<ApiVersion> doInHibernate(Session session) throws HibernateException {
				StringBuilder tStrBuild = new StringBuilder();
				tStrBuild.append("SELECT ver FROM ApiVersion ver JOIN ver.Api a ");
				tStrBuild.append("WHERE a.name = :name ");
				if(StringUtils.isNotBlank(tenantId)) {
					tStrBuild.append("AND a.tenantId = :tenantId");
				}else{
					tStrBuild.append("AND a.tenantId is null");
				}
				@SuppressWarnings("unchecked")
	            Query<Object> tQuery = session.createQuery(tStrBuild.toString());
				
				tQuery.setParameter("name", apiName);
				// Bound under the same test that added the clause, so the parameter is set exactly
				// when the query names it.
				if(StringUtils.isNotBlank(tenantId)) {
					tQuery.setParameter("tenantId", tenantId);
				}
				
				List<?> list = tQuery.list();
				@SuppressWarnings("unchecked")
				List<ApiVersion> tApiVersions = (List<ApiVersion>) list;
				if(tApiVersions.size()==0) return null;
				return tApiVersions;
			}

		});
	}

	@Override
	public List<ApiVersion> getBaseInfoByApiNameAndTenantId(String apiName, String tenantId) {
		return getHibernateTemplate().execute(new HibernateCallback<List<ApiVersion>>() {
			@Override
			public List<ApiVersion> doInHibernate(Session session) throws HibernateException {
				StringBuilder tStrBuild = new StringBuilder();
				tStrBuild.append("SELECT ver FROM ApiVersion ver JOIN ver.Api a ");
				tStrBuild.append("WHERE a.name = :name ");
				if(StringUtils.isNotBlank(tenantId)) {
					tStrBuild.append("AND (a.tenantId = :tenantId OR a.tenantId is null)");
				}else{
					tStrBuild.append("AND a.tenantId is null");
				}
				@SuppressWarnings("unchecked")
	            Query<Object> tQuery = session.createQuery(tStrBuild.toString());
				
				tQuery.setParameter("name", apiName);
				if(StringUtils.isNotBlank(tenantId)) {
					tQuery.setParameter("tenantId", tenantId);
				}
				
				List<?> list = tQuery.list();
				@SuppressWarnings("unchecked")
				List<ApiVersion> tApiVersions = (List<ApiVersion>) list;
				return tApiVersions;
			}

		});
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public ApiVersion getLatestVerByApiId(long pId) {
		DetachedCriteria tDetachedCriteria = DetachedCriteria.forClass(ApiVersion.class);
		tDetachedCriteria.add(Restrictions.eq("Api.id", pId));
		List<ApiVersion> tApiVersions = (List<ApiVersion>) getHibernateTemplate().findByCriteria(tDetachedCriteria);
		if(tApiVersions.size() == 0) return null;
		ApiVersion tMaxApiVer = null;
		String tMaxVer = "0.0";
		for(ApiVersion tApiVersion : tApiVersions) {
			String[] versionSplit = tApiVersion.getVersion().split("\\.");
			String[] maxVersionSplit = tMaxVer.split("\\.");
			String versionIntegar = versionSplit[0];
			String versionDecimal = versionSplit[1];
			String maxVersionIntegar = maxVersionSplit[0];
			String maxVersionDecimal = maxVersionSplit[1];
			if (Integer.parseInt(versionIntegar) > Integer.parseInt(maxVersionIntegar)) {
				tMaxVer = tApiVersion.getVersion();
				tMaxApiVer = tApiVersion;
				continue;
			} 
			// Minor parts count only when majors are equal, so 1.5 never displaces 2.0.
			if (Integer.valueOf(versionIntegar).equals(Integer.valueOf(maxVersionIntegar)) && Integer.parseInt(versionDecimal) > Integer.parseInt(maxVersionDecimal)) {
				tMaxVer = tApiVersion.getVersion();
				tMaxApiVer = tApiVersion;
			}
		}
		return tMaxApiVer;
	}

	@Override
	public List<ApiVersion> getApiInfo(final Calendar pBuildTime, final String pProvider) {
		return getHibernateTemplate().execute(new HibernateCallback<List<ApiVersion>>() {
			@SuppressWarnings("resource")
			@Override
			public List<ApiVersion> doInHibernate(Session session) throws HibernateException {
				StringBuilder tStrBuild = new StringBuilder();
				tStrBuild.append("SELECT ver FROM ApiVersion ver JOIN ver.Api a ");
				tStrBuild.append("WHERE ver.buildTime > :time ");
				// pProvider為null時不依提供者過濾
				if (pProvider != null) {
					tStrBuild.append("AND a.provider like :provider ");
				}
				@SuppressWarnings("unchecked")
				Query<Object> tQuery = session.createQuery(tStrBuild.toString());
				tQuery.setParameter("time", pBuildTime);
				if (pProvider != null) {
					// Wrapping in % makes the LIKE a substring match: ab matches cab and abc.
					tQuery.setParameter("provider", "%" + pProvider + "%");
				}

				List<?> list = tQuery.list();
				@SuppressWarnings("unchecked")
				List<ApiVersion> tApiVersions = (List<ApiVersion>) list;
				if (tApiVersions.size() == 0)
					return null;
				return tApiVersions;
			}
		});
	}

}
