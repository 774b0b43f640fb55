/*
 * Reads, writes and deletes integration-mapping rows through the HibernateTemplate that the
 * generic base DAO builds once its session factory is injected, inside the "mdcTransactionManager"
 * transaction. Reads go through a criteria query built from a string-keyed condition map, with an
 * optional in-memory de-duplication by eocId. Writes either merge entities one by one or run HQL
 * bulk deletes inside a HibernateTemplate callback. After most writes, the same four cache
 * evictions run for the affected tenant: two tenant-prefixed patterns, one pattern that is not
 * tenant-specific, and one exact tenant key. updateCloudList, deleteChildMapping and both
 * deleteCloudMapping overloads change rows without touching the cache.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.EocIntgMappingDao;
import com.drarenor.metadatacache.enums.CacheMapTypeEnum;
import com.drarenor.metadatacache.model.EocIntgMapping;
import com.drarenor.metadatacache.services.MdcCacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class interacts with Spring's HibernateTemplate to save/delete eocIntgMapping objects.
 *
 */
@Service
@Transactional("mdcTransactionManager")
public class EocIntgMappingDaoImpl extends GenericDaoImpl<EocIntgMapping, Long> implements EocIntgMappingDao {
	/**
	 * Injected cache service; the write methods use it to evict cached tenant data so later reads
	 * do not see rows that were just changed or removed.
	 */
	@Autowired
	protected MdcCacheService cacheService;
	
	/**
	 * Passes the entity class to the base class so that its getAll, get and exists methods know
	 * what to load; the HibernateTemplate itself is only created when the base setter receives the
	 * session factory.
	 */
	public EocIntgMappingDaoImpl() {
		super(EocIntgMapping.class);
	}
	
	@Override
	public List<EocIntgMapping> fetch(Map<String,String> pConditions) {
		
		// Runs the criteria inside a template-managed session and casts the raw list unchecked; an
		// empty condition map adds no restrictions, so every row is returned.
		return (List<EocIntgMapping>)this.getHibernateTemplate().execute(
				pSession -> {
					Criteria tCriteria=getCriteria(pSession,pConditions);
					return tCriteria.list();
				});	
	}
	
	/**
	 * Each recognised key adds one equality restriction, and Hibernate ANDs them together; keys
	 * not listed here are silently ignored. For example,
	 * {"tenant_id":"T1","eoc_level":"region_id"} yields tenantId = 'T1' and eocLevel =
	 * 'region_id'. DISTINCT_ROOT_ENTITY removes duplicate root entities from the returned list in
	 * memory, not in the SQL.
	 */
	private static Criteria getCriteria(org.hibernate.Session pSession, Map<String,String> pConditions) {
		Criteria tCriteria = pSession.createCriteria(EocIntgMapping.class);
		
		// 選擇條件時需要 Distinct Row
		tCriteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		
		if (pConditions.containsKey("tenant_id")) {
            tCriteria.add(Restrictions.eq("tenantId", pConditions.get("tenant_id")));
        }
		if (pConditions.containsKey("prod_name")) {
            tCriteria.add(Restrictions.eq("productName", pConditions.get("prod_name")));
        }
		if (pConditions.containsKey("eoc_id")) {
            tCriteria.add(Restrictions.eq("eocId", pConditions.get("eoc_id")));
        }
		if (pConditions.containsKey("eoc_level")) {
            tCriteria.add(Restrictions.eq("eocLevel", pConditions.get("eoc_level")));
        }
		if (pConditions.containsKey("product_uid")) {
            tCriteria.add(Restrictions.eq("productUid", pConditions.get("product_uid")));
        }
		if (pConditions.containsKey("intg_id")) {
            tCriteria.add(Restrictions.eq("intgId", pConditions.get("intg_id")));
        }
		if (pConditions.containsKey("region_type")) {
            tCriteria.add(Restrictions.eq("regionType", pConditions.get("region_type")));
        }
		
		// "uid" is a second key for the same productUid property as "product_uid"; if both are
		// given with different values, the two equalities are ANDed and no row can match.
		if (pConditions.containsKey("uid")) {
			tCriteria.add(Restrictions.eq("productUid", pConditions.get("uid")));
		}
		
		if (pConditions.containsKey("cloud_mapping_type")) {
			tCriteria.add(Restrictions.eq("cloudMappingType", pConditions.get("cloud_mapping_type")));
		}
		
		return tCriteria;
	}

