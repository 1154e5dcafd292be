/*
 * Stand-in for the cloud server behind WebUrlConfig.SERVER_HOST (the real one can't be had here).
 * A small HTTP server that answers the endpoints the app's callers use, under /api/v1.6/, from
 * users, devices (sensors with limits and position) and samples kept in memory, loaded from
 * cloud-data.json beside this file. Sample times count back from the time the data is loaded, so
 * the latest sample of each sensor is its last value. The app keeps SERVER_HOST
 * (https://server.example/api/v1.6/) and reaches this server as its HTTPS proxy (https.proxyHost/
 * https.proxyPort, set by start): the proxy port takes the CONNECT for server.example and tunnels it
 * to an HTTPS server whose certificate for server.example the JDK's keytool makes once per run; start
 * also makes this JVM's HTTPS connections trust that certificate.
 * Run alone: mvn -B -q exec:java -Dexec.args=<port> (after mvn -B test-compile).
 */
package com.ixnelin.h7.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class CloudServer implements HttpHandler {

    public static final String BASE = "/api/v1.6/";
    /** The status key and value of every reply that is not a list, history or version. */
    static final String STATUS = "code";
    static final String SUCCESS = "success";

    static class Data {
        Map<String, String> app;
        List<Account> users;
        List<Device> devices;
    }

    static class Account {
        String username;
        String password;
        Map<String, String> devices = new LinkedHashMap<>(); // device number -> authority
        Map<String, String> clients = new LinkedHashMap<>(); // push client id -> extras
    }

    static class Device {
        String deviceNumber, name, type, uploadPeriod, isOffline, battery, signal, lat, lng;
        int every, endsAgo; // minutes between samples; minutes from the last sample to the load
        List<Sensor> sensors;
    }

    static class Sensor {
        String maddress, aname, bname, min, max;
        String[] vals;
        transient long[] times;
        transient String[] mins, maxs; // the limits in force when each sample was taken
    }

    private final Gson gson = new Gson();
    private final Data data;
    private static SSLContext tls;
    private HttpsServer server;
    private ServerSocket proxy;
    private SSLSocketFactory trusted;

    public CloudServer() throws IOException {
        try (Reader in = new InputStreamReader(CloudServer.class.getResourceAsStream("cloud-data.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        }
        long loaded = System.currentTimeMillis() / 60000 * 60000;
        for (Device d : data.devices) {
            for (Sensor s : d.sensors) {
                s.times = new long[s.vals.length];
                s.mins = new String[s.vals.length];
                s.maxs = new String[s.vals.length];
                for (int i = 0; i < s.vals.length; i++) {
                    s.times[i] = loaded - (d.endsAgo + (long) (s.vals.length - 1 - i) * d.every) * 60000L;
                    s.mins[i] = s.min;
                    s.maxs[i] = s.max;
                }
            }
        }
    }

    /**
     * Starts a server on the loopback address, with its proxy port on the given one (0: a free one),
     * and makes this JVM's HTTPS requests go through it and trust it, so NetUtils reaches it with
     * SERVER_HOST unchanged.
     */
    public static CloudServer start(int port) throws IOException {
        CloudServer cloud = new CloudServer();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        SSLContext tls = tls();
        cloud.server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        cloud.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        cloud.server.createContext("/", cloud);
        cloud.server.start();
        cloud.proxy = new ServerSocket(port, 50, loopback);
        Thread accept = new Thread(cloud::accept, "cloud-proxy");
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(cloud.getPort()));
        cloud.trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return cloud;
    }

    /** A key and certificate for server.example, made by the JDK's keytool the first time. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = new File(Files.createTempDirectory("cloud").toFile(), "cloud.p12");
            char[] pass = "cloudserver".toCharArray();
            try {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "cloud", "-keyalg", "EC", "-dname", "CN=server.example",
                        "-ext", "SAN=dns:server.example", "-validity", "30", "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", new String(pass)).inheritIO().start();
                if (keytool.waitFor() != 0)
                    throw new IOException("keytool failed");
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            } finally {
                store.delete();
                store.getParentFile().delete();
            }
        }
        return tls;
    }

    /** Takes each CONNECT on the proxy port and tunnels it to the HTTPS server. */
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                new Thread(() -> tunnel(client), "cloud-tunnel").start();
            } catch (IOException e) {
                return; // closed by stop
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            int ends = 0;
            while (ends < 4) { // the CONNECT request ends with a blank line
                int b = in.read();
                if (b < 0)
                    return;
                ends = b == '\r' || b == '\n' ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> copy(in, s), "cloud-tunnel-up");
            up.start();
            copy(s.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException e) {
            // the app or the server closed the connection
        }
    }

    private static void copy(InputStream from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = from.read(buf)) >= 0; )
                to.getOutputStream().write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side is gone
        }
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud server stand-in on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + cloud.getPort()
                + "; try it with curl -k --proxy " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + cloud.getPort()
                + " '" + "https://server.example" + BASE + "checkUser?username=alice&password=alice123'");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        if (path == null || !path.startsWith(BASE)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> p = params(uri.getRawQuery());
        String name = path.substring(BASE.length());
        Object reply;
        switch (name) {
            case "checkUser": reply = checkUser(p); break;
            case "addUser": reply = addUser(p); break;
            case "getDeviceInfor": reply = getDeviceInfor(p); break;
            case "requestDevice": reply = requestDevice(p); break;
            case "setDeviceInfor": reply = setDeviceInfor(p); break;
            case "getData": reply = getData(p); break;
            case "appClient": reply = appClient(p); break;
            case "appClientLogout": reply = appClientLogout(p); break;
            case "checkAppLatestVersion": reply = checkAppLatestVersion(ex, uri); break;
            default:
                if (name.equals("apk/" + data.app.get("apk"))) {
                    send(ex, 200, "application/vnd.android.package-archive",
                            ("H7 " + data.app.get("version") + " package (stand-in)\n").getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        if (query == null)
            return p;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static Map<String, Object> state(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(STATUS, code);
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Thrown for a request the server refuses; its message is the reply's code. */
    static class Refused extends Exception {
        Refused(String code) {
            super(code);
        }
    }

    // ---- users ----

    private Account findUser(String username) {
        for (Account a : data.users)
            if (a.username.equals(username))
                return a;
        return null;
    }

    /** The signed-in user, null for an anonymous request (no username); refuses a wrong password. */
    private Account user(Map<String, String> p) throws Refused {
        String username = p.get("username");
        if (empty(username))
            return null;
        Account a = findUser(username);
        if (a == null || !a.password.equals(p.get("password")))
            throw new Refused("wrong_password");
        return a;
    }

    private Object checkUser(Map<String, String> p) {
        try {
            return state(user(p) != null ? SUCCESS : "no_user");
        } catch (Refused e) {
            return state(e.getMessage());
        }
    }

    private Object addUser(Map<String, String> p) {
        String username = p.get("username");
        if (empty(username) || empty(p.get("password")))
            return state("no_user");
        if (findUser(username) != null)
            return state("user_exists");
        Account a = new Account();
        a.username = username;
        a.password = p.get("password");
        data.users.add(a);
        return state(SUCCESS);
    }

    private Object appClient(Map<String, String> p) {
        Account a = findUser(p.get("username"));
        if (a == null)
            return state("no_user");
        if (empty(p.get("clientId")))
            return state("no_client");
        a.clients.put(p.get("clientId"), p.get("extras"));
        return state(SUCCESS);
    }

    private Object appClientLogout(Map<String, String> p) {
        Account a = findUser(p.get("username"));
        if (a == null)
            return state("no_user");
        return state(a.clients.remove(p.get("clientId")) != null ? SUCCESS : "no_client");
    }

    // ---- devices ----

    private Device findDevice(String number) {
        for (Device d : data.devices)
            if (d.deviceNumber.equals(number))
                return d;
        return null;
    }

    /**
     * The device a request names, if the user may reach it with the given right ("get"/"set"):
     * a user reaches the devices bound to them; an anonymous request reaches any device by number.
     */
    private Device device(Account a, String number, String right) throws Refused {
        Device d = findDevice(number);
        if (d == null)
            throw new Refused("no_device");
        if (a != null && (a.devices.get(number) == null || !a.devices.get(number).contains(right)))
            throw new Refused("no_authority");
        return d;
    }

    private static boolean outside(String val, String min, String max) {
        double v = Double.parseDouble(val);
        return v < Double.parseDouble(min) || v > Double.parseDouble(max);
    }

    private static Map<String, Object> rs(String value, String time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", value);
        m.put("dataTime", time);
        return m;
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time));
    }

    /** A device as the list shows it, with each sensor's last sample and alarm state. */
    private Map<String, Object> deviceJson(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Object> temperature = new ArrayList<>();
        boolean alarm = false;
        long last = 0;
        for (Sensor s : d.sensors) {
            int n = s.vals.length - 1;
            Map<String, Object> r = rs(s.vals[n], format(s.times[n]));
            boolean out = outside(s.vals[n], s.min, s.max);
            alarm |= out;
            last = Math.max(last, s.times[n]);
            r.put("min", s.min);
            r.put("max", s.max);
            r.put("bname", s.bname);
            r.put("aname", s.aname);
            r.put("maddress", s.maddress);
            r.put("state", out ? "1" : "0");
            r.put("isOffline", d.isOffline);
            if ("temperature".equals(s.aname))
                temperature.add(r);
            else
                m.put(s.aname, r);
        }
        m.put("deviceNumber", d.deviceNumber);
        m.put("name", d.name);
        m.put("type", d.type == null ? "cloud" : d.type);
        m.put("state", alarm ? "1" : "0");
        m.put("isOffline", d.isOffline);
        m.put("lastTime", format(last));
        m.put("uploadPeriod", d.uploadPeriod);
        m.put("temperature", temperature);
        m.put("battery", rs(d.battery, format(last)));
        m.put("signal", rs(d.signal, format(last)));
        if (d.lat != null) {
            m.put("lat", rs(d.lat, format(last)));
            m.put("lng", rs(d.lng, format(last)));
        }
        return m;
    }

    /** A bare array: the user's devices, or for an anonymous request the devices in deviceNumber. */
    private Object getDeviceInfor(Map<String, String> p) {
        Account a;
        try {
            a = user(p);
        } catch (Refused e) {
            return state(e.getMessage());
        }
        List<Object> list = new ArrayList<>();
        if (a != null) {
            for (String number : a.devices.keySet())
                if (findDevice(number) != null)
                    list.add(deviceJson(findDevice(number)));
        } else if (!empty(p.get("deviceNumber"))) {
            for (String number : p.get("deviceNumber").split(","))
                if (findDevice(number) != null)
                    list.add(deviceJson(findDevice(number)));
        }
        return list;
    }

    /**
     * Binds an existing device to the user with the asked authority (anonymous: checks it exists).
     * A Bluetooth logger (deviceType=ble) that the server doesn't know yet is recorded first.
     */
    private Object requestDevice(Map<String, String> p) {
        try {
            Account a = user(p);
            String number = p.get("deviceNumber");
            if (findDevice(number) == null && "ble".equals(p.get("deviceType")) && !empty(number)) {
                Device d = new Device();
                d.deviceNumber = d.name = number;
                d.type = "ble";
                d.uploadPeriod = "0";
                d.isOffline = "1";
                d.battery = d.signal = "0";
                d.sensors = new ArrayList<>();
                data.devices.add(d);
            }
            if (findDevice(number) == null)
                return state("no_device");
            if (a != null)
                a.devices.put(number, empty(p.get("authority")) ? "get" : p.get("authority"));
            return state(SUCCESS);
        } catch (Refused e) {
            return state(e.getMessage());
        }
    }

    /** Sets the upload period (1..60 minutes) and one sensor's min and max. */
    private Object setDeviceInfor(Map<String, String> p) {
        try {
            Device d = device(user(p), p.get("deviceNumber"), "set");
            Sensor s = sensor(d, p.get("maddress"));
            int period;
            try {
                period = Integer.parseInt(p.get("uploadPeriod"));
                if (Double.parseDouble(p.get("min")) >= Double.parseDouble(p.get("max")))
                    return state("bad_range");
            } catch (NumberFormatException | NullPointerException e) {
                return state("bad_value");
            }
            if (period < 1 || period > 60)
                return state("bad_value");
            d.uploadPeriod = String.valueOf(period);
            s.min = p.get("min");
            s.max = p.get("max");
            return state(SUCCESS);
        } catch (Refused e) {
            return state(e.getMessage());
        }
    }

    private static Sensor sensor(Device d, String maddress) throws Refused {
        for (Sensor s : d.sensors)
            if (s.maddress.equals(maddress))
                return s;
        throw new Refused("no_sensor");
    }

    /** The samples of the sensors in maddress (comma-joined) between startTime and endTime, in time order. */
    private Object getData(Map<String, String> p) {
        Map<String, Object> reply;
        List<Map<String, Object>> hs = new ArrayList<>();
        try {
            Device d = device(user(p), p.get("deviceNumber"), "get");
            List<Sensor> sensors = new ArrayList<>();
            for (String maddress : (p.get("maddress") == null ? "" : p.get("maddress")).split(","))
                sensors.add(sensor(d, maddress));
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long start, end;
            try {
                start = in.parse(p.get("startTime")).getTime();
                end = in.parse(p.get("endTime")).getTime();
            } catch (ParseException | NullPointerException e) {
                throw new Refused("bad_time");
            }
            List<long[]> rows = new ArrayList<>(); // time, sensor index, sample index
            for (int k = 0; k < sensors.size(); k++) {
                long[] times = sensors.get(k).times;
                for (int i = 0; i < times.length; i++)
                    if (times[i] >= start && times[i] <= end)
                        rows.add(new long[] {times[i], k, i});
            }
            Collections.sort(rows, new Comparator<long[]>() {
                @Override
                public int compare(long[] x, long[] y) {
                    return Long.compare(x[0], y[0]);
                }
            });
            for (long[] row : rows) {
                Sensor s = sensors.get((int) row[1]);
                Map<String, Object> h = new LinkedHashMap<>();
                int i = (int) row[2];
                h.put("val", s.vals[i]);
                h.put("min", s.mins[i]);
                h.put("max", s.maxs[i]);
                h.put("dateTime", format(row[0]));
                h.put("maddress", s.maddress);
                hs.add(h);
            }
            reply = state(SUCCESS);
        } catch (Refused e) {
            // The app reads hs without a null check, so a refusal still carries an empty list.
            reply = state(e.getMessage());
        }
        reply.put("hs", hs);
        return reply;
    }

    /** The latest version; its package is served under the host the request was sent to. */
    private Object checkAppLatestVersion(HttpExchange ex, URI uri) {
        String host = uri.getHost() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("version", data.app.get("version"));
        m.put("changeLog", data.app.get("changeLog"));
        m.put("downloadAddress", "https://" + host + BASE + "apk/" + data.app.get("apk"));
        return m;
    }
}
