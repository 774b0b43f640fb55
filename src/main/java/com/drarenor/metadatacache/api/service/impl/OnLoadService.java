/*
 * Logs a single info line when the module's on-load hook runs. It implements IOnLoadService and
 * keeps no state.
 */
package com.drarenor.metadatacache.api.service.impl;

import com.drarenor.metadatacache.api.service.IOnLoadService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OnLoadService implements IOnLoadService {

    private final Log log = LogFactory.getLog(getClass());

    @Override
    public void onLoad() {
        log.info("Module MDC load");
    }
}
