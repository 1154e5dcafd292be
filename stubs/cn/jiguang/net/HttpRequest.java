/*
 * Stand-in for the push SDK's HTTP request (the real SDK can't be had here): a URL and the request
 * properties to send with it.
 */
package cn.jiguang.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

    final String url;
    final Map<String, String> properties = new LinkedHashMap<>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public void setRequestProperty(String name, String value) {
        properties.put(name, value);
    }
}
