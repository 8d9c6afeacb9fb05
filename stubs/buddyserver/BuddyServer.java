/*
 * Stand-in for the buddy server (https://server.example/buddy/<endpoint>), which no machine here can
 * reach: a small working replacement over HTTPS on localhost, keeping its state in memory. It takes
 * the POST form bodies and the X-BuddyId header as BuddyServerClient sends them and answers JSON with
 * "code":"OK", or another code for what it can't do. Pushes wait per Firebase token until the phone's
 * side takes them (takePushes) and hands them to the app's FirebaseMessagingService.
 * Its certificate is the self-signed localhost one that build/android-res.sh makes; runs and tests
 * trust it through clientSocketFactory(), the app's code does not.
 */
package buddyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BuddyServer implements HttpHandler {

    public static final String KEYSTORE = "target/buddy-server.p12";
    private static final char[] PASSWORD = "buddyserver".toCharArray();

    private static class Activity {
        List<String> buddyTokens = new ArrayList<>();
        String lastLat;
        String lastLon;
    }

    private final HttpsServer myServer;
    private final KeyStore myKeys;
    private final Map<String, String> myTokens = new HashMap<>();        // buid -> token
    private final Map<String, String> myPhones = new HashMap<>();        // phone -> buid
    private final Map<String, Activity> myActivities = new HashMap<>();  // auid -> activity
    private final Map<String, String> myCurrent = new HashMap<>();       // buid -> its running auid
    private final Map<String, List<Map<String, String>>> myPushes = new HashMap<>(); // token -> waiting
    private int myLastId;

    /** Starts the server on a free port of localhost, with the certificate in KEYSTORE. */
    public BuddyServer() throws IOException, GeneralSecurityException {
        myKeys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            myKeys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(myKeys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        myServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        myServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        myServer.createContext("/buddy/", this);
        myServer.start();
    }

    /** The address to give BConfig.SERVER. */
    public String getAddress() {
        return "https://localhost:" + myServer.getAddress().getPort() + "/buddy/";
    }

    /** A socket factory that trusts this server's certificate, for the runs and tests. */
    public SSLSocketFactory clientSocketFactory() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(myKeys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl.getSocketFactory();
    }

    /** Hands over, and forgets, the pushes waiting for this token, oldest first. */
    public synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> pushes = myPushes.remove(token);
        return pushes == null ? new ArrayList<Map<String, String>>() : pushes;
    }

    public void stop() {
        myServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String endpoint = exchange.getRequestURI().getPath().substring("/buddy/".length());
        String buid = exchange.getRequestHeaders().getFirst("X-BuddyId");
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", handleEndpoint(endpoint, buid, form, answer));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Does what the endpoint asks and returns the answer's code; other fields go into answer. */
    private synchronized String handleEndpoint(String endpoint, String buid, Map<String, String> form, JSONObject answer)
            throws JSONException {
        if ("registration".equals(endpoint)) {
            String token = form.get("token");
            if (token == null || token.isEmpty()) {
                return "NOTOKEN";
            }
            String newBuid = "B" + (++myLastId);
            myTokens.put(newBuid, token);
            push(token, "type", "buid", "buid", newBuid);
            return "OK";
        }
        if (!myTokens.containsKey(buid)) {
            return "UNKNOWNBUDDY";
        }
        if ("regconfirm".equals(endpoint)) {
            String phone = form.get("phone");
            if (phone == null || phone.isEmpty()) {
                return "NOPHONE";
            }
            myPhones.put(phone, buid);
            return "OK";
        }
        if ("activity".equals(endpoint)) {
            String auid = "A" + (++myLastId);
            Activity activity = new Activity();
            for (String key : new String[]{"buddy1", "buddy2", "buddy3"}) {
                String buddy = myPhones.get(form.get(key));
                if (buddy != null) {
                    activity.buddyTokens.add(myTokens.get(buddy));
                }
            }
            myActivities.put(auid, activity);
            myCurrent.put(buid, auid);
            for (String token : activity.buddyTokens) {
                push(token, "type", "activity", "auid", auid, "uname", form.get("uname"),
                        "description", form.get("description"), "time_due", form.get("time_due"));
            }
            answer.put("auid", auid);
            return "OK";
        }
        if ("activitydone".equals(endpoint)) {
            String auid = myCurrent.remove(buid);
            if (auid == null) {
                return "NOACTIVITY";
            }
            for (String token : myActivities.remove(auid).buddyTokens) {
                push(token, "type", "activitydone", "auid", auid);
            }
            return "OK";
        }
        Activity activity = myActivities.get(form.get("auid"));
        if (activity == null) {
            return "UNKNOWNACTIVITY";
        }
        if ("locupdate".equals(endpoint)) {
            activity.lastLat = form.get("latvalue");
            activity.lastLon = form.get("lonvalue");
            return "OK";
        }
        if ("queryactivity".equals(endpoint)) {
            if (activity.lastLat == null) {
                return "NOPOSITION";
            }
            answer.put("lastlat", activity.lastLat);
            answer.put("lastlon", activity.lastLon);
            return "OK";
        }
        return "BADREQUEST";
    }

    private void push(String token, String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        List<Map<String, String>> pushes = myPushes.get(token);
        if (pushes == null) {
            pushes = new ArrayList<>();
            myPushes.put(token, pushes);
        }
        pushes.add(data);
    }
}
