/*
 * Queries a remote IP-check service over HTTP and maps its JSON reply onto PCResponse with Gson.
 * The key and timeout are set at construction or through setters, and useSSL switches the base
 * address to HTTPS. getResponse builds the query address, reads the whole body as one string and
 * parses it.
 */
package me.caltadex.antiproxy.bukkit.api;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class PCDetection {
	/**
	 * Base address; the IP is appended right after it, so it must end with the path separator.
	 */
	private String api_url = "http://proxycheck.io/v1/";
	private String api_key = null;
	private int api_timeout = 5000;

	public PCDetection(String key){
		this.api_key = key;
	}

	public PCDetection(String key, int timeout){
		this.api_key = key;
		this.api_timeout = timeout;
	}

	public void set_api_key(String key){
		this.api_key = key;
	}

	public void set_api_timeout(int timeout){
		this.api_timeout = timeout;
	}

	public void useSSL(){
		// Only rewrites the scheme prefix; a second call finds nothing to replace and leaves the
		// address unchanged.
		this.api_url = this.api_url.replace("http://", "https://");
	}

	public PCResponse getResponse(String ip) throws IOException {
		String query_url = this.get_query_url(ip);
		String query_result = this.query(query_url, this.api_timeout, "ProxyCheck-IO Java-Library");
		return new Gson().fromJson(query_result, PCResponse.class);
	}

	public String get_query_url(String ip) {
		return this.api_url + ip + "&key=" + this.api_key + "&vpn=1&tag=[SampleMaker-AntiProxy]";
	}

	public String query(String url, int timeout, String userAgent) throws MalformedURLException, IOException {
		StringBuilder response = new StringBuilder();
		URL website = new URL(url);
		URLConnection connection = website.openConnection();
		// The same timeout bounds connecting and each read of the reply.
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestProperty("User-Agent", userAgent);

		try(BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())); ) {
			String line;

			// readLine drops line breaks, so multi-line JSON is joined into one line, which Gson
			// still parses.
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
		} 
		return response.toString();
	}
}
