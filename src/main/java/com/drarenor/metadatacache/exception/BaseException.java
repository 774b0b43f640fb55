/*
 * Base checked exception that records a GenericStateEnum and logs its own message at error level
 * through a logger named after the class the caller supplies. The four constructors differ only in
 * whether a message and a cause are given. Subclasses pass a fixed state, which callers read back
 * with getStateEnum.
 */
package com.drarenor.metadatacache.exception;

import com.drarenor.metadatacache.enums.GenericStateEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BaseException
 * 自訂的Exception的Base
 *
 */
public class BaseException extends Exception {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 錯誤訊息的log enum
	 */
	private GenericStateEnum stateEnum;
	
	/**
	 * Logger
	 */
	protected final Log gLog;
	
	/**
	 * Source exception
	 */
	protected final Throwable gSourceException;

	public BaseException(Class<?> pClazz, GenericStateEnum pStateEnum) {
	    super();
	    this.setStateEnum(pStateEnum);
		gLog = LogFactory.getLog(pClazz);
		gSourceException = null;
		// Logging happens at construction, so an exception that is created but never thrown is
		// still logged. With no message given, getMessage returns null here.
		gLog.error(this.getMessage());
	}
	
	public BaseException(String pExceptionMsg, Class<?> pClazz, GenericStateEnum pStateEnum) {
	    super(pExceptionMsg);
	    this.setStateEnum(pStateEnum);
		gLog = LogFactory.getLog(pClazz);
		gSourceException = null;
		gLog.error(this.getMessage());
	}
	
	public BaseException(Throwable pSrcException, Class<?> pClazz, GenericStateEnum pStateEnum) {
	    // Throwable's cause-only constructor sets the message to the cause's toString, so that
	    // text is what gets logged.
	    super(pSrcException);
	    this.setStateEnum(pStateEnum);
		gLog = LogFactory.getLog(pClazz);
		gSourceException = pSrcException;
		gLog.error(this.getMessage());
	}
	
	public BaseException(String pExceptionMsg, Throwable pSrcException, Class<?> pClazz, GenericStateEnum pStateEnum) {
		super(pExceptionMsg, pSrcException);
		this.setStateEnum(pStateEnum);
		gLog = LogFactory.getLog(pClazz);
		gSourceException = pSrcException;
		gLog.error(this.getMessage());
	}

	public GenericStateEnum getStateEnum() {
	    return stateEnum;
	}

	public void setStateEnum(GenericStateEnum pStateEnum) {
	    this.stateEnum = pStateEnum;
	}
	

}
