/*
 * Checked exception bound to the state EOC_SITE_INFO_NOT_RETRIEVED, code 213. Each of its four
 * constructors passes the optional message and cause, the logging class and that state to
 * BaseException. The message is logged at error level when the exception is built.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * 
 * EocCompanyInfoRetrievedException
 * 營運據點info不存在狀態Exception
 *
 */
public class EocCompanyInfoRetrievedException extends BaseException {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All constructors share this one state, so getStateEnum returns it for every instance.
	 */
	private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.EOC_SITE_INFO_NOT_RETRIEVED;

	public EocCompanyInfoRetrievedException(Class<?> pClazz) {
	    super(pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocCompanyInfoRetrievedException(String pExceptionMsg, Class<?> pClazz) {
	    super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocCompanyInfoRetrievedException(Throwable pSrcException, Class<?> pClazz) {
	    super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocCompanyInfoRetrievedException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
	    super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}

}
