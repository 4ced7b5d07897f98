/*
 * One constant, the server base, kept without a trailing slash.
 */
package com.ralsadex.mibc.library.net;

/**
 * 推送服务器地址，请求路径以"/"开头拼接在其后
 */
public class ServerConfig {

    public static final String BASE_URL = "https://push.example";
}
