/*
 * Checked exception carrying EOC_ENTERPRISE_INFO_NOT_RETRIEVED, code 211. Its four constructors
 * cover every combination of message and cause and hand the same fixed state to BaseException.
 * Creating an instance logs its message at error level under the supplied class.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * 
 * EocEnterpriseInfoRetrievedException
 * 集團不存在狀態Exception
 *
 */
public class EocEnterpriseInfoRetrievedException extends BaseException {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.EOC_ENTERPRISE_INFO_NOT_RETRIEVED;

	public EocEnterpriseInfoRetrievedException(Class<?> pClazz) {
	    super(pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocEnterpriseInfoRetrievedException(String pExceptionMsg, Class<?> pClazz) {
	    super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocEnterpriseInfoRetrievedException(Throwable pSrcException, Class<?> pClazz) {
	    super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public EocEnterpriseInfoRetrievedException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
	    super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}

}
