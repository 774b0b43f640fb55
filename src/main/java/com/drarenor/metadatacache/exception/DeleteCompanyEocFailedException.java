/*
 * Checked exception carrying DELETE_COMPANY_EOC_FAILED, code 311. Its four constructors match
 * those of BaseException, adding only that fixed state, so every instance reports the same code.
 * Each instance logs its message at error level under the given class as soon as it is created.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * 
 * DeleteCompanyEocFailedException
 * 刪除公司EOC失敗Exception
 *
 */
public class DeleteCompanyEocFailedException extends BaseException { 
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.DELETE_COMPANY_EOC_FAILED;

	public DeleteCompanyEocFailedException(Class<?> pClazz) {
		super(pClazz, VALIDATE_STATE_ENUM);
	}
	
	public DeleteCompanyEocFailedException(String pExceptionMsg, Class<?> pClazz) {
		super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public DeleteCompanyEocFailedException(Throwable pSrcException, Class<?> pClazz) {
		super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public DeleteCompanyEocFailedException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
		super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}

}
