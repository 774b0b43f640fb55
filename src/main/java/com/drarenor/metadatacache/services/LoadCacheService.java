/*
 * Two-level read-through cache. Values are parsed from Redis hash fields into a per-process map on
 * first read and served locally afterwards. Writes go to Redis first and then to the local map,
 * and removal drops a whole map key from both.
 */
package com.drarenor.metadatacache.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 載入型快取 (如 API 基本資訊)：本地副本在前，Redis 快取 Map (hash，值為 JSON) 在後。
 */
@Service
public class LoadCacheService {

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Maps map key → field → parsed value, with ConcurrentHashMap at both levels for concurrent
     * callers.
     */
    private final Map<String, Map<String, Object>> data = new ConcurrentHashMap<>();

    @Autowired
    private MdcCacheService cacheService;

    /** 快取 Map pMapKey 中欄位 pField 的值：先查本地，再查 Redis；都沒有時回傳 null。 */
    public Object getData(String pMapKey, String pField) {
        Map<String, Object> tLocal = data.get(pMapKey);
        if (tLocal != null && tLocal.containsKey(pField)) {
            // A locally held value wins even if Redis has changed since; only removeData or
            // putData in this process refreshes it.
            return tLocal.get(pField);
        }
        String tJson = cacheService.getCacheMapValue(pMapKey, pField);
        if (tJson == null) {
            // Misses are not remembered locally, so each lookup of an absent field goes back to
            // Redis.
            return null;
        }
        try {
            Object tValue = mapper.readValue(tJson, Object.class);
            data.computeIfAbsent(pMapKey, k -> new ConcurrentHashMap<>()).put(pField, tValue);
            return tValue;
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void putData(String pMapKey, String pField, Object pValue) {
        try {
            cacheService.setCacheMapValue(pMapKey, pField, mapper.writeValueAsString(pValue));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
        data.computeIfAbsent(pMapKey, k -> new ConcurrentHashMap<>()).put(pField, pValue);
    }

    /** 清除整個快取 Map (本地與 Redis)。 */
    public void removeData(String pMapKey) {
        data.remove(pMapKey);
        cacheService.remove(pMapKey);
    }

    /** 本地已載入的資料：快取 Map 鍵 → (欄位 → 值)。 */
    public Map<String, Object> showData() {
        // Copies only the outer map; the inner field maps are the live ones.
        return new HashMap<>(data);
    }
}
