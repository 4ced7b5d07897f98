/*
 * Plain holder pairing an integer code with a Data payload.
 */
package com.ralsadex.ota.model;

public class AppListResponse {
	public int code;
	public Data data;
}
