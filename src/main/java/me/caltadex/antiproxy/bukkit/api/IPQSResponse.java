/*
 * Gson fills these fields by name from IPQualityScore's JSON reply; keys absent from the reply stay
 * null (or false and 0).
 */
package me.caltadex.antiproxy.bukkit.api;

import java.util.List;

public class IPQSResponse {
    public Boolean success;
    public String message;
    public int fraud_score;
    public String country_code;
    public String region;
    public String city;
    public String ISP;
    public String ASN;
    public String organization;
    public String latitude;
    public String longitude;
    public boolean is_crawler;
    public String timezone;
    public boolean mobile;
    public String host;
    public boolean proxy;
    public boolean vpn;
    public boolean tor;
    public String request_id;
    public List<String> errors;
}
