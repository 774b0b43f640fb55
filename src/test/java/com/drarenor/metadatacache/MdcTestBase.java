package com.drarenor.metadatacache;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.host.DWModuleHost;
import com.drarenor.app.service.restful.DWRestfulRequest;
import com.drarenor.metadatacache.rest.IMetadataCacheService;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** Loads the module once as the host does (with the stand-ins) and calls its operations the host's way. */
public abstract class MdcTestBase {

    protected static ApplicationContext context;
    protected static IMetadataCacheService service;
    protected static JdbcTemplate jdbc;

    @BeforeAll
    static void loadModule() throws Exception {
        if (context == null) {
            DWModuleHost.startStandIns();
            context = DWModuleHost.loadModule();
            service = context.getBean(IMetadataCacheService.class);
            jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        }
    }

    /** Calls one operation with its JSON body and header name/value pairs; answers its returned map. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> call(String operation, String body, String... headers) throws Exception {
        Map<String, Object> tHeaders = new HashMap<>();
        for (int i = 0; i < headers.length; i += 2) {
            tHeaders.put(headers[i], headers[i + 1]);
        }
        return (Map<String, Object>) DWModuleHost.call(service, IMetadataCacheService.class.getMethod(operation, DWRestfulRequest.class), body, tHeaders);
    }

    /** An app token (digi-middleware-auth-app) with this id claim, signed with the app.token.secret setting. */
    protected static String appToken(String pId) {
        return JWT.create().withClaim("id", pId).sign(Algorithm.HMAC256(DWApplicationConfigUtils.getProperty("app.token.secret")));
    }

    @SuppressWarnings("unchecked")
    protected static String code(Map<String, Object> answer) {
        return String.valueOf(((Map<String, Object>) answer.get("execution")).get("code"));
    }

    @SuppressWarnings("unchecked")
    protected static <T> T data(Map<String, Object> answer) {
        return (T) answer.get("data");
    }
}
