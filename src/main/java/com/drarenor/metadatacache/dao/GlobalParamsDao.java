/*
 * Extends Long-keyed GenericDao CRUD for GlobalParam with one combined-condition search taking a
 * string parameter map.
 */
package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.GlobalParam;

import java.util.List;
import java.util.Map;

public interface GlobalParamsDao extends GenericDao<GlobalParam, Long> {

    /**
     * fetch
     * describe: 条件组合搜索
     * return
     */
    public List<GlobalParam> fetch(Map<String, String> params);
}
