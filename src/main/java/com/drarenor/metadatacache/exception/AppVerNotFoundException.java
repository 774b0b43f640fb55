/*
 * Checked exception reporting APP_VER_NOT_FOUND, code 207. Its four constructors differ only in
 * whether a message or cause is given, and each passes the fixed state to BaseException, which
 * logs at error level during construction.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

public class AppVerNotFoundException extends BaseException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.APP_VER_NOT_FOUND;

    public AppVerNotFoundException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public AppVerNotFoundException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public AppVerNotFoundException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public AppVerNotFoundException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
