package com.drarenor.metadatacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.app.host.DWModuleHost;
import com.drarenor.metadatacache.dao.ApiDao;
import com.drarenor.metadatacache.model.Api;
import com.drarenor.metadatacache.model.ApiMetadata;
import com.drarenor.metadatacache.model.ApiVersion;
import com.drarenor.metadatacache.services.MdcCacheService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

/**
 * Checks module-wide behaviour: body parsing and localized state texts, the cache lock and key
 * patterns, ApiDao persistence with its cache eviction, and serving through the host's HTTP layer.
 */
class ModuleRulesTest extends MdcTestBase {

    /**
     * Reads execution.description, the text that accompanies each state code.
     */
    @SuppressWarnings("unchecked")
    private static String description(Map<String, Object> pAnswer) {
        return (String) ((Map<String, Object>) pAnswer.get("execution")).get("description");
    }

    @Test
    void refusedBodiesAndStateTextsFollowTheLocale() throws Exception {
        // Malformed JSON and an empty body both answer 100, while a well-formed body that fails
        // the schema answers 101.
        assertEquals("100", code(call("apiMetadataGetByApi", "{oops")));
        assertEquals("100", code(call("apiMetadataGetByApi", "")));
        Map<String, Object> tAnswer = call("apiMetadataGetByApi", "{\"api_name\":5}", "locale", "en_US");
        assertEquals("101", code(tAnswer));
        // The message names the JSON pointer /api_name and the offending type; the second argument
        // prints the actual text on failure.
        assertTrue(description(tAnswer).startsWith("Format error：/api_name: instance type (integer)"), description(tAnswer));
        String tUnknown = "{\"api_name\":\"h3rule.none\"}";
        assertEquals("API name does not exist", description(call("apiMetadataGetByApi", tUnknown, "locale", "en_US")));
        // no locale header: the default, not the previous request's
        assertEquals("API名称不存在", description(call("apiMetadataGetByApi", tUnknown)));
        // zh_TW answers a different text from zh_CN, and zh_CN matches the no-header default.
        assertEquals("API名稱不存在", description(call("apiMetadataGetByApi", tUnknown, "locale", "zh_TW")));
        assertEquals("API名称不存在", description(call("apiMetadataGetByApi", tUnknown, "locale", "zh_CN")));
    }

    @Test
    void aHeldLockMakesOthersWaitUntilItsHolderFreesIt() throws Exception {
        MdcCacheService tCache = context.getBean(MdcCacheService.class);
        // The test thread takes h3lock; the worker below must block in lock until this thread
        // releases it.
        assertTrue(tCache.lock("h3lock"));
        CompletableFuture<Boolean> tOther = CompletableFuture.supplyAsync(() -> {
            tCache.unLock("h3lock"); // not the holder: frees nothing
            try {
                return tCache.lock("h3lock");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            } finally {
                // Releases the worker's own acquisition so h3lock is not left held after the test.
                tCache.unLock("h3lock");
            }
        });
        // For 600 ms the worker must still be blocked; had the non-holder unLock freed the lock,
        // it would already be done.
        Thread.sleep(600);
        assertFalse(tOther.isDone());
        tCache.unLock("h3lock");
        // Once the holder unlocks, the worker's lock returns true within 5 seconds.
        assertTrue(tOther.get(5, TimeUnit.SECONDS));
    }

    @Test
    void patternRemovalRemovesOnlyMatchingKeys() {
        MdcCacheService tCache = context.getBean(MdcCacheService.class);
        tCache.setSync("h3pat:a:1", 1);
        tCache.setSync("h3pat:a:2", List.of("x"));
        tCache.setSync("h3pat:b", "y");
        // The pattern h3pat:a:* matches both a-keys regardless of their value types and leaves
        // h3pat:b.
        tCache.removeByPattern("h3pat:a:*");
        assertEquals(Set.of("h3pat:b"), tCache.getKeysByPattern("h3pat:*"));
        assertEquals("y", tCache.get("h3pat:b"));
        // Removes the remaining key so reruns start without it.
        tCache.remove("h3pat:b");
    }

    /**
     * Builds an unsaved Api h3dao.x for tenant h3ten with one version and metadata per argument;
     * each metadata text embeds its version so rows can be told apart.
     */
    private static Api api(String... pVersions) {
        Api tApi = new Api();
        tApi.setName("h3dao.x");
        tApi.setTenantId("h3ten");
        tApi.setApi_type("standard");
        for (String tVersion : pVersions) {
            ApiVersion tApiVersion = new ApiVersion();
            tApiVersion.setVersion(tVersion);
            tApiVersion.setApi(tApi);
            ApiMetadata tMetadata = new ApiMetadata();
            tMetadata.setMetadata("{\"v\":\"" + tVersion + "\"}");
            tApiVersion.setApiMetadata(tMetadata);
            tApi.addApiVersion(tApiVersion);
        }
        return tApi;
    }

    @Test
    void apiDaoKeepsOneRowPerVersionAndDropsTheApiWithItsLastVersion() {
        ApiDao tDao = context.getBean(ApiDao.class);
        MdcCacheService tCache = context.getBean(MdcCacheService.class);
        String tCount = "select count(*) from api a join api_version v on v.api_id = a.id join api_metadata m on m.api_version_id = v.id where a.name = 'h3dao.x'";
        tDao.save(api("1.0"));
        // Plants a cached entry under the metadata key for h3ten and h3dao.x; the next save must
        // evict it, seen by the null read.
        tCache.setSync("espmdc:api:metadata:h3ten:h3dao.x", "stale");
        // Saving 1.0 and 1.1 yields two joined rows rather than three, so the existing 1.0 version
        // is not duplicated.
        tDao.save(api("1.0", "1.1"));
        assertNull(tCache.get("espmdc:api:metadata:h3ten:h3dao.x"));
        assertEquals(2, jdbc.queryForObject(tCount, Integer.class));
        // fetch matches the name by part (h3dao finds h3dao.x) within the tenant; without
        // tenant_id it finds nothing.
        List<Api> tFound = tDao.fetch(Map.of("tenant_id", "h3ten", "name", "h3dao"));
        assertEquals(1, tFound.size());
        assertEquals(2, tFound.get(0).getApiVersions().size());
        assertTrue(tDao.fetch(Map.of("name", "h3dao")).isEmpty());

        tDao.removeByNameAndVersionTenantId("h3dao.x", "1.0", "h3ten");
        assertEquals(1, jdbc.queryForObject(tCount, Integer.class));
        // Removing 1.0 also deletes its metadata row.
        assertEquals(0, jdbc.queryForObject("select count(*) from api_metadata where metadata = '{\"v\":\"1.0\"}'", Integer.class));
        tDao.removeByNameAndVersionTenantId("h3dao.x", "1.1", "h3ten");
        // Removing the last version deletes the api row too.
        assertEquals(0, jdbc.queryForObject("select count(*) from api where name = 'h3dao.x'", Integer.class));
    }

    @Test
    void mdcTestAnswersDddThroughTheHostsSpringMvc() throws Exception {
        // Port 0 binds any free port, read back from the first connector.
        Server tServer = DWModuleHost.serve(context, 0);
        try {
            URI tUri = URI.create("http://localhost:" + ((ServerConnector) tServer.getConnectors()[0]).getLocalPort() + "/mdctest/test01");
            assertEquals("ddd", HttpClient.newHttpClient().send(HttpRequest.newBuilder(tUri).build(), HttpResponse.BodyHandlers.ofString()).body());
        } finally {
            // Stopping in finally frees the port even when the request or assertion fails.
            tServer.stop();
        }
    }
}
