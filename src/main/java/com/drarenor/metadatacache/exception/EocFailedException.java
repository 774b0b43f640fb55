/*
 * Checked exception bound to EOC_FAILED, code 601. Its four constructors forward the optional
 * message and cause, the logging class and that state to BaseException. BaseException logs the
 * message at error level as soon as the object is constructed.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * 
 * EocFailedException
 * 更新EOC權限LEVEL異常Exception
 *
 */
public class EocFailedException extends BaseException {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.EOC_FAILED;

	public EocFailedException(Class<?> pClazz) {
	    super(pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocFailedException(String pExceptionMsg, Class<?> pClazz) {
	    super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocFailedException(Throwable pSrcException, Class<?> pClazz) {
	    super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocFailedException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
	    super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}

}