	/**
	 * 依eocId進行重複過濾
	 */
    @Override
    public List<EocIntgMapping> fetchGroupByEocId(Map<String, String> pConditions) {
    	// Fetches with the same conditions as fetch, then keeps only the first entity seen for
    	// each eocId.
    	List<EocIntgMapping> list = this.fetch(pConditions);

    	// The toMap merge function keeps the earlier value on a key clash. For rows A(E1), B(E2),
    	// C(E1), the result is A and B, and C is dropped. The output order follows the map's
    	// iteration order, not the query order.
    	return list.stream().collect(Collectors.collectingAndThen(
    			Collectors.toMap(EocIntgMapping::getEocId, p -> p, (p, q) -> p), //以getEocId為key重複時保留第一次值
    			map -> new ArrayList<>(map.values()))
    			); //將map轉成List
    }

	@Override
	public List<EocIntgMapping> updateList(final List<EocIntgMapping> pList) {
		 
		// Each element is merged separately; the merged copy returned by save is discarded, so the
		// returned list holds the caller's own instances.
		for(EocIntgMapping tMapping : pList) {
			this.save(tMapping);
		}
		

		/**
		 * 有異動記錄時強制重置快取
		 */
		if(!pList.isEmpty()) {
			// 清除 tenant_product_dispatch_cachemap:
			cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode() + ":" + pList.get(0).getTenantId() + "*");
		    
		    // 清除 tenant_product_operation_cachemap:
			cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode() + ":" + pList.get(0).getTenantId() + "*");
		    
