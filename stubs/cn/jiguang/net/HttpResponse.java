/*
 * Stand-in for the push SDK's HTTP response (the real SDK can't be had here): the status code the
 * server answered.
 */
package cn.jiguang.net;

public class HttpResponse {

    private final int responseCode;

    HttpResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
