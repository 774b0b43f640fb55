package com.drarenor.app.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plain stand-in for the platform's sign-in (IAM) and its other services (EOC, CAC, knowledge graph, and the ERP
 * organisation data behind the integration URL): answers their paths from a JSON data file, and writes the EOC update back to it.
 */
public class PlatformStandInServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String CAC_PREFIX = "/api/cac/v4/authorizations/tenants/";

    private final Path dataFile;
    private final Map<String, String> tenantTokens = new ConcurrentHashMap<>();

    private PlatformStandInServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        PlatformStandInServer standIn = new PlatformStandInServer(Path.of(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode answer;
        try {
            answer = answer(exchange, (ObjectNode) MAPPER.readTree(dataFile.toFile()));
        } catch (Failure e) {
            status = e.status;
            answer = MAPPER.createObjectNode().put("code", status).put("message", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = MAPPER.createObjectNode().put("code", status).put("message", String.valueOf(e));
        }
        byte[] bytes = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonNode answer(HttpExchange exchange, ObjectNode data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonNode body;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] bytes = in.readAllBytes();
            body = bytes.length == 0 ? MAPPER.createObjectNode() : MAPPER.readTree(bytes);
        }
        switch (path) {
            case "/api/iam/v2/identity/login/internal": {
                String tenantId = tenant(data, body.path("tenantId").asText()).path("id").asText();
                String token = "tenant-" + tenantId + "-" + UUID.randomUUID();
                tenantTokens.put(token, tenantId);
                return ok(MAPPER.createObjectNode().put("token", token).put("tenantId", tenantId));
            }
            case "/api/iam/v2/tenant/current":
                return ok(tenant(data, callerTenant(exchange, data)));
            case "/api/iam/v2/tenant/current/simple": {
                JsonNode tenant = tenant(data, callerTenant(exchange, data));
                return ok(MAPPER.createObjectNode().put("id", tenant.path("id").asText()).put("name", tenant.path("name").asText())
                        .put("version", tenant.path("version").asText()));
            }
            case "/api/eoc/v2/corp/all":
                return ok(eoc(data, callerTenant(exchange, data)));
            case "/api/eoc/v2/operation/unit/search": {
                JsonNode eoc = eoc(data, callerTenant(exchange, data));
                ArrayNode list = MAPPER.createArrayNode();
                for (String[] kind : new String[][] {{"companies", "company"}, {"factories", "factory"}, {"areas", "area"}}) {
                    for (JsonNode unit : eoc.path(kind[0])) {
                        list.addObject().put("id", unit.path("id").asText()).put("name", unit.path("name").asText())
                                .put("sid", unit.path("sid").asLong()).put("unitType", kind[1]);
                    }
                }
                ObjectNode result = MAPPER.createObjectNode().put("total", list.size());
                result.set("list", list);
                return ok(result);
            }
            case "/api/eoc/v2/corp/simple":
                return ok(eoc(data, callerTenant(exchange, data)).get("enterprise"));
            case "/api/eoc/v2/corp/company":
                return ok(find(eoc(data, callerTenant(exchange, data)).path("companies"), "id", query.getOrDefault("id", "")));
            case "/api/eoc/v2/corp/company/factory":
                return updateEocEntry(data, (ObjectNode) eoc(data, callerTenant(exchange, data)), body);
            case "/knowledgegraph/tenant/systemTenantServiceConfig": {
                String tenantId = sameTenant(callerTenant(exchange, data), query.getOrDefault("tenantId", ""));
                String service = query.getOrDefault("serviceName", "");
                JsonNode product = data.path("kg").path("tenantServiceConfig").path(tenantId).path(service);
                ObjectNode result = MAPPER.createObjectNode();
                result.set("tenantServiceConfig", product.isTextual() ? MAPPER.createObjectNode().put("productName", product.asText()) : null);
                result.set("systemServiceConfig", data.path("kg").path("systemServiceConfig").path(service).isArray()
                        ? data.path("kg").path("systemServiceConfig").get(service) : MAPPER.createArrayNode());
                return ok(result);
            }
            case "/CROSS/RESTful": {
                JsonNode parameter = body.path("std_data").path("parameter");
                String tenantId = sameTenant(callerTenant(exchange, data), parameter.path("tenant_id").asText());
                String product = parameter.path("prod_name").asText();
                JsonNode orgs = data.path("erp").path(tenantId).get(product);
                if (orgs == null) {
                    throw new Failure(404, "no ERP organisations for tenant " + tenantId + " and product " + product);
                }
                ObjectNode answer = MAPPER.createObjectNode();
                ObjectNode stdData = answer.putObject("std_data");
                stdData.putObject("execution").put("code", "0").put("description", "success");
                stdData.set("parameter", orgs);
                return answer;
            }
            default:
                if (path.startsWith(CAC_PREFIX)) {
                    String tenantId = sameTenant(callerTenant(exchange, data), tenant(data, path.substring(CAC_PREFIX.length())).path("id").asText());
                    ObjectNode result = MAPPER.createObjectNode().put("tenantId", tenantId);
                    result.putArray("enabledModules");
                    return ok(result);
                }
                throw new Failure(404, "no such path: " + path);
        }
    }

    private JsonNode updateEocEntry(ObjectNode data, ObjectNode eoc, JsonNode body) throws IOException {
        int level = body.path("level").asInt();
        String parentSid = body.path("parentSid").asText();
        long sid = body.path("sid").asLong();
        ObjectNode entry;
        if (level == 2) {
            if (!eoc.path("enterprise").path("sid").asText().equals(parentSid)) {
                throw new Failure(400, "parentSid " + parentSid + " is not the enterprise's sid");
            }
            entry = entry(eoc.withArray("companies"), sid);
        } else if (level == 3) {
            JsonNode company = find(eoc.path("companies"), "sid", parentSid);
            if (company == null) {
                throw new Failure(400, "no company with sid " + parentSid);
            }
            entry = entry(eoc.withArray("factories"), sid);
            entry.put("companyId", company.path("id").asText());
        } else {
            throw new Failure(400, "level must be 2 (company) or 3 (factory)");
        }
        entry.put("id", body.path("id").asText()).put("name", body.path("name").asText());
        if (sid == 0) {
            entry.put("sid", data.path("eoc").findValues("sid").stream().mapToLong(JsonNode::asLong).max().orElse(0) + 1);
        }
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(dataFile.toFile(), data);
        return ok(MAPPER.createObjectNode().put("sid", entry.path("sid").asLong()));
    }

    private static ObjectNode entry(ArrayNode entries, long sid) {
        if (sid == 0) {
            return entries.addObject();
        }
        JsonNode entry = find(entries, "sid", String.valueOf(sid));
        if (entry == null) {
            throw new Failure(404, "no EOC entry with sid " + sid);
        }
        return (ObjectNode) entry;
    }

    private String callerTenant(HttpExchange exchange, JsonNode data) {
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null) {
            token = exchange.getRequestHeaders().getFirst("digi-middleware-auth-user");
        }
        JsonNode user = token == null ? null : find(data.path("users"), "token", token);
        if (user != null) {
            return user.path("tenantId").asText();
        }
        if (token != null && tenantTokens.containsKey(token)) {
            return tenantTokens.get(token);
        }
        throw new Failure(401, token == null ? "no token" : "unknown token");
    }

    private static String sameTenant(String callerTenant, String tenantId) {
        if (!callerTenant.equals(tenantId)) {
            throw new Failure(403, "token of tenant " + callerTenant + " may not read tenant " + tenantId);
        }
        return tenantId;
    }

    private static JsonNode tenant(JsonNode data, String tenantId) {
        JsonNode tenant = find(data.path("tenants"), "id", tenantId);
        if (tenant == null) {
            throw new Failure(404, "no tenant " + tenantId);
        }
        return tenant;
    }

    private static JsonNode eoc(JsonNode data, String tenantId) {
        JsonNode eoc = data.path("eoc").get(tenantId);
        if (eoc == null) {
            throw new Failure(404, "no EOC organisations for tenant " + tenantId);
        }
        return eoc;
    }

    private static JsonNode find(JsonNode entries, String key, String value) {
        for (JsonNode entry : entries) {
            if (entry.path(key).asText().equals(value)) {
                return entry;
            }
        }
        return null;
    }

    private static ObjectNode ok(JsonNode result) {
        ObjectNode answer = MAPPER.createObjectNode().put("code", 200);
        answer.set("data", result);
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