		    // 清除 om_tenant_cachemap:
			cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode() + "*");
		    
		    // 清除 (租戶的整個產品清單):
			String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pList.get(0).getTenantId();
			// Every eviction in this block uses the tenant of the first element only; entries for
			// other tenants that appear later in the list are left cached. For tenant T1, the
			// exact key removed is the tenant_product_mapping_list code followed by ":T1". The
			// pattern removals use the same prefix plus "*".
			cacheService.remove(tKey);
			
		    // Logs the thread id so that evictions from concurrent requests can be told apart in
		    // the log.
		    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：key = " + tKey);
		    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：tenant = " + pList.get(0).getTenantId());
		}

		return pList;
	}
	
	@Override
	public List<EocIntgMapping> updateCloudList(final List<EocIntgMapping> pList) {
		 
		// Same merge loop as updateList, but with no cache eviction, so cached tenant data may
		// still reflect the old rows.
		for(EocIntgMapping tMapping : pList) {
			this.save(tMapping);
		}

		return pList;
	}
	
	@Override
	public void clearList(final String pTenantId, final String pProductUid) {
		// Bulk-deletes every mapping for the tenant and product, then evicts the tenant caches in
		// the same callback. The eviction runs even if no row was deleted.
		this.getHibernateTemplate().execute(new HibernateCallback<EocIntgMapping>(){
			@Override
			public EocIntgMapping doInHibernate(Session pSession)
					throws HibernateException {
				// An HQL bulk delete goes straight to the database. It skips entity lifecycle
				// handling, so entities already loaded in the session are not updated by it.
				org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where tenantId is :tenantId and productUid is :productUid");
				tQ.setParameter("tenantId", pTenantId);
				tQ.setParameter("productUid", pProductUid);
				tQ.executeUpdate();
				
				/**
				 * 有異動記錄時強制重置快取
				 */
				// 清除 tenant_product_dispatch_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode() + ":" + pTenantId + "*");
			    
			    // 清除 tenant_product_operation_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode() + ":" + pTenantId + "*");
			    
			    // 清除 om_tenant_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode() + "*");
			    
			    // 清除 (租戶的整個產品清單):
				String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pTenantId;
				cacheService.remove(tKey);
				
			    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：key = " + tKey);
			    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：tenant = " + pTenantId);
				return null;
			}
		});
	}
	
	// 刪除指定父層id的子層映射
	@Override
	public void deleteChildMapping(long pId) {
		// Removes the rows whose eocIntgMapping association points at the given parent id. The
		// parent row and the cache are left untouched.
		this.getHibernateTemplate().execute(new HibernateCallback<EocIntgMapping>(){
			@Override
			public EocIntgMapping doInHibernate(Session pSession)
					throws HibernateException {
				// The path eocIntgMapping.id walks the self-reference on the entity; the id is
				// bound as a long.
				org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where eocIntgMapping.id is :id");
				tQ.setParameter("id", pId);
				tQ.executeUpdate();
				
				return null;
			}
		});
	}
	
	@Override
	public List<EocIntgMapping> getChildMapping(long pId) {
		// Loads the rows whose eocIntgMapping association has the given id, typed as
		// EocIntgMapping, inside a template-managed session.
		return this.getHibernateTemplate().execute(new HibernateCallback<List<EocIntgMapping>>(){

			@Override
			public List<EocIntgMapping> doInHibernate(Session pSession)
					throws HibernateException {
				org.hibernate.query.Query<EocIntgMapping> tQuery=pSession.createQuery("from EocIntgMapping where eocIntgMapping.id is :id",EocIntgMapping.class);
				tQuery.setParameter("id", pId);
				return tQuery.getResultList();
			}
		});
	}
	
	@Override
	public void clearListWithLevel(final String pTenantId, final String pProductUid, final String pLevel) {
		// pLevel chooses the scope of the delete. "Company" removes every row whose eocLevel is
		// not "region_id", "Region" removes only the "region_id" rows, and "All" removes both. Any
		// other value deletes nothing, yet the caches below are still evicted.
		this.getHibernateTemplate().execute(new HibernateCallback<EocIntgMapping>(){
			@Override
			public EocIntgMapping doInHibernate(Session pSession)
					throws HibernateException {

				// The comparison is case-sensitive, so "company" matches no branch; a null pLevel
				// throws NullPointerException here before anything is deleted.
				if(pLevel.equals("Company")) {
					org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where tenantId is :tenantId and productUid is :productUid and eocLevel is not :eocLevel");
					tQ.setParameter("tenantId", pTenantId);
					tQ.setParameter("productUid", pProductUid);
					tQ.setParameter("eocLevel", "region_id");
					tQ.executeUpdate();
					log.info("刪除運營配置資料: 租戶 = " + pTenantId + ", 產品主機 = " + pProductUid + ", 層級 = " + "公司/工廠");
				}else if(pLevel.equals("Region")) {
					org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where tenantId is :tenantId and productUid is :productUid and eocLevel is :eocLevel");
					tQ.setParameter("tenantId", pTenantId);
					tQ.setParameter("productUid", pProductUid);
					tQ.setParameter("eocLevel", "region_id");
					tQ.executeUpdate();
					log.info("刪除運營配置資料: 租戶 = " + pTenantId + ", 產品主機 = " + pProductUid + ", 層級 = " + "場域");
				}else if(pLevel.equals("All")) {
					org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where tenantId is :tenantId and productUid is :productUid");
					tQ.setParameter("tenantId", pTenantId);
					tQ.setParameter("productUid", pProductUid);
					tQ.executeUpdate();
					log.info("刪除運營配置資料: 租戶 = " + pTenantId + ", 產品主機 = " + pProductUid + ", 層級 = " + "全層級");
				}

				/**
				 * 有異動記錄時強制重置快取
				 */
				// 清除 tenant_product_dispatch_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode() + ":" + pTenantId + "*");
			    
			    // 清除 tenant_product_operation_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode() + ":" + pTenantId + "*");
			    
			    // 清除 om_tenant_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode() + "*");
			    
			    // 清除 (租戶的整個產品清單):
				String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pTenantId;
				// Like clearList, the eviction runs whichever branch was taken, including when no
				// branch matched.
				cacheService.remove(tKey);
				
			    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：key = " + tKey);
			    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：tenant = " + pTenantId);
				return null;
			}
		});
	}
	
	@Override
	public void deleteMapping(final String pTenantId, final String pLevel, final String pUid, final String pProdName, final String pEocId, final String pOmId) {
		// Deletes only the rows that match all six values (tenant, product uid, level, product
		// name, eocId and intgId), then evicts that tenant's caches.
		this.getHibernateTemplate().execute(new HibernateCallback<EocIntgMapping>(){
			@Override
			public EocIntgMapping doInHibernate(Session pSession)
					throws HibernateException {
				// The parameter name omId is bound to the intgId property, so the pOmId argument
				// is compared against intgId.
				org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where tenantId is :tenantId and productUid is :productUid "
						+ "and eocLevel is :eocLevel and productName is :prodName and eocId is :eocId and intgId is :omId");
				tQ.setParameter("tenantId", pTenantId);
				tQ.setParameter("productUid", pUid);
				tQ.setParameter("eocLevel", pLevel);
				tQ.setParameter("prodName", pProdName);
				tQ.setParameter("eocId", pEocId);
				tQ.setParameter("omId", pOmId);
				tQ.executeUpdate();
				log.info("刪除運營配置資料: 租戶 = " + pTenantId + ", 產品主機 = " + pUid + ", 層級 = " + pLevel + ", eoc = " + pEocId + ", om = " + pOmId);		
				/**
				 * 有異動記錄時強制重置快取
				 */
				// 清除 tenant_product_dispatch_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode() + ":" + pTenantId + "*");
			    
			    // 清除 tenant_product_operation_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode() + ":" + pTenantId + "*");
			    
			    // 清除 om_tenant_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode() + "*");
			    
			    // 清除 (租戶的整個產品清單):
				String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pTenantId;
				cacheService.remove(tKey);
				
			    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：key = " + tKey);
			    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：tenant = " + pTenantId);
				
				return null;
			}
		});
	}
	
	
	@Override
	public void deleteCloudMapping(String pTenantId, String pLevel, String cloudMappingType,
			String pUid, String productName, String pEocId, String intgId) {
		// Deletes only the rows that match all seven values, including cloudMappingType. Unlike
		// deleteMapping, no cache entry is evicted.
		this.getHibernateTemplate().execute(new HibernateCallback<EocIntgMapping>(){
			@Override
			public EocIntgMapping doInHibernate(Session pSession)
					throws HibernateException {
				org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where tenantId is :tenantId and productUid is :productUid "
						+ "and eocLevel is :eocLevel and cloudMappingType is :cloudMappingType and productName is :productName and eocId is :eocId and intgId is :intgId");
				tQ.setParameter("tenantId", pTenantId);
				tQ.setParameter("productUid", pUid);
				tQ.setParameter("eocLevel", pLevel);
				tQ.setParameter("cloudMappingType", cloudMappingType);
				tQ.setParameter("productName", productName);
				tQ.setParameter("eocId", pEocId);
				tQ.setParameter("intgId", intgId);
				tQ.executeUpdate();
				// The log line labels cloudMappingType as the level and prints the eocLevel value
				// separately.
				log.info("刪除云地映射運營配置資料: 租戶 = " + pTenantId + ", 產品主機 = " + pUid + ", 層級 = " + cloudMappingType + ", eoc = " + pEocId + ", om = " + intgId+ ", "
						+ " eocLevel=" + pLevel + ", "
						+ " prodName=" + productName );		
				return null;
			}
		});
	}
	
	@Override
	public void deleteCloudMapping(String pTenantId, String pProductUid, String pLevel, String cloudMappingType,
			String productName) {
		// A broader overload: with no eocId or intgId filter, it removes every row for the tenant,
		// product uid, level, mapping type and product name. No cache is evicted.
		this.getHibernateTemplate().execute(new HibernateCallback<EocIntgMapping>(){
			@Override
			public EocIntgMapping doInHibernate(Session pSession)
					throws HibernateException {
				org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where tenantId is :tenantId and productUid is :productUid "
						+ "and eocLevel is :eocLevel and cloudMappingType is :cloudMappingType and productName is :productName");
				tQ.setParameter("tenantId", pTenantId);
				tQ.setParameter("productUid", pProductUid);
				tQ.setParameter("eocLevel", pLevel);
				tQ.setParameter("cloudMappingType", cloudMappingType);
				tQ.setParameter("productName", productName);
				tQ.executeUpdate();
				log.info("刪除運營配置資料: 租戶 = " + pTenantId + ", 產品主機 = " + pProductUid + ", 層級 = " + cloudMappingType +", eocLevel=" + pLevel );		
				return null;
			}
		});
		
	}
	
	@Override
	public void deleteMappingByTenantId(final String pTenantId) {
		// Removes every mapping row for the tenant regardless of product or level, then evicts the
		// same tenant-scoped and shared cache entries as the other delete methods.
		this.getHibernateTemplate().execute(new HibernateCallback<EocIntgMapping>(){
			@Override
			public EocIntgMapping doInHibernate(Session pSession)
					throws HibernateException {
				org.hibernate.query.Query tQ=pSession.createQuery("delete EocIntgMapping where tenantId is :tenantId");
				tQ.setParameter("tenantId", pTenantId);
				tQ.executeUpdate();
				log.info("刪除租戶所有運營配置資料: 租戶 = " + pTenantId);		
				/**
				 * 有異動記錄時強制重置快取
				 */
				// 清除 tenant_product_dispatch_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_dispatch_cachemap.getCode() + ":" + pTenantId + "*");
			    
			    // 清除 tenant_product_operation_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.tenant_product_operation_cachemap.getCode() + ":" + pTenantId + "*");
			    
			    // 清除 om_tenant_cachemap:
				cacheService.removeByPattern(CacheMapTypeEnum.om_tenant_cachemap.getCode() + "*");
			    
			    // 清除 (租戶的整個產品清單):
				String tKey = CacheMapTypeEnum.tenant_product_mapping_list.getCode() + ":" + pTenantId;
				cacheService.remove(tKey);
				
			    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：key = " + tKey);
			    log.info("[Thread.id " + Thread.currentThread().getId() + "]"+"清除快取(租戶的整個產品清單)：tenant = " + pTenantId);
				
				return null;
			}
		});
	}
}
