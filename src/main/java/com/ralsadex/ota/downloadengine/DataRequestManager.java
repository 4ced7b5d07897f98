/*
 * Holds the update service endpoints, all built from one base address, and a process-wide user
 * agent string that the first instance fills in from a temporary WebView.
 */
package com.ralsadex.ota.downloadengine;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class DataRequestManager{
	public static final String TAG = "DataRequestManager";

    public static final String IP = "https://updates.example/api/app";

    public static final String URL_APP_DETAIL = IP + "/appDetail";

    public static final String URL_APP_CHECK_LIST = IP + "/checkList";

	public static final String URL_APP_SETTING = IP + "/strategy";

    public static final String URL_SEND_APPLOG = IP + "/applog";

	private Context mContext;
	/**
	 * Static and filled only while empty, so later constructors reuse the first value instead of
	 * building another WebView.
	 */
	public static String UA = "";

	public DataRequestManager(Context context) {
		this.mContext = context;
		if(TextUtils.isEmpty(UA))
			UA = getUserAgent(mContext);
	}

	/**
	 * Reads the default user agent from a throwaway WebView, destroys the WebView straight after,
	 * and falls back to a fixed string when none is returned.
	 */
	private static String getUserAgent(Context context) {
		WebView webview;
		webview = new WebView(context);
		webview.layout(0, 0, 0, 0);
		WebSettings settings = webview.getSettings();
		String ua = settings.getUserAgentString();
		webview.destroy();
		if(TextUtils.isEmpty(ua))
			ua = "examplecorp";

		return ua;
	}
}
