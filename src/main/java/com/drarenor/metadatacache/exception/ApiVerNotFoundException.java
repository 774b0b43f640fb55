/*
 * Checked exception reporting API_VER_NOT_FOUND, code 203. Its constructors pass an optional
 * message, an optional cause and the logging class to BaseException together with that fixed
 * state. Construction alone logs the message at error level.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

public class ApiVerNotFoundException extends BaseException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.API_VER_NOT_FOUND;

    public ApiVerNotFoundException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiVerNotFoundException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiVerNotFoundException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiVerNotFoundException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
