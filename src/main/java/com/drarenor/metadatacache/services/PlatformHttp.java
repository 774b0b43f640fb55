/*
 * Sends one JSON request to a platform endpoint through a single shared HttpClient and returns the
 * parsed response tree. send sets a JSON content type and a 30-second request timeout on top of
 * the client's 10-second connect timeout. It then adds headers from alternating name/value
 * arguments and turns a non-2xx status into DWHttpFailedException carrying the status and raw
 * body. I/O failure becomes UncheckedIOException and interruption becomes IllegalStateException,
 * both with the URL as message, so send declares no checked exceptions. encode form-encodes a
 * value in UTF-8, turning a space into a plus sign.
 */
package com.drarenor.metadatacache.services;

import com.drarenor.http.client.exception.DWHttpFailedException;
import com.drarenor.metadatacache.constant.MdcConstant;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * 呼叫平台服務 (IAM、EOC、CAC、知識圖譜、EAI) 的共用方式：JSON 進出，header 以名稱/值成對傳入，非 2xx 回應拋出 DWHttpFailedException。
 */
public final class PlatformHttp {

    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private PlatformHttp() {
    }

    public static JsonNode send(String pMethod, String pUrl, JsonNode pBody, String... pHeaders) {
        HttpRequest.Builder tBuilder = HttpRequest.newBuilder(URI.create(pUrl)).timeout(Duration.ofSeconds(30))
                .header(MdcConstant.CONTENT_TYPE, MdcConstant.APPLICATION_JSON)
                .method(pMethod, null == pBody ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(pBody.toString()));
        // Headers come in name/value pairs: for {"a","1","b",null,"c"} header a is set, b is
        // skipped because its value is null, and the unpaired trailing "c" is ignored because i +
        // 1 must stay inside the array.
        for (int i = 0; i + 1 < pHeaders.length; i += 2) {
            if (null != pHeaders[i + 1]) {
                tBuilder.header(pHeaders[i], pHeaders[i + 1]);
            }
        }
        try {
            HttpResponse<String> tResponse = CLIENT.send(tBuilder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Integer division groups statuses by hundreds: 204 gives 2 and passes, while 302
            // gives 3 and 404 gives 4, and both throw.
            if (tResponse.statusCode() / 100 != 2) {
                throw new DWHttpFailedException(tResponse.statusCode(), tResponse.body());
            }
            return MAPPER.readTree(tResponse.body());
        } catch (IOException e) {
            throw new UncheckedIOException(pUrl, e);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see that the thread was
            // interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(pUrl, e);
        }
    }

    static String encode(String pValue) {
        return URLEncoder.encode(pValue, StandardCharsets.UTF_8);
    }
}
