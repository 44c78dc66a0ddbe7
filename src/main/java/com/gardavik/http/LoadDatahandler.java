/*
 * Base callback for one HTTP request's lifecycle. onStart shows a waiting dialog for the stored
 * Context, and onFailure and onFinish hide it. onLoadCaches and onSuccess are empty, so a subclass
 * overrides them.
 */
package com.gardavik.http;

import android.content.Context;

import com.gardavik.common.WaitingView;

public class LoadDatahandler {
	
	/**
	 * Context the waiting dialog is shown for, set once at construction.
	 */
	private Context mContext;
	public LoadDatahandler(Context context){
		mContext = context;
	}
	 /*
     * 开始调用http请求
     */
    public void onStart() {
    	WaitingView.startProgressDialog(mContext);
    }
     
  
   /*
    * 获取缓存
    */
    public void onLoadCaches(String str){
    	
    }
    
    /*
     * 成功
     */
    public void onSuccess(String str){
    	
    }
    
    
    /*
     * 失败
     */
    public void onFailure(String statusCode,String str){
    	WaitingView.stopProgressDialog();
    }
    
    /*
     * 结束
     */
    public void onFinish(){
    	WaitingView.stopProgressDialog();
    }
}
