/*
 * Wraps a Jedis connection pool for plain values, Redis hashes, key scans and a simple distributed
 * lock. Plain values are written as JSON and parsed back leniently, while hash field values are
 * read and written as raw strings. @DependsOn makes the pool wait until MdcApplicationParameter is
 * ready, and each method borrows a connection and returns it through try-with-resources.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.metadatacache.MdcApplicationParameter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

import redis.clients.jedis.DefaultJedisClientConfig;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.params.ScanParams;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.resps.ScanResult;

/**
 * Redis 快取：值以 JSON 文字存放 (讀回為 Map/List/String/數值)，快取 Map 為 Redis hash (欄位值原樣存放)。
 */
@Service
@DependsOn("mdcApplicationParameter")
public class MdcCacheService {

    private static final String LOCK_PREFIX = "espmdc:lock:";
    /**
     * Lock keys expire after 60 s even if unLock is never called, and lock() polls for at most 10
     * s.
     */
    private static final long LOCK_EXPIRE_MS = 60000L;
    private static final long LOCK_WAIT_MS = 10000L;
    /**
     * Deletes the lock only while it still holds this caller's token, so a lock that expired and
     * was taken again elsewhere is not released.
     */
    private static final String UNLOCK_SCRIPT =
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";

    private final Log log = LogFactory.getLog(getClass());
    /**
     * Because trailing tokens are rejected, text such as 12 abc fails to parse and read() returns
     * it as a plain string.
     */
    private final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
    /**
     * Lock tokens are kept per thread and key, so unLock must run on the thread that called lock.
     */
    private final ThreadLocal<Map<String, String>> lockTokens = ThreadLocal.withInitial(HashMap::new);
    private JedisPool pool;

    @PostConstruct
    public void init() {
        // An empty password becomes null, so no AUTH is sent.
        pool = new JedisPool(new HostAndPort(MdcApplicationParameter._REDIS_HOST, Integer.parseInt(MdcApplicationParameter._REDIS_PORT)),
                DefaultJedisClientConfig.builder().database(MdcApplicationParameter._REDIS_DB)
                        .password(StringUtils.defaultIfEmpty(MdcApplicationParameter._REDIS_PASSWORD, null)).build());
    }

    @PreDestroy
    public void close() {
        pool.close();
    }

    /** 取值；快取 Map (hash) 的鍵回傳其欄位與值。鍵不存在時回傳 null。 */
    public Object get(String pKey) {
        try (Jedis tJedis = pool.getResource()) {
            try {
                return read(tJedis.get(pKey));
            } catch (JedisDataException e) {
                // GET on a hash fails with a wrong-type error; the key is then read as a hash,
                // with fields sorted by name and each value parsed like a plain value.
                Map<String, Object> tMap = new TreeMap<>();
                tJedis.hgetAll(pKey).forEach((f, v) -> tMap.put(f, read(v)));
                return tMap;
            }
        }
    }

    public void set(String pKey, Object pValue) {
        setSync(pKey, pValue);
    }

    public void setSync(String pKey, Object pValue) {
        try (Jedis tJedis = pool.getResource()) {
            tJedis.set(pKey, write(pValue));
        }
    }

    public void setSyncTimeOut(String pKey, Object pValue, long pSeconds) {
        try (Jedis tJedis = pool.getResource()) {
            // setex takes seconds and sets the value and its expiry in one command.
            tJedis.setex(pKey, pSeconds, write(pValue));
        }
    }

    public void remove(String pKey) {
        try (Jedis tJedis = pool.getResource()) {
            tJedis.del(pKey);
        }
    }

    public void removeByPattern(String pPattern) {
        Set<String> tKeys = getKeysByPattern(pPattern);
        if (!tKeys.isEmpty()) {
            try (Jedis tJedis = pool.getResource()) {
                // The keys found by the scan are deleted in one DEL; keys created after the scan
                // are not removed.
                tJedis.del(tKeys.toArray(new String[0]));
            }
            log.info("清除快取: " + pPattern + " (" + tKeys.size() + ")");
        }
    }

    public Set<String> getKeysByPattern(String pPattern) {
        Set<String> tKeys = new HashSet<>();
        // count is only a hint per SCAN step. The HashSet absorbs keys that SCAN returns more than
        // once, and the loop ends when the cursor returns to 0.
        ScanParams tParams = new ScanParams().match(pPattern).count(1000);
        try (Jedis tJedis = pool.getResource()) {
            String tCursor = ScanParams.SCAN_POINTER_START;
            do {
                ScanResult<String> tResult = tJedis.scan(tCursor, tParams);
                tKeys.addAll(tResult.getResult());
                tCursor = tResult.getCursor();
            } while (!ScanParams.SCAN_POINTER_START.equals(tCursor));
        }
        return tKeys;
    }

    /** 取得分佈式鎖 (最多等待 LOCK_WAIT_MS)；取得時回傳 true，鎖在 LOCK_EXPIRE_MS 後自動失效。 */
    public boolean lock(String pKey) throws InterruptedException {
        String tToken = UUID.randomUUID().toString();
        long tDeadline = System.currentTimeMillis() + LOCK_WAIT_MS;
        while (true) {
            try (Jedis tJedis = pool.getResource()) {
                // SET NX PX takes the lock and its expiry atomically. If the same thread locks the
                // same key again, it waits like any other caller, so the lock is not reentrant.
                if ("OK".equals(tJedis.set(LOCK_PREFIX + pKey, tToken, SetParams.setParams().nx().px(LOCK_EXPIRE_MS)))) {
                    lockTokens.get().put(pKey, tToken);
                    return true;
                }
            }
            if (System.currentTimeMillis() >= tDeadline) {
                log.info("未取得鎖: " + pKey);
                return false;
            }
            Thread.sleep(100);
        }
    }

    /** 釋放本執行緒以 lock 取得的鎖；未取得或已被他人取得時不動作。 */
    public void unLock(String pKey) {
        String tToken = lockTokens.get().remove(pKey);
        if (tToken != null) {
            try (Jedis tJedis = pool.getResource()) {
                tJedis.eval(UNLOCK_SCRIPT, Collections.singletonList(LOCK_PREFIX + pKey), Collections.singletonList(tToken));
            }
        }
    }

    public String getCacheMapValue(String pMapKey, String pKey) {
        try (Jedis tJedis = pool.getResource()) {
            return tJedis.hget(pMapKey, pKey);
        }
    }

    public void setCacheMapValue(String pMapKey, String pKey, String pValue) {
        try (Jedis tJedis = pool.getResource()) {
            tJedis.hset(pMapKey, pKey, pValue);
        }
    }

    private String write(Object pValue) {
        try {
            return mapper.writeValueAsString(pValue);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("value can't be cached as JSON", e);
        }
    }

    private Object read(String pText) {
        if (pText == null) {
            return null;
        }
        try {
            // Values come back as Map, List, String, number or Boolean; for example, 42 gives an
            // Integer and a quoted "ok" gives ok. Text that is not JSON, such as a bare ok, is
            // returned as it is.
            return mapper.readValue(pText, Object.class);
        } catch (JsonProcessingException e) {
            return pText;
        }
    }
}
