/*
 * Serves StateCode lookups from a static in-memory map that is shared by all instances of this
 * class. The map is filled with every row at startup and falls back to the database on a miss.
 */
package com.drarenor.metadatacache.dao.impl;

import com.drarenor.metadatacache.dao.StateCodeDao;
import com.drarenor.metadatacache.model.StateCode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * 
 * StateCodeDaoImpl
 * StateCodeDao實作類
 *
 */
@Service
public class StateCodeDaoImpl extends GenericDaoImpl<StateCode, String> implements StateCodeDao {
	
	/**
	 * 狀態值的cache
	 */
	private static Map<String, StateCode> STATE_MAP = new ConcurrentHashMap<>();
	
	public StateCodeDaoImpl() {
	    super(StateCode.class);
	}
	
	/**
	 * 初始化狀態值的mapping表
	 */
	@PostConstruct
	public void init() {
		List<StateCode> states = getAll();
		
		if (CollectionUtils.isNotEmpty(states)) {
			states.forEach(one -> {
				STATE_MAP.put(one.getCode(), one);
			});
		}
	}
	
	@Override
	public StateCode getStateCodeByCode(final String pStateCode) {
		
		//取得狀態值
		StateCode code = STATE_MAP.get(pStateCode);
		
		//若取得的狀態值不為空，表示此狀態值是存在的，且已存放在cache裡了，
		//直接送出狀態值
		if (code != null) {
			return code;
		}
		
		//若取得的狀態值為空，表示此狀態值不存在於cache裡，
		//所以從db搜尋狀態值
		code = get(pStateCode);
		
		//若從db搜尋到的狀態值不為空時，表示此狀態值存在於db裡，
		//但無在cache裡，故將其葉加入到cache裡
		if (code != null) {
			STATE_MAP.put(code.getCode(), code);
		}
		
		// Returns null for a code absent from the database. Misses are not cached, so each such
		// lookup queries the database again.
		return code; 
	}
 
}
