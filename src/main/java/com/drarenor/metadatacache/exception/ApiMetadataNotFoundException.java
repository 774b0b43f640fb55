/*
 * Checked exception tied to API_METADATA_NOT_FOUND, code 202. Each of its four constructors
 * forwards the optional message and cause, the logging class and that fixed state to
 * BaseException, which logs the message at error level as the object is built.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

public class ApiMetadataNotFoundException extends BaseException {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.API_METADATA_NOT_FOUND;

    public ApiMetadataNotFoundException(Class<?> pClazz) {
        super(pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiMetadataNotFoundException(String pExceptionMsg, Class<?> pClazz) {
        super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiMetadataNotFoundException(Throwable pSrcException, Class<?> pClazz) {
        super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

    public ApiMetadataNotFoundException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
        super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
    }

}
