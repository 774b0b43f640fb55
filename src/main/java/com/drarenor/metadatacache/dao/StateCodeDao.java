package com.drarenor.metadatacache.dao;

import com.drarenor.metadatacache.model.StateCode;

/**
 * Does not extend GenericDao, so state codes have only this single lookup.
 */
public interface StateCodeDao {
    /**
     * get StateCode By State Code
     * return StateCode
     */
    public StateCode getStateCodeByCode (String stateCode);
}
