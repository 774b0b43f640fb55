/*
 * Persists and deletes Api rows together with their ApiVersion and ApiMetadata children through
 * Hibernate sessions, and looks Apis up by name, tenant and name prefix. A null tenant means the
 * shared Api, while most lookups given a tenant match it exactly. save and
 * removeByNameAndVersionTenantId both resolve the stored Api with getByNameAndTenantId first,
 * change the database, then evict the matching api_metadata_cachemap keys from MdcCacheService so
 * later reads rebuild them. Both methods build those keys the same way, so a change to one key
 * layout must be made in the other as well.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.ApiMetadata;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.services.MdcCacheService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional("mdcTransactionManager")
public class ApiDaoImpl extends GenericDaoImpl<Api, Long> implements ApiDao {

	public ApiDaoImpl() {
		super(Api.class);
	}
	
	/**
	 * Cache whose api_metadata_cachemap entries are evicted after each save and remove, so stale
	 * Api metadata is not served.
	 */
	@Autowired
	protected  MdcCacheService cacheService;
	
	/**
	 * Upserts an Api by name and tenant: versions already stored are dropped from the incoming
	 * object, the rest are merged, each new version's metadata is saved against the merged version
	 * id, and the cache keys are evicted. pApi must carry at least one version, because get(0)
	 * throws on an empty list. Returns the managed copy produced by merge.
	 */
	@Override
	public Api save(final Api pApi) {
		return getHibernateTemplate().execute(new HibernateCallback<Api>() {
			@Override
			public Api doInHibernate(Session pSession) throws HibernateException {
				Transaction tTransaction = pSession.getTransaction();
				Api margedApi = null;
				try {
					// Read before duplicates are stripped, so the evicted key still names the
					// version the caller sent even when that version already existed and is
					// removed below.
					String tOriginalVersion = pApi.getApiVersions().get(0).getVersion();
					Api existingApi = null;
					String tApiName = pApi.getName();
					//由ApiName和TenantId去判斷DB中是否有對應的Api；若不存在, 則會返回null
					if (pApi.getTenantId() == null || pApi.getTenantId().length() == 0) {
						// A blank tenant means the shared Api, the row with this name and no tenant.
						existingApi = getByNameAndTenantId(tApiName, null);
					} else {
						existingApi = getByNameAndTenantId(tApiName, pApi.getTenantId());
					}
					// 若DB中有相同的Api，將DB中的Api取出並和從前端接收到的待新增的Api比對Version
					if (existingApi != null) {
						// Copying the stored id makes merge update the existing row instead of
						// inserting a second Api with the same name and tenant.
						pApi.setId(existingApi.getId());
						List<ApiVersion> toRemove = new ArrayList<ApiVersion>();
						// 將重複版號的ApiVersions清除
						for (ApiVersion tUpdateApiVersion : pApi.getApiVersions()) {
							for (ApiVersion tOrgApiVersion : existingApi.getApiVersions()) {
								// Versions are compared by version string: sending 1.0 and 2.0
								// when 1.0 is stored leaves only 2.0 to be merged.
								if (tOrgApiVersion.getVersion().equals(tUpdateApiVersion.getVersion())) {
									toRemove.add(tUpdateApiVersion);
									break;
								}
							}
						}
						// Removal waits until the loops end, since removing from the list while
						// iterating it would throw ConcurrentModificationException.
						pApi.getApiVersions().removeAll(toRemove);
					}
					pApi.setBuildTime(Calendar.getInstance());
					// merge returns a separate managed instance, and its versions carry the
					// generated ids that the metadata link below needs.
					margedApi = (Api) pSession.merge(pApi);

					//成功新增Api後將相對應的ApiMetadata與其連結
					for (ApiVersion margedApiVersion : margedApi.getApiVersions()) {
						for (ApiVersion version : pApi.getApiVersions()) {
							// Managed and sent versions are distinct objects, so they are paired
							// by version string; the metadata is then saved on its own, linked by
							// the managed version's id.
							if (margedApiVersion.getVersion().equals(version.getVersion())) {
								if (version.getApiMetadata() != null) {
									ApiMetadata tApiMetadata = version.getApiMetadata();
									tApiMetadata.setApiVersionId(margedApiVersion.getId());
									pSession.save(tApiMetadata);
								}
								break;
							}
						}
					}
					
					String tKey = "";
					List<String> tKeyList = new ArrayList<String>();
					// Keys are code:name for shared Apis and code:tenant:name for tenant ones,
					// with :version appended when a version is known. For shared Api orders sent
					// with 1.0 this evicts code:orders and code:orders:1.0; for tenant t1 it
					// evicts code:t1:orders and code:t1:orders:1.0.
					if (margedApi.getTenantId() == null && tOriginalVersion == null) {
						tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + margedApi.getName();
					} else if(margedApi.getTenantId() == null && tOriginalVersion != null) {
						tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + margedApi.getName() + ":" + tOriginalVersion;
						tKeyList.add(CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + margedApi.getName());
					} else if(margedApi.getTenantId() != null && tOriginalVersion == null) {
						tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + margedApi.getTenantId() + ":" + margedApi.getName();
					} else if(margedApi.getTenantId() != null && tOriginalVersion != null) {
						tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + margedApi.getTenantId() + ":" + margedApi.getName() + ":" + tOriginalVersion;
						tKeyList.add(CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + margedApi.getTenantId() + ":" + margedApi.getName());
					}
					
					tKeyList.add(tKey);
					
					//将新增或改动到的API 的缓存都删除
					for (String key : tKeyList) {
						cacheService.remove(key);
					}
				} catch (Exception e) {
					if (tTransaction != null) {
						tTransaction.rollback();
						throw e;
					}
				}
				return margedApi;
			}
		});

	}

	/**
	 * Lists Apis in one tenant scope with versions fetched eagerly. A tenant_id key filters to
	 * that tenant exactly; without it only shared Apis are returned. A name value matches as a
	 * prefix, so uc matches uc.order.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Api> fetch(Map<String,String> pConditions) {
		System.out.println(getHibernateTemplate().getSessionFactory());
		return getHibernateTemplate().execute(new HibernateCallback<List<Api>>() {
			public List<Api> doInHibernate(Session session) throws HibernateException {
				Criteria tCriteria = session.createCriteria(Api.class);
				// The eager join yields one row per version; DISTINCT_ROOT_ENTITY folds them back
				// into one Api each, so an Api with three versions is listed once.
				tCriteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
				tCriteria.setFetchMode("apiVersions", FetchMode.EAGER);
				if (pConditions.containsKey("tenant_id")) {
					tCriteria.add(Restrictions.eq("tenantId", pConditions.get("tenant_id")));
				} else {
					tCriteria.add(Restrictions.isNull("tenantId"));
				}
				if (pConditions.containsKey("name")) {
					tCriteria.add(Restrictions.like("name", pConditions.get("name"), MatchMode.START));
				}
				return tCriteria.list();
			}
		});
	}


	/**
	 * Matches the name across all tenants, shared included, and returns the first row found or
	 * null; when several tenants use one name, no ordering decides which comes back.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Api getByName(String pName) {
		DetachedCriteria tDetachedCriteria = DetachedCriteria.forClass(Api.class);
		tDetachedCriteria.add(Restrictions.eq("name", pName));
		List<Api> tStandardApis = (List<Api>) getHibernateTemplate().findByCriteria(tDetachedCriteria);
		if(tStandardApis.size()==0) return null;
		return tStandardApis.get(0);
	}

	/**
	 * Returns every Api of any tenant whose name starts with uc.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Api> getUcApi() {
		DetachedCriteria tDetachedCriteria = DetachedCriteria.forClass(Api.class);
		tDetachedCriteria.add(Restrictions.like("name", "uc.", MatchMode.START));
		return (List<Api>) getHibernateTemplate().findByCriteria(tDetachedCriteria);
	}

	/**
	 * Tells whether an Api with this name exists. With a tenant, pIncludeShared true also accepts a
	 * shared (null tenant) Api and false requires that tenant exactly. A null tenant checks shared
	 * Apis only. pIncludeShared is unboxed, so it must be non-null whenever pTenantId is given.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Boolean judgeApi(String pName, String pTenantId, Boolean pIncludeShared) {
		DetachedCriteria tDetachedCriteria = DetachedCriteria.forClass(Api.class);
		tDetachedCriteria.add(Restrictions.eq("name", pName));

		if(null != pTenantId) {
			if(pIncludeShared) {
				Disjunction disjunction  = Restrictions.disjunction(); //創建析取
				disjunction.add(Restrictions.eq("tenantId", pTenantId));
				disjunction.add(Restrictions.isNull("tenantId"));
				tDetachedCriteria.add(disjunction);
			}else {
				tDetachedCriteria.add(Restrictions.eq("tenantId", pTenantId));
			}
		}else {
			tDetachedCriteria.add(Restrictions.isNull("tenantId"));
		}

		List<Api> apiList = (List<Api>) getHibernateTemplate().findByCriteria(tDetachedCriteria);

		return CollectionUtils.isNotEmpty(apiList);
	}

	/**
	 * Exact name and tenant match; a null tenant matches the shared Api (no tenant).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Api getByNameAndTenantId(String pName, String pTenantId) {
		DetachedCriteria tDetachedCriteria = DetachedCriteria.forClass(Api.class);
		tDetachedCriteria.add(Restrictions.eq("name", pName));
		// eqOrIsNull turns a null tenant into an IS NULL test, which a plain equality on null
		// could not match.
		tDetachedCriteria.add(Restrictions.eqOrIsNull("tenantId", pTenantId));
		List<Api> tStandardApis = (List<Api>) getHibernateTemplate().findByCriteria(tDetachedCriteria);
		if(tStandardApis.size()==0) return null;
		return tStandardApis.get(0);
	}

	/**
	 * Deletes one version of the Api found by name and tenant (a blank tenant means the shared
	 * Api), and deletes the Api itself when that was its only version, then evicts its cache keys.
	 * Nothing happens when no Api matches; when the Api exists but lacks the version, no rows
	 * change but the keys are still evicted.
	 */
	@Override
	public void removeByNameAndVersionTenantId(final String pName, final String pVersion, String pTenantId) {
		final Api tApi;
		if (pTenantId == null || pTenantId.length() == 0) {
			tApi = this.getByNameAndTenantId(pName, null);
		} else {
			tApi = this.getByNameAndTenantId(pName, pTenantId);
		}
		if (tApi != null) {
			getHibernateTemplate().execute(new HibernateCallback<List<Api>>() {
				public List<Api> doInHibernate(Session pSession) throws HibernateException {
					Transaction tTransaction = null;
					try {
						//当待删除的Api存在时才执行下面操作
						for (ApiVersion tVersion : tApi.getApiVersions()) {
							//搜寻待删除的Api版本
							if (tVersion.getVersion().equals(pVersion)) {
								tTransaction = pSession.getTransaction();
								Query tQueryRemoveApiMetadata = pSession.createQuery("delete ApiMetadata where api_version_id = :api_version_id");
								tQueryRemoveApiMetadata.setParameter("api_version_id", tVersion.getId());
								Query tQueryRemoveApiVersion = pSession.createQuery("delete ApiVersion where api_id= :api_id and version = :version");
								tQueryRemoveApiVersion.setParameter("api_id", tApi.getId());
								tQueryRemoveApiVersion.setParameter("version", pVersion);
								Query tQueryRemoveApi = pSession.createQuery("delete Api where id = :id");
								tQueryRemoveApi.setParameter("id", tApi.getId());
								// Metadata rows carry the version id and versions carry the Api
								// id, so deleting metadata, then the version, then the Api never
								// leaves a row pointing at one already gone.
								tQueryRemoveApiMetadata.executeUpdate();
								tQueryRemoveApiVersion.executeUpdate();
								//当待删除的Api版本是该Api最后的版本时, 也将该Api删除
								if (tApi.getApiVersions().size() == 1) {
									// The version list was loaded before these bulk deletes, so a
									// size of one means the version just deleted was the last one
									// and the Api row goes too.
									tQueryRemoveApi.executeUpdate();
								}
							}
						}
						
						String tKey = "";
						List<String> tKeyList = new ArrayList<String>();
						// Same key layout as save, keyed on pVersion; a null pVersion matches no
						// version above and evicts only the Api-level key.
						if (tApi.getTenantId() == null && pVersion == null) {
							tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + tApi.getName();
						} else if(tApi.getTenantId() == null && pVersion != null) {
							tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + tApi.getName() + ":" + pVersion;
							tKeyList.add(CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + tApi.getName());
						} else if(tApi.getTenantId() != null && pVersion == null) {
							tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + tApi.getTenantId() + ":" + tApi.getName();
						} else if(tApi.getTenantId() != null && pVersion != null) {
							tKey = CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + tApi.getTenantId() + ":" + tApi.getName() + ":" + pVersion;
							tKeyList.add(CacheMapTypeEnum.api_metadata_cachemap.getCode() + ":" + tApi.getTenantId() + ":" + tApi.getName());
						}
						
						tKeyList.add(tKey);
						//删除Api所对应的缓存数据
						for (String key : tKeyList) {
							cacheService.remove(key);
						}
					} catch (Exception e) {
						// Errors are logged, rolled back and rethrown to the caller.
						log.error(e);
						if (tTransaction != null) {
							tTransaction.rollback();
						}
						throw e;
					}
					return null;
				}
			});
		}
	}

}
