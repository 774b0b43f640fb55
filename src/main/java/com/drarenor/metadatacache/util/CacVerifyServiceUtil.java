package com.drarenor.metadatacache.util;

import com.drarenor.metadatacache.services.CacVerifyService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>
 * <strong> FOR CacVerifyService invoker </strong>
 * <p>
 * 其他專案要調用 cacVerifyService 的方法，需引用此 util class，並透過此 class 的方法來調用需要的 method。
 * <p>
 * 注意：雖然 method 需要使用 static modifier 加以修飾，但 method 中調用的 CacVerifyService 物件內變數並非為 static，因此在此 class 注入 CacVerifyService 時，同時透過繼承的
 * GenericServiceUtil 所實作的 {@link GenericServiceUtil#setService(Object)}，將 CacVerifyService 物件設置至此 class，
 * 並將該物件的 reference 存放在 private 的 static modifier 中，因此 method 可直接引用該 static modifier，來解決 non-static variable 無法在 static method 中使用的問題。
 * 
 */
@Service
public class CacVerifyServiceUtil extends GenericServiceUtil<CacVerifyService> {

    /**
     * Holds the Spring-injected bean in a static field so static methods can reach it. It stays
     * null until Spring calls the setter, so calling before the context starts throws
     * NullPointerException.
     */
    private static CacVerifyService service;

    @Override
    @Autowired
    public void setService(CacVerifyService pService) {

        // An instance setter writes shared static state, so the last instance wired replaces the
        // bean for every caller.
        service = pService;
    }

    /**
     * <p>
     * 取得所有啟用之系統模組代碼清單。
     * 
     * @param tenantId 
     * @param pUserToken
     * 
     * @return
     * @throws Exception
     */
    public static List<String> getEnabledModules(String tenantId, String pUserToken)
	    throws Exception {
	// Delegates directly, passing arguments through unchecked.
	return service.getEnabledModules(tenantId, pUserToken);
    }
}
