/*
 * Exception that always reports the TENANT_RELATION_ALREADY_EXISTS state. Its four constructors
 * only vary in whether a message and an underlying cause are given, and each forwards them
 * together with the calling class and this state to BaseException.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * TenantIdRelationAlreadyExistsException
 * 租戶關聯已存在exception
 */
public class TenantIdRelationAlreadyExistsException extends BaseException {

    private static final long serialVersionUID = 1L;
    /**
     * Fixed for every instance; its code looks up "P.MDC.500.0217" in ErrorCodeEnum's map.
     */
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.TENANT_RELATION_ALREADY_EXISTS;

    public TenantIdRelationAlreadyExistsException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public TenantIdRelationAlreadyExistsException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public TenantIdRelationAlreadyExistsException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public TenantIdRelationAlreadyExistsException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
