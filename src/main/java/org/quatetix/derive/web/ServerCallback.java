package org.quatetix.derive.web;

import android.content.Context;

import org.quatetix.library.web.HttpRequest;
import org.quatetix.library.web.HttpResponse;

/**
 * 服务端回调
 *
 * @param <T>
 */
public abstract class ServerCallback<T> {

	/**
	 *  请求发送前的准备，子线程执行
	 * @param context
	 * @param requestModel
	 * @throws Exception
	 */
	public void onPrepareInBackground(Context context,RequestModel requestModel) throws Exception{

	}

	/**
	 *  接口请求被服务端接收到，并且响应数据包正常
	 *  请求OnResponse阶段，子线程执行
	 * @param context
	 * @param resultEntity
	 * @param response
	 * @throws Exception
	 */
	public  void onResponseInBackground(Context context,T resultEntity,HttpResponse response) throws Exception{

	}
	
	/**
	 * 成功 请求后处理UI操作（UI线程）
	 * @param resultEntity 处理好的json
	 * @param response  原始的HttpResponse,可以获得数据
	 */
	public void onSucceed(T resultEntity,HttpResponse response){
		
	}
	/**
	 * （UI线程）
	 * @param resultEntity
	 * @param response
	 * @param errorString
	 */
	public void onError(T resultEntity,HttpResponse response,String errorString){
		
	}
	/**
	 * （UI线程）
	 * @param resultEntity  json解析后的实体类
	 * @param request
	 * @param response   HttpResponse
	 * @param errorString 请求错误提示信息
	 */
	public void onFinish(T resultEntity,HttpRequest request,HttpResponse response,String errorString){
		
	}
	
	public void onCancel(){
		
	}
}
