/*
 * Exception fixed to the MULTIPLE_PRODUCT_ERR state. Every constructor passes along whichever of
 * message and cause it received, plus the calling class, and adds that same state before
 * delegating to BaseException.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * MultipleProdException
 * API對應多個產品且無法依配置判定exception
 */
public class MultipleProdException extends BaseException {

    private static final long serialVersionUID = 1L;
    /**
     * A constant rather than a parameter, so ErrorCodeEnum always resolves these to
     * "P.MDC.500.0320".
     */
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.MULTIPLE_PRODUCT_ERR;

    public MultipleProdException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public MultipleProdException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public MultipleProdException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public MultipleProdException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
