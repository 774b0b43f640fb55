/*
 * Checked exception that always carries the state ADD_PRODUCT_INFO_REQUEST_NOT_EXIT, code 215. Its
 * four constructors mirror those of BaseException and pass that fixed state along. Creating one
 * therefore also logs its message at error level under the supplied class.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.ValidateStateEnum;

/**
 * 
 * AddProdNotExistException
 * 加購產品不存在exception
 *
 */
public class AddProdNotExistException extends BaseException{
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every constructor, so all instances report the same code.
	 */
	private static final ValidateStateEnum VALIDATE_STATE_ENUM = ValidateStateEnum.ADD_PRODUCT_INFO_REQUEST_NOT_EXIT;

	public AddProdNotExistException(Class<?> pClazz) {
	    super(pClazz, VALIDATE_STATE_ENUM);
	}
	
	public AddProdNotExistException(String pExceptionMsg, Class<?> pClazz) {
	    super(pExceptionMsg, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public AddProdNotExistException(Throwable pSrcException, Class<?> pClazz) {
	    super(pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}
	
	public AddProdNotExistException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz) {
	    super(pExceptionMsg, pSrcException, pClazz, VALIDATE_STATE_ENUM);
	}

}
