/*
 * Checked exception tagged with API_NAME_NOT_EXIT, code 201. Its four constructors cover every mix
 * of message and cause, and all hand the same fixed state to BaseException, which logs the message
 * at error level when the exception is constructed.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

public class ApiNameNotExistException extends BaseException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.API_NAME_NOT_EXIT;

    public ApiNameNotExistException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiNameNotExistException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiNameNotExistException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiNameNotExistException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
