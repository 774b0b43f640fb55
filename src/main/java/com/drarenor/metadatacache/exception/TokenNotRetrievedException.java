/*
 * Exception whose state is always TOKEN_NOT_RETRIEVED. Each of the four constructors forwards an
 * optional message and cause, along with the given class, to BaseException and supplies the one
 * fixed state.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * TokenNotRetrievedException
 * token取得失敗exception
 */
public class TokenNotRetrievedException extends BaseException {

    private static final long serialVersionUID = 1L;
    /**
     * Not settable per instance; ErrorCodeEnum maps it to "P.MDC.500.0205".
     */
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.TOKEN_NOT_RETRIEVED;

    public TokenNotRetrievedException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public TokenNotRetrievedException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public TokenNotRetrievedException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public TokenNotRetrievedException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
