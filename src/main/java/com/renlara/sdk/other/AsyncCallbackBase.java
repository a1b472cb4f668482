package com.renlara.sdk.other;

/**
 * 异步请求的回调：fetchAd 在后台线程处理应答，其余方法在主线程执行
 */
abstract class AsyncCallbackBase<T> {

	public abstract Object fetchAd(T response, RequestParams requestParams);

	public abstract void onFetchError(T response, RequestParams requestParams, FetchError fetchError);

	public abstract void onFetchSuccess(T response, RequestParams requestParams, Object result);

	public abstract void onFetchFailed(Exception e);
}
