/*
 * Runs HttpUpload as a Flink sink inside a one-input operator test harness against an in-process
 * JDK HttpServer, and inspects the one request that server receives. BATCH is a single
 * UploadLocationInfo converted from StringToMessageTest's sample record. The first case checks the
 * body and the signed query. The second checks that a 401 answer, or a port nothing listens on,
 * does not make the sink throw.
 */
package com.zw.stream.function;

import com.alibaba.fastjson2.JSON;
import com.sun.net.httpserver.HttpServer;
import com.zw.stream.entity.Message;
import com.zw.stream.entity.UploadLocationInfo;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.streaming.api.operators.StreamSink;
import org.apache.flink.streaming.util.OneInputStreamOperatorTestHarness;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HttpUploadTest {

    /**
     * Built once for the class from record("v1", 512, "261217103000"), so a change to that helper
     * changes what is posted.
     */
    private static final List<UploadLocationInfo> BATCH = Collections.singletonList(UploadLocationInfo.from(
            JSON.parseObject(StringToMessageTest.record("v1", 512, "261217103000"), Message.class).getData().getMsgBody()));

    /** Starts a receiver answering with the given status, sends BATCH through the sink and returns the request seen. */
    private static String[] upload(int status, String url) throws Exception {
        // Capacity one: the handler stores one query/body pair per request, and add throws if a
        // second request arrives.
        BlockingQueue<String[]> requests = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // upload.url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/upload", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getRawQuery keeps percent-escapes, so the values are compared undecoded; this works
            // for values such as key1 and a hex digest.
            requests.add(new String[] {exchange.getRequestURI().getRawQuery(), body});
            byte[] answer = "{\"msg\":\"refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        Map<String, String> settings = new HashMap<>();
        // A null url means post to this server; any other url bypasses it, and requests.poll()
        // then returns null.
        settings.put("upload.url", url != null ? url : "http://localhost:" + server.getAddress().getPort() + "/upload");
        settings.put("app.key", "key1");
        settings.put("app.secret", "secret1");
        try (OneInputStreamOperatorTestHarness<List<UploadLocationInfo>, Object> harness =
                     new OneInputStreamOperatorTestHarness<>(new StreamSink<>(new HttpUpload()))) {
            harness.getExecutionConfig().setGlobalJobParameters(ParameterTool.fromMap(settings));
            harness.open();
            // The post must happen in processElement or in the harness close, because the server
            // is stopped in the finally block right after.
            harness.processElement(BATCH, 0);
        } finally {
            server.stop(0);
        }
        // poll does not wait, so it gives null if no request reached the handler.
        return requests.poll();
    }

    @Test
    void postsTheSignedBatch() throws Exception {
        String[] request = upload(200, null);
        String body = request[1];
        assertEquals(JSON.toJSONString(BATCH), body);
        Map<String, String> query = new HashMap<>();
        for (String pair : request[0].split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals("key1", query.get("app_key"));
        // The receiver must recompute this: the secret, then app_key, timestamp and data, each
        // followed by its value, then the secret again. Data is the exact body string, so any
        // change to the JSON field order changes the signature.
        assertEquals(DigestUtils.sha1Hex("secret1app_keykey1timestamp" + query.get("timestamp") + "data" + body + "secret1"),
                query.get("signature"));
    }

    @Test
    void refusedOrUnreachableUploadIsOnlyLogged() throws Exception {
        // A 401 still delivers the full body, and the call returns normally.
        assertEquals(JSON.toJSONString(BATCH), upload(401, null)[1]);
        // Port 1 is expected to refuse connections; this case passes as long as no exception
        // escapes.
        upload(200, "http://localhost:1/upload");
    }
}
