/*
 * Gson fills these fields by name from the service's JSON reply; keys absent from the reply stay
 * null.
 */
package me.caltadex.antiproxy.bukkit.api;

public class PCResponse {
    public String ip;
    public String error;
    public String warning;
    public String proxy;
    public String provider;
    public String type;
}
