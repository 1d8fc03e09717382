/*
 * Groups the callback interfaces through which asynchronous request code hands results back to its
 * callers. Each carries a result value or a success flag, and some carry extra data such as the
 * request handle, a downloaded file, upload progress or the new like state.
 */
package com.brinedor.instapage.common;

import com.loopj.android.http.RequestHandle;

import java.io.File;

import org.json.JSONObject;

public class AsyncHttpRequestCallBack {
  public  interface JsonCallback {
    public void requestCompleted(JSONObject result);
  }
  
  public  interface StringCallback {
    public void requestCompleted(String result);
  }
  
  public  interface BooleanCallBack {
    /**
     * The RequestHandle is passed along so the receiver can keep it and cancel the request.
     */
    public void requestCompleted(boolean flag, RequestHandle requestHandle);
  }
  
  public  interface FileCallback {
    public void requestCompleted(boolean flag, File file);
  }
  
  public  interface UpLoadMusicCall {
    public void requestCompleted(boolean flag, String result);
    /**
     * Progress is reported through its own method, separate from the final result.
     */
    public void requestProgress(int progress);
  }
  
  public  interface BooleanCommentCall {
    public void requestCompleted(Boolean flag, boolean isLike);
  }
  
  //点赞评论成功后更新数据回调
  public  interface ReportNumLikeNumCall {
    public void reportNumLikeNumCall(Boolean flag, String like, String comment, boolean isLike);
  }
  
  //删除item
  public  interface DeleteItemCall {
    public void deleteItemCall(Boolean flag);
  }
  
  //举报item
  public  interface ReportItemCall {
    public void reportItemCall(Boolean flag);
  }
}
