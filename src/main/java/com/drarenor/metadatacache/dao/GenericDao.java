package com.drarenor.metadatacache.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 通用CRUD数据访问接口
 */
public interface GenericDao<T, PK extends Serializable> {
	public List<T> getAll();

	/**
	 * Takes a list of entities supplied by the caller instead of an id.
	 */
	public List<T> getDistinct(List<T> items);
    /**
     * get
     * describe: 加載Entity
     * return
     */
    public T get(PK id);

    /**
     * exists
     * describe: 是否存在
     * return
     */
    public boolean exists(PK id);

    /**
     * save
     * describe: 保存Entity
     * return
     */
    public T save(T entity);

    /**
     * remove
     * describe: 刪除主鍵數據
     */
    public void remove(PK id);

    /**
     * query by example
     * describe: 搜索（実体）
     * return
     */
    public List<T> findByExample(T entity);

    /**
     * get example using Like
     * describe: Like 搜索
     * return
     */
    List<T> findByExampleLike(T entity, Class<T> clazz);

    /**
     * Returns nothing, unlike save, which hands back the entity.
     */
    void saveOrupdate(T entity);
}
