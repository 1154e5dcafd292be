/*
 * Stand-in for the push SDK's core (the real SDK can't be had here): the app key the stand-in push
 * server knows this app by (made once per run: no push account exists here) and request ids, one
 * more for each request.
 */
package cn.jiguang.api;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class JCoreInterface {

    private static final String APP_KEY = UUID.randomUUID().toString().replace("-", "");
    private static final AtomicLong lastRid = new AtomicLong();

    private JCoreInterface() {
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static long getNextRid() {
        return lastRid.incrementAndGet();
    }
}
