/*
 * Records the version an app reports for a tenant. It looks up rows by tenant_id and app_id,
 * inserts one row when none exist, and otherwise overwrites the version on every row found. The
 * response has only the validation state's code and localized description.
 */
package com.drarenor.metadatacache.apiservice;

import com.drarenor.metadatacache.constant.JsonSchemaFileConstant;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.drarenor.metadatacache.dao.AppSupportVersionDao;
import com.drarenor.metadatacache.exception.BaseException;
import com.drarenor.metadatacache.model.AppSupportVersion;
import com.drarenor.metadatacache.model.StateCode;
import com.drarenor.metadatacache.validator.ValidatorResult;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 產品名稱與版本更新通知：新增租戶 appid 的版本，已有時更新其版本。
 */
@Service
public class AppSupportVersionAddService extends AbstractApiService {

    @Autowired
    private AppSupportVersionDao appSupportVersionDao;

    public AppSupportVersionAddService() {
        this.jsonSchemaFileName = JsonSchemaFileConstant.APP_SUPPORT_VERSION_ADD_SCHEMA;
    }

    @Override
    protected Map<String, Object> processData(ValidatorResult pValidatorResult) throws BaseException, Exception {
        JsonNode tRequestJsonNode = pValidatorResult.getJsonContent();
        log.info("[Thread.id " + Thread.currentThread().getId() + "]接口: " + this.getClass() + ", 原始訊息: " + tRequestJsonNode);
        // All three fields are read with get(...).asText() and no null check, so the request must
        // carry tenant_id, app_id and version.
        String tTenantId = tRequestJsonNode.get(MdcConstant.TENANT_ID).asText();
        String tAppId = tRequestJsonNode.get(MdcConstant.APP_ID).asText();
        String tVersion = tRequestJsonNode.get(MdcConstant.VERSION).asText();

        // Both conditions are always present, so the fetch matches on the tenant and app pair.
        Map<String, String> tConditions = new HashMap<>();
        tConditions.put(MdcConstant.TENANT_ID, tTenantId);
        tConditions.put(MdcConstant.APP_ID, tAppId);
        List<AppSupportVersion> tAppSupportVersionList = appSupportVersionDao.fetch(tConditions);
        if (tAppSupportVersionList.isEmpty()) {
            AppSupportVersion tAppSupportVersion = new AppSupportVersion();
            tAppSupportVersion.setTenantId(tTenantId);
            tAppSupportVersion.setAppId(tAppId);
            tAppSupportVersion.setAppVersion(tVersion);
            // Each time field gets its own Calendar.getInstance call, so on insert the build time
            // and the update time can differ slightly.
            tAppSupportVersion.setBuildTime(Calendar.getInstance());
            tAppSupportVersion.setLastUpdateTime(Calendar.getInstance());
            appSupportVersionDao.add(tAppSupportVersion);
        } else {
            // If several rows share the pair, each gets the new version and its own update time in
            // its own update call. The build time is left unchanged.
            for (AppSupportVersion tAppSupportVersion : tAppSupportVersionList) {
                tAppSupportVersion.setAppVersion(tVersion);
                tAppSupportVersion.setLastUpdateTime(Calendar.getInstance());
                appSupportVersionDao.update(tAppSupportVersion);
            }
        }

        StateCode tStateCode = getStateCode(pValidatorResult.getState().getCode());
        return converJsonNodeToMap(createResponseJsonNode(tStateCode.getCode(), getDescriptionByLocale(tStateCode, locale), null));
    }
}
