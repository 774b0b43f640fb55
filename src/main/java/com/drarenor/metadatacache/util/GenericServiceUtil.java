package com.drarenor.metadatacache.util;

/**
 * FOR GENERIC SERVICE UTIL
 * <p>
 * 通過繼承此類別來實作各 service 自己的 service Util，
 * 透過 setService() 來設定該 service 自己的物件，使其可透過 xxxService.xxxMethod() 來使用該物件中的方法。
 * <p>
 * 此處使用泛型宣告，為了要使後續透過此類別來實際調用的 service 物件，在 static 的 private variable
 * 可正確地繼承此類別，並使該物件可正確的呼叫到需要的 method
 */
public abstract class GenericServiceUtil<T> {

    /**
     * <p> 將 service 物件傳入此方法來設置到此類別
     * 
     * </p>
     * 
     */
    public abstract void setService(T service);

}
