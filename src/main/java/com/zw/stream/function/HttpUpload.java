/*
 * Sends each batch of UploadLocationInfo as a single JSON POST to a configured endpoint. open
 * reads upload.url, app.key and app.secret from the global job parameters and builds one pooled
 * HTTP client, which every invoke call reuses and close releases. invoke signs the serialized body
 * with the current millisecond timestamp and puts key, timestamp and signature into the query
 * string. Non-200 responses and IO errors are logged rather than rethrown, so a failed upload does
 * not stop the sink.
 */
package com.zw.stream.function;

import com.alibaba.fastjson2.JSON;
import com.zw.stream.entity.UploadLocationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.shaded.guava30.com.google.common.collect.Lists;
import org.apache.flink.streaming.api.functions.sink.RichSinkFunction;
import org.apache.flink.streaming.api.functions.sink.SinkFunction;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUpload extends RichSinkFunction<List<UploadLocationInfo>> {
	private static final Logger log = LoggerFactory.getLogger(HttpUpload.class);

	private String url;
	private String appKey;
	private String appSecret;
	private CloseableHttpClient httpClient;

	@Override
	public void open(Configuration parameters) throws Exception {
		super.open(parameters);
		// The global job parameters must have been registered as a ParameterTool, or this cast
		// throws; a missing key leaves the field null.
		ParameterTool params = (ParameterTool) getRuntimeContext().getExecutionConfig().getGlobalJobParameters();
		url = params.get("upload.url");
		appKey = params.get("app.key");
		appSecret = params.get("app.secret");
		// The client only exists after this call, so invoke and close depend on open having run
		// first.
		setupHttpClient();
	}

	private void setupHttpClient(){
		ArrayList<BasicHeader> headers = Lists.newArrayList(
				new BasicHeader("Content-Type", "application/json"),
				new BasicHeader("Connection", "keep-alive"),
				new BasicHeader("Accept-Encoding", "gzip"),
				new BasicHeader("Accept-Charset", "utf-8")
		);
		// The default headers go on every request; the pool allows up to 100 connections per route
		// and 500 in total.
		httpClient = HttpClients.custom()
				.setDefaultHeaders(headers)
				.setMaxConnPerRoute(100)
				.setMaxConnTotal(500)
				.build();

	}

	@Override
	public void invoke(List<UploadLocationInfo> messages, Context context) {
		// The same value is both the signed timestamp and the start time for the duration logged
		// in the finally block.
		long now = System.currentTimeMillis();
		//data
		String content = JSON.toJSONString(messages);
		// The signature covers exactly the string that is sent as the body, so the receiver can
		// recompute it from the body plus the query's key and timestamp.
		String signature = sign(appKey, appSecret, now, content);

		HttpPost httpPost = new HttpPost(url + "?app_key=" + appKey +  "&timestamp=" + now + "&signature=" + signature);
		log.info("Upload message: {}", content);
		StringEntity entity = new StringEntity(content, "utf-8");
		httpPost.setEntity(entity);

		// Try-with-resources closes each response; the body is read only for non-200 status codes,
		// and only to log it.
		try(final CloseableHttpResponse response = httpClient.execute(httpPost)){
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				HttpEntity responseEntity = response.getEntity();
				String result = EntityUtils.toString(responseEntity, "utf-8");
				log.error("上报数据失败，{}", result);
			}
		} catch (IOException e) {
			log.error("上报数据异常", e);
		}finally {
			// The finally block runs on success and on failure, so every batch logs its size and
			// time; a start at 1000 ms and an end at 1250 ms logs 250ms.
			long timeCost =  System.currentTimeMillis() - now;
			log.info("上报数据{}字节, 耗时{}ms", entity.getContentLength(), timeCost);
		}
	}


	/**
	 * The result is the SHA-1 hex of secret, "app_key", key, "timestamp", timestamp, "data", json
	 * and secret joined in that order; for key k, secret s, timestamp 1 and json [] it hashes
	 * "sapp_keyktimestamp1data[]s".
	 */
	private static String sign(String key, String secret, long timestamp, String json) {
		return DigestUtils.sha1Hex(secret + "app_key"
				+ key + "timestamp" + timestamp +"data"
				+ json + secret);
	}

	@Override
	public void close() throws Exception {
		super.close();
		httpClient.close();
	}
}
