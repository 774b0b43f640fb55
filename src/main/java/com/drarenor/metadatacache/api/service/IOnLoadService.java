package com.drarenor.metadatacache.api.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;

public interface IOnLoadService extends DWService {

    @AllowAnonymous  // annotation for api gateway exemption
    @DWOnLoad       // annotation for identify this method is a onload service
    public void onLoad();

}
