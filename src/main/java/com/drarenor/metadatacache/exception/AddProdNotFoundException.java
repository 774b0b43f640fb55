/*
 * Exception that always carries the ADD_PRODUCT_INFO_NOT_FOUND state. Its four constructors differ
 * only in whether a message and a cause are supplied, and each one passes the class argument and
 * that fixed state on to BaseException.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * AddProdNotFoundException
 * 加購產品資訊查無資料exception
 */
public class AddProdNotFoundException extends BaseException {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance, so a caller cannot choose another state; through ErrorCodeEnum it
     * maps to "P.MDC.500.0214".
     */
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.ADD_PRODUCT_INFO_NOT_FOUND;

    public AddProdNotFoundException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public AddProdNotFoundException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public AddProdNotFoundException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public AddProdNotFoundException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
