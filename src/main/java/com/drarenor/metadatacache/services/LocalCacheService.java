/*
 * Purely in-process cache with no Redis behind it, held per running instance and cleared only
 * through remove.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.metadatacache.enums.CacheMapTypeEnum;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 本地 (行程內) 快取：每種 CacheMapTypeEnum 一個兩層 Map，第一層鍵 (如 api 名稱) → 第二層鍵 (如租戶) → 值。
 */
@Service
public class LocalCacheService {

    private final Map<CacheMapTypeEnum, Map<String, Map<String, Object>>> cache = new ConcurrentHashMap<>();

    public Object getFromL2Cache(CacheMapTypeEnum pType, String pKey, String pSubKey) {
        // Null keys are stored and looked up as the empty string because ConcurrentHashMap rejects
        // null keys; a type that was never written falls back to an empty map.
        Map<String, Object> tSubMap = cache.getOrDefault(pType, Map.of()).get(Objects.toString(pKey, ""));
        return tSubMap == null ? null : tSubMap.get(Objects.toString(pSubKey, ""));
    }

    public void putToL2Cache(CacheMapTypeEnum pType, String pKey, String pSubKey, Object pValue) {
        // computeIfAbsent creates missing levels atomically, so concurrent first writes for a type
        // or key share one map.
        cache.computeIfAbsent(pType, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(Objects.toString(pKey, ""), k -> new ConcurrentHashMap<>())
                .put(Objects.toString(pSubKey, ""), pValue);
    }

    /** 清除第一層鍵下的所有值 (如某 api 所有租戶的快取)。 */
    public void remove(CacheMapTypeEnum pType, String pKey) {
        Map<String, Map<String, Object>> tTypeMap = cache.get(pType);
        if (tTypeMap != null) {
            tTypeMap.remove(Objects.toString(pKey, ""));
        }
    }
}
