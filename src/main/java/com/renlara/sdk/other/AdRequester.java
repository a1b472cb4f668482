package com.renlara.sdk.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与广告服务器的通信：请求体和应答均为按 JsonName 映射的JSON，网络操作在一个后台线程中依次执行
 */
public final class AdRequester {
	static final String SERVER = "http://ads.example/sdk/";

	static final Gson GSON = new GsonBuilder()
			.setFieldNamingStrategy(field -> field.getAnnotation(JsonName.class).value())
			.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes field) {
					return field.getAnnotation(JsonName.class) == null;
				}

				@Override
				public boolean shouldSkipClass(Class<?> type) {
					return false;
				}
			}).create();

	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static AdRequester instance;

	private AdRequester() {
	}

	public static synchronized AdRequester getInstance() {
		if (instance == null) {
			instance = new AdRequester();
		}
		return instance;
	}

	static void runInBackground(Runnable job) {
		worker.execute(job);
	}

	static void runOnMain(Runnable job) {
		mainHandler.post(job);
	}

	/**
	 * 以JSON提交请求体，返回解析后的应答（answerType 为 null 时不解析）；服务器返回错误状态时抛出 FetchError
	 */
	static <T> T post(String path, Object body, Class<T> answerType) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = connection.getOutputStream();
			os.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
			os.close();
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new FetchError(status, connection.getResponseMessage());
			}
			InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
			try {
				return answerType == null ? null : GSON.fromJson(reader, answerType);
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * 请求一条广告：应答在后台线程交给 callback.fetchAd，其结果在主线程交给 onFetchSuccess；
	 * 服务器错误时 onFetchError，请求失败时 onFetchFailed
	 */
	public void requestAd(Context context, final AsyncCallbackBase<AdListResponse> callback) {
		final AdListResponse request = new AdListResponse();
		request.count = 1;
		request.offset = 0;
		request.refreshStatus(context);
		final RequestParams params = new RequestParams(SERVER + "ads", request);
		runInBackground(() -> {
			request.requestedList = SdkManager.getInstance().takeFilter();
			try {
				final AdListResponse response = post("ads", request, AdListResponse.class);
				final Object result = callback.fetchAd(response, params);
				runOnMain(() -> callback.onFetchSuccess(response, params, result));
			} catch (final FetchError e) {
				runOnMain(() -> callback.onFetchError(null, params, e));
			} catch (final Exception e) {
				runOnMain(() -> callback.onFetchFailed(e));
			}
		});
	}
}
