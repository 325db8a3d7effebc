/*
 * Queries IPQualityScore's IP lookup over HTTP and maps its JSON reply onto IPQSResponse with Gson.
 * The key, timeout and strictness are set at construction, and useSSL switches the base address to
 * HTTPS. The request itself goes through PCDetection.query.
 */
package me.caltadex.antiproxy.bukkit.api;

import com.google.gson.Gson;

import java.io.IOException;

public final class IPQSDetection {
	/**
	 * Base address; the key and then the IP are appended after it as path segments.
	 */
	private String api_url = "http://www.ipqualityscore.com/api/json/ip/";
	private String api_key = null;
	private int api_timeout = 5000;
	private int strictness = 0;

	public IPQSDetection(String key, int timeout, int strictness){
		this.api_key = key;
		this.api_timeout = timeout;
		this.strictness = strictness;
	}

	public void useSSL(){
		this.api_url = this.api_url.replace("http://", "https://");
	}

	public IPQSResponse getResponse(String ip) throws IOException {
		String query_url = this.api_url + this.api_key + "/" + ip + "?strictness=" + this.strictness;
		String query_result = new PCDetection(this.api_key, this.api_timeout).query(query_url, this.api_timeout, "IPQualityScore Java-Library");
		return new Gson().fromJson(query_result, IPQSResponse.class);
	}
}
