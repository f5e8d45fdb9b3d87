package com.example.huihui.chat.video.util;

/**
 * 聊天、视频模块的后台任务基类：execute() 后在后台线程跑 doInBackground，
 * onPreExecute / onPostExecute 在主线程，与系统 AsyncTask 相同。
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
