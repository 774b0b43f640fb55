/*
 * Exposes one Spring REST endpoint, /mdctest/test01, that writes the field-injected
 * PlatformTransactionManager bean to standard output and returns a constant string, reading no
 * request input.
 */
package com.drarenor.metadatacache.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mdctest")
public class MdcTestController {
    @Autowired
    PlatformTransactionManager transactionManager;
	
	@RequestMapping("/test01")
	public Object test01() {
		System.out.println(transactionManager);
		return "ddd";
	}
	
}
