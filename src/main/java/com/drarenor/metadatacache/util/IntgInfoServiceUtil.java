package com.drarenor.metadatacache.util;

import com.drarenor.metadatacache.services.IntgInfoService;
import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>
 * <strong> 用於呼叫 {@link IntgInfoService} 中的方法 </strong>
 * <p>
 * 其他專案要調用 intgInfoService 的方法，需引用此 util class，並透過此 class 的方法來調用需要的 method。
 * <p>
 * 注意：雖然 method 需要使用 static modifier 加以修飾，但 method 中調用的 IntgInfoService 物件內變數並非為 static，因此在此 class 注入 IntgInfoService 時，同時透過繼承的
 * 抽象類別<strong>  GenericServiceUtil
 * </strong>所實作的 {@link GenericServiceUtil#setService(Object)}，將 IntgInfoService 物件設置至此 class，
 * 並將該物件的 reference 存放在 private 的 static modifier 中，因此 method 可直接引用該 static modifier，來解決 non-static variable 無法在 static method 中使用的問題。
 * 
 */
@Service
public class IntgInfoServiceUtil extends GenericServiceUtil<IntgInfoService> {

    /**
     * Static holder for the injected bean. It is null until Spring runs the setter, and static
     * calls made before then fail with NullPointerException.
     */
    private static IntgInfoService service;

    @Override
    @Autowired
    public void setService(IntgInfoService pService) {

        // Writes shared static state, so each newly wired instance replaces the previous bean.
        service = pService;
    }

    public static JsonNode getIntgInfo(String pEntId, String pTenantId, String pProdName,
	    String pUid) throws Exception {

	// Forwards all four arguments unchanged and rethrows any exception.
	return service.getIntgInfo(pEntId, pTenantId, pProdName, pUid);
    }
}
