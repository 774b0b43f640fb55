/*
 * Exception bound to the PROD_TYPE_NOT_FOUND state. The overloads cover a bare class argument, a
 * message, a cause, or both message and cause; all of them delegate to BaseException with the same
 * state.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * ProdTypeNotFoundException
 * 產品類型查無資料exception
 */
public class ProdTypeNotFoundException extends BaseException {

    private static final long serialVersionUID = 1L;
    /**
     * Single state for the class, which ErrorCodeEnum turns into "P.MDC.500.0301" when looked up
     * by its code.
     */
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.PROD_TYPE_NOT_FOUND;

    public ProdTypeNotFoundException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public ProdTypeNotFoundException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public ProdTypeNotFoundException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public ProdTypeNotFoundException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
