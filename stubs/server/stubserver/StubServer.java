// Stands in for the app's backend server (the REST API that com.daltalio.manestreemapi calls), for
// Stripe's token route (POST /v1/tokens, as stripe-java 3.2.0 calls it) and for Google's geocoding and
// directions web services (/maps/api/geocode/json, /maps/api/directions/json, answered from the seed's
// table of places and the great-circle distance at a city speed). Plain JDK HTTPS server on
// 127.0.0.1 with the self-signed certificate in server.p12; state in memory, seeded from seed.json.
// The public methods after the constructor do what a provider (or the operator) would do.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** This folder, seen from the project directory: the seed and the keystore live here. */
    public static final String DIR = "stubs/server";
    public static final String KEYSTORE = DIR + "/server.p12";
    public static final String KEYSTORE_PASSWORD = "stubserver";
    private static final String USER_HEADER = "X-DaltaLio-Authorization";
    private static final String[] BASE = {"_id", "created_at", "updated_at"};
    private static final long DAY = 86400000L;
    private static final double CITY_KMH = 30;

    private final HttpsServer server;
    private final String url;
    private final SecureRandom random = new SecureRandom();
    private long lastStamp, seq;
    private String firstNameKey;
    private JSONObject config;
    private int minVersion = 0;

    private final Map<String, JSONObject> users = new LinkedHashMap<>(), providers = new LinkedHashMap<>(),
            types = new LinkedHashMap<>(), options = new LinkedHashMap<>(), services = new LinkedHashMap<>(),
            orders = new LinkedHashMap<>(), addOrders = new LinkedHashMap<>(), promos = new LinkedHashMap<>(),
            conversations = new LinkedHashMap<>(), installations = new HashMap<>(), tokens = new HashMap<>(),
            cards = new HashMap<>();
    private final List<JSONObject> orderServices = new ArrayList<>(), reviews = new ArrayList<>(),
            messages = new ArrayList<>(), places = new ArrayList<>();
    private final Map<String, List<String>> gallery = new HashMap<>();
    private final Map<String, Set<String>> notifyQueues = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>(), passwords = new HashMap<>();

    /** Starts the server on 127.0.0.1 at the port (0 takes a free one), seeded from seed.json. */
    public StubServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", tlsProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        url = "https://127.0.0.1:" + server.getAddress().getPort();
        seed(new JSONObject(new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), StandardCharsets.UTF_8)));
        server.start();
    }

    /**
     * Conscrypt for TLS when it is on the class path, else the JDK's provider. Robolectric puts
     * Conscrypt first among the security providers before each test, and the JDK's TLS fails then.
     */
    static Provider tlsProvider() throws Exception {
        try {
            return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return SSLContext.getInstance("TLS").getProvider();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println(server.getUrl());
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what a provider does

    /** Moves an order on: 2 confirmed, 15 overdue, 4 en route, 5 arrived, 6 finished. */
    public synchronized void advanceOrder(String orderId, int status) throws Exception {
        touch(find(orders, orderId).put("status", status));
    }

    public synchronized void setProviderLocation(String providerIdOrEmail, double latitude, double longitude) throws Exception {
        touch(find(providers, providerIdOrEmail).put("location", new JSONObject().put("latitude", latitude).put("longitude", longitude)));
    }

    /** Offers more of the provider's services on a running order; returns the additional order's id. */
    public synchronized String addAdditionalOrder(String orderId, String... serviceIds) throws Exception {
        JSONObject order = find(orders, orderId);
        JSONObject add = base(new JSONObject()).put("status", 1).put("order", order.getString("_id"));
        addOrders.put(add.getString("_id"), add);
        for (String serviceId : serviceIds) {
            JSONObject service = providerService(order.getString("provider"), serviceId);
            orderServices.add(base(new JSONObject()).put("order", orderId).put("additional_order", add.getString("_id"))
                    .put("provider_service", serviceId).put("name", service.getString("name")).put("price", service.getDouble("price")));
        }
        touch(order);
        return add.getString("_id");
    }

    public synchronized void providerSendsChat(String providerIdOrEmail, String userIdOrEmail, String text) throws Exception {
        addMessage(find(users, userIdOrEmail), find(providers, providerIdOrEmail), text, false);
    }

    /** The lowest app version code the config asks for (android_version_code_user). */
    public synchronized void setMinVersion(int versionCode) {
        minVersion = versionCode;
    }

    // ---- HTTP

    private static class Fail extends Exception {
        final int status;
        final String type;

        Fail(int status, String type) {
            super(type);
            this.status = status;
            this.type = type;
        }
    }

    private class Req {
        final String method, path;
        final HttpExchange exchange;
        final byte[] raw;
        final Map<String, String> query = new HashMap<>();
        final JSONObject body;
        String[] groups;

        Req(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            raw = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.contains("x-www-form-urlencoded")) parseForm(new String(raw, StandardCharsets.UTF_8));
            String text = contentType.contains("multipart") ? "" : new String(raw, StandardCharsets.UTF_8).trim();
            body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        }

        private void parseForm(String form) throws Exception {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        boolean is(String m, String pattern) {
            Matcher matcher = Pattern.compile(pattern.replace("{}", "([^/]+)")).matcher(path);
            if (!method.equals(m) || !matcher.matches()) return false;
            groups = new String[matcher.groupCount()];
            for (int i = 0; i < groups.length; i++) groups[i] = matcher.group(i + 1);
            return true;
        }

        /** A field of the JSON body, else of the query or form. */
        String param(String key) {
            return body.has(key) && !body.isNull(key) ? body.optString(key) : query.get(key);
        }

        String token() {
            String header = exchange.getRequestHeaders().getFirst(USER_HEADER);
            return header == null ? null : header.replaceFirst("^Bearer ", "");
        }

        JSONObject user() throws Fail {
            if (token() == null) throw new Fail(403, "NotLoggedInError");
            String userId = sessions.get(token());
            if (userId == null) throw new Fail(401, "SessionNotFoundError");
            return users.get(userId);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object out;
        try {
            Req req = new Req(exchange);
            synchronized (this) {
                out = route(req);
            }
        } catch (Fail f) {
            status = f.status;
            out = error(f.type);
        } catch (Exception e) {
            status = 500;
            out = error(e.toString());
        }
        byte[] bytes = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        if (status == 401) exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"api\"");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * On the Stripe token route this gives an error object holding only a type, such as
     * card_error. Stripe's error object also carries a message and, for card errors, a code such
     * as incorrect_number or expired_card, plus decline details.
     */
    private static JSONObject error(String type) {
        try {
            return new JSONObject().put("error", new JSONObject().put("type", type));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object route(Req r) throws Exception {
        if (r.is("GET", "/config")) return new JSONObject().put("params", new JSONObject(config.toString()).put("android_version_code_user", minVersion));
        if (r.is("POST", "/installations")) return installation(r);
        if (r.is("POST", "/v1/tokens")) return cardToken(r);
        // Google's Geocoding API needs an API key and answers REQUEST_DENIED without one. This
        // route reads only the address parameter and ignores any key, language or region given,
        // answering from the seed's table of places.
        if (r.is("GET", "/maps/api/geocode/json")) return geocode(r.query.get("address"));
        // Google's Directions API also denies a request that has no key. Here only origin and
        // destination are read, and mode, waypoints, avoid and the key are ignored, so every
        // answer is one leg at the city speed.
        if (r.is("GET", "/maps/api/directions/json")) return directions(r.query.get("origin"), r.query.get("destination"));
        if (r.is("GET", "/media/{}")) {
            if (!media.containsKey(r.groups[0])) throw new Fail(404, "NotFoundError");
            return media.get(r.groups[0]);
        }
        if (r.is("POST", "/users")) return register(r);
        if (r.is("POST", "/users/login")) return login(r);
        if (r.is("POST", "/users/facebook/login")) return facebookLogin(r);
        if (r.is("GET", "/users/{}/first_name")) return new JSONObject().put("first_name", encrypt(find(users, r.groups[0]).optString("first_name")));
        if (r.is("POST", "/users/{}/resetpassword")) {
            touch(find(users, r.groups[0]).put("password_reset_requested", true));
            return new JSONObject();
        }
        if (r.is("GET", "/providerservicetypes")) return new JSONArray(types.values());
        if (r.is("GET", "/providerservicetypes/{}/providerserviceoptions")) {
            JSONArray out = new JSONArray();
            for (JSONObject o : options.values()) if (o.getString("provider_service_type").equals(r.groups[0])) out.put(option(o));
            return out;
        }
        if (r.is("GET", "/providers/nearby")) {
            return providersNear(providers.values(), num(r.param("latitude")), num(r.param("longitude")), num(r.param("kilometers")));
        }
        if (r.is("GET", "/filterProviders")) return filterProviders(r);
        if (r.is("GET", "/providersFilteredByTime")) return providersFreeAt(r);
        if (r.is("GET", "/providers")) return providersByName(r);
        if (r.is("GET", "/providers/{}")) return find(providers, r.groups[0]);
        if (r.is("GET", "/providers/{}/services")) {
            String providerId = find(providers, r.groups[0]).getString("_id");
            JSONArray out = new JSONArray();
            for (JSONObject s : services.values()) if (s.getString("provider").equals(providerId)) out.put(service(s));
            return out;
        }
        if (r.is("GET", "/providers/{}/gallery")) {
            JSONArray out = new JSONArray();
            for (String image : gallery.get(find(providers, r.groups[0]).getString("_id"))) out.put(new JSONObject().put("image", image));
            return out;
        }
        if (r.is("GET", "/providers/{}/reviews")) {
            String providerId = find(providers, r.groups[0]).getString("_id");
            JSONArray out = new JSONArray();
            for (int i = reviews.size() - 1; i >= 0; i--) if (reviews.get(i).getString("provider").equals(providerId)) out.put(review(reviews.get(i)));
            return out;
        }
        if (r.is("GET", "/providers/{}/openTimeSlots")) {
            // The day asked for is the 24 hours from the given time (the app sends its local midnight).
            long from = parseDate(r.param("appointment_date"));
            JSONArray out = new JSONArray();
            for (long[] w : openWindows(find(providers, r.groups[0]), from, from + DAY)) {
                out.put(base(new JSONObject()).put("start_date", iso(w[0])).put("end_date", iso(w[1]))
                        .put("start_weekday", weekday(w[0])).put("end_weekday", weekday(w[1] - 1)).put("recurring", false));
            }
            return out;
        }

        // Everything below belongs to a signed-in user.
        JSONObject me = r.user();
        String uid = me.getString("_id");
        if (r.is("GET", "/users/me")) return user(uid);
        if (r.is("PUT", "/users/me")) return updateMe(r, me);
        if (r.is("POST", "/users/me/logout")) {
            sessions.remove(r.token());
            return new JSONObject();
        }
        if (r.is("POST", "/users/me/profileimage")) {
            byte[] image = multipart(r).get("image");
            if (image == null || image.length == 0) throw new Fail(400, "ImageMissingError");
            String imageUrl = storeMedia(image);
            touch(me.put("profile_pic", imageUrl).put("profile_pic_thumbnail", imageUrl));
            return user(uid);
        }
        if (r.is("GET", "/users/me/usercardinfo")) {
            if (!cards.containsKey(uid)) throw new Fail(404, "NoCardError");
            return cards.get(uid);
        }
        if (r.is("PUT", "/users/me/stripecustomer")) return saveCard(r, uid);
        if (r.is("GET", "/users/me/orders/open")) {
            JSONArray out = new JSONArray();
            for (JSONObject o : newestFirst(orders.values())) if (o.getString("user").equals(uid) && isOpen(o)) out.put(order(o));
            return out;
        }
        if (r.is("GET", "/users/me/appointments/{}")) return appointments(uid, r.groups[0]);
        if (r.is("POST", "/users/invited/{}")) {
            for (JSONObject u : users.values()) {
                if (u != me && u.getString("username").equalsIgnoreCase(r.groups[0])) {
                    touch(me.put("invited_by", u.getString("_id")));
                    return user(uid);
                }
            }
            throw new Fail(404, "InviteCodeNotFoundError");
        }
        if (r.is("GET", "/users/{}")) return user(find(users, r.groups[0]).getString("_id"));
        if (r.is("GET", "/users/{}/rating")) {
            String userId = find(users, r.groups[0]).getString("_id");
            double sum = 0;
            int count = 0;
            for (JSONObject o : orders.values()) {
                if (o.getString("user").equals(userId) && o.has("user_rating")) {
                    sum += o.getDouble("user_rating");
                    count++;
                }
            }
            return new JSONObject().put("rating", count == 0 ? 0 : sum / count);
        }
        if (r.is("GET", "/promocodes/{}/check")) return promo(r.groups[0], uid);
        if (r.is("POST", "/providers/{}/orders")) return placeOrder(r, uid, false);
        if (r.is("POST", "/providers/{}/appointments")) return placeOrder(r, uid, true);
        if (r.is("PUT", "/providers/{}/addFavorite") || r.is("PUT", "/providers/{}/removeFavorite")) {
            String providerId = find(providers, r.groups[0]).getString("_id");
            JSONArray favorites = me.getJSONArray("favorites"), kept = new JSONArray();
            for (int i = 0; i < favorites.length(); i++) if (!favorites.getString(i).equals(providerId)) kept.put(favorites.getString(i));
            if (r.path.endsWith("addFavorite")) kept.put(providerId);
            touch(me.put("favorites", kept));
            return user(uid);
        }
        if (r.is("GET", "/orders/{}")) return order(myOrder(uid, r.groups[0]));
        if (r.is("GET", "/orders/{}/services")) {
            String orderId = myOrder(uid, r.groups[0]).getString("_id");
            JSONArray out = new JSONArray();
            for (JSONObject s : orderServices) if (s.getString("order").equals(orderId) && !s.has("additional_order")) out.put(orderService(s));
            return out;
        }
        if (r.is("PUT", "/orders/{}/status")) {
            JSONObject o = myOrder(uid, r.groups[0]);
            touch(o.put("status", Integer.parseInt(r.param("status"))));
            return order(o);
        }
        if (r.is("PUT", "/orders/{}/cancel")) {
            // Cancelling an order the provider has arrived for ends the service: it is then finished.
            JSONObject o = myOrder(uid, r.groups[0]);
            int status = o.getInt("status");
            if (status == 3 || status == 6) throw new Fail(409, "OrderClosedError");
            touch(o.put("status", status == 5 ? 6 : 3));
            return order(o);
        }
        if (r.is("GET", "/orders/{}/additionalorders")) {
            String orderId = myOrder(uid, r.groups[0]).getString("_id");
            JSONArray out = new JSONArray();
            for (JSONObject a : addOrders.values()) if (a.getString("order").equals(orderId)) out.put(addOrder(a));
            return out;
        }
        if (r.is("POST", "/orders/{}/providerReview")) return reviewProvider(r, uid);
        if (r.is("GET", "/additionalorders/{}/services")) {
            String addId = myAddOrder(uid, r.groups[0]).getString("_id");
            JSONArray out = new JSONArray();
            for (JSONObject s : orderServices) if (addId.equals(s.optString("additional_order"))) out.put(orderService(s));
            return out;
        }
        if (r.is("PUT", "/additionalorders/{}/accept")) {
            JSONObject a = myAddOrder(uid, r.groups[0]);
            touch(a.put("status", 2));
            touch(orders.get(a.getString("order")));
            return addOrder(a);
        }
        if (r.is("PUT", "/additionalorders/{}/decline")) {
            JSONObject a = addOrders.remove(myAddOrder(uid, r.groups[0]).getString("_id"));
            for (Iterator<JSONObject> it = orderServices.iterator(); it.hasNext(); ) {
                if (a.getString("_id").equals(it.next().optString("additional_order"))) it.remove();
            }
            touch(orders.get(a.getString("order")));
            return new JSONObject();
        }
        if (r.is("GET", "/chatmessages/{}")) {
            String providerId = find(providers, r.groups[0]).getString("_id");
            JSONArray out = new JSONArray();
            for (JSONObject m : newestFirst(messages)) {
                if (m.getString("user").equals(uid) && m.getString("provider").equals(providerId)) out.put(message(m));
            }
            return out;
        }
        if (r.is("POST", "/chatmessages/{}")) {
            String text = r.param("text");
            if (text == null || text.trim().isEmpty()) throw new Fail(400, "TextMissingError");
            return message(addMessage(me, find(providers, r.groups[0]), text, true));
        }
        if (r.is("GET", "/conversations/my")) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject c : conversations.values()) if (c.getString("user").equals(uid)) mine.add(c);
            mine.sort((a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
            JSONArray out = new JSONArray();
            for (JSONObject c : mine) {
                out.put(pick(c).put("user", user(uid)).put("provider", providers.get(c.getString("provider")))
                        .put("latest_message", message(c.getJSONObject("latest_message"))));
            }
            return out;
        }
        if (r.is("POST", "/provideravailablenotificationqueues")) {
            String providerId = find(providers, String.valueOf(r.param("providerId"))).getString("_id");
            notifyQueues.computeIfAbsent(providerId, k -> new HashSet<>()).add(uid);
            return new JSONObject().put("provider", providerId).put("user", uid);
        }
        if (r.is("DELETE", "/provideravailablenotificationqueues/provider/{}")) {
            String providerId = find(providers, r.groups[0]).getString("_id");
            if (notifyQueues.containsKey(providerId)) notifyQueues.get(providerId).remove(uid);
            return new JSONObject();
        }
        throw new Fail(404, "RouteNotFoundError");
    }

    // ---- accounts

    private JSONObject register(Req r) throws Exception {
        String email = String.valueOf(r.param("email")).toLowerCase(Locale.US).trim(), password = r.param("password");
        if (r.param("email") == null || email.isEmpty() || password == null || password.isEmpty()) throw new Fail(400, "MissingFieldError");
        if (byEmail(email) != null) throw new Fail(409, "UserExistsError");
        JSONObject u = newUser(email, r);
        passwords.put(u.getString("_id"), hash(password));
        return session(u);
    }

    private JSONObject newUser(String email, Req r) throws Exception {
        JSONObject u = base(new JSONObject()).put("email", email).put("favorites", new JSONArray());
        String username = r.param("username");
        u.put("username", username == null || username.isEmpty() ? email.substring(0, Math.max(0, email.indexOf('@'))) : username);
        for (String key : new String[]{"first_name", "last_name", "gender", "phone_number"}) if (r.param(key) != null) u.put(key, r.param(key));
        users.put(u.getString("_id"), u);
        return u;
    }

    private JSONObject login(Req r) throws Exception {
        JSONObject u = byEmail(String.valueOf(r.param("email")).toLowerCase(Locale.US).trim());
        String stored = u == null ? null : passwords.get(u.getString("_id"));
        if (stored == null || r.param("password") == null || !stored.equals(hash(r.param("password"), Base64.getDecoder().decode(stored.split(":")[0])))) {
            throw new Fail(401, "WrongCredentialsError");
        }
        return session(u);
    }

    private JSONObject facebookLogin(Req r) throws Exception {
        String facebookId = r.param("facebook_id"), email = String.valueOf(r.param("email")).toLowerCase(Locale.US).trim();
        if (facebookId == null || facebookId.isEmpty()) throw new Fail(400, "MissingFieldError");
        JSONObject u = null;
        for (JSONObject x : users.values()) if (facebookId.equals(x.optString("facebook_id"))) u = x;
        if (u == null) u = byEmail(email);
        boolean isNew = u == null;
        if (isNew) u = newUser(email, r);
        touch(u.put("facebook_id", facebookId));
        return session(u).put("is_new", isNew);
    }

    private JSONObject session(JSONObject u) throws Exception {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = hex(bytes);
        sessions.put(token, u.getString("_id"));
        return user(u.getString("_id")).put("session_token", token);
    }

    private JSONObject updateMe(Req r, JSONObject me) throws Exception {
        if (r.param("email") != null) {
            JSONObject other = byEmail(r.param("email").toLowerCase(Locale.US).trim());
            if (other != null && other != me) throw new Fail(409, "UserExistsError");
            me.put("email", r.param("email").toLowerCase(Locale.US).trim());
        }
        for (String key : new String[]{"first_name", "last_name", "username", "gender"}) if (r.param(key) != null) me.put(key, r.param(key));
        if (r.param("password") != null && !r.param("password").isEmpty()) passwords.put(me.getString("_id"), hash(r.param("password")));
        touch(me);
        return user(me.getString("_id")).put("session_token", r.token());
    }

    private JSONObject byEmail(String email) {
        for (JSONObject u : users.values()) if (u.optString("email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private String hash(String password) throws Exception {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        return hash(password, salt);
    }

    private static String hash(String password, byte[] salt) throws Exception {
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 20000, 256)).getEncoded();
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(key);
    }

    /** The scheme AESDecrypt reads: key = SHA-256(key text)[0..16), Base64(IV + AES/CBC/PKCS5 data). */
    private String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(firstNameKey.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + data.length);
        System.arraycopy(data, 0, out, 16, data.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private JSONObject installation(Req r) throws Exception {
        String id = r.param("installation_id") != null ? r.param("installation_id") : r.exchange.getRequestHeaders().getFirst("X-DaltaLio-InstallationId");
        if (id == null) throw new Fail(400, "MissingFieldError");
        JSONObject inst = installations.get(id);
        if (inst == null) installations.put(id, inst = base(new JSONObject()).put("app_opens", 0));
        for (Iterator<String> keys = r.body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("increment_app_opens")) inst.put(key, r.body.get(key));
        }
        if ("true".equals(r.param("increment_app_opens"))) inst.put("app_opens", inst.getInt("app_opens") + 1);
        if (r.token() != null && sessions.containsKey(r.token())) inst.put("user", sessions.get(r.token()));
        return touch(inst);
    }

    // ---- Google's geocoding and directions

    private JSONObject geocode(String address) throws Exception {
        JSONObject place = point(address);
        // Google answers INVALID_REQUEST when the address parameter is missing. Here a missing
        // address gives a null text to point, so it comes back as ZERO_RESULTS like any unknown
        // address.
        if (place == null) return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        JSONObject loc = place.getJSONObject("location");
        // Google's geocoding results also carry address_components, place_id, types and a
        // viewport, and one query can match several places. Here at most one result is returned,
        // holding only formatted_address (street, then postcode and town) and geometry.location.
        return new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject()
                .put("formatted_address", place.getString("street") + ", " + place.getString("postcode") + " " + place.getString("town"))
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", loc.getDouble("latitude")).put("lng", loc.getDouble("longitude"))))));
    }

    /** One leg from origin to destination at CITY_KMH; NOT_FOUND when either point can't be resolved. */
    private JSONObject directions(String origin, String destination) throws Exception {
        JSONObject from = point(origin), to = point(destination);
        // Google uses ZERO_RESULTS when no route joins two resolved points. That status never
        // appears here, because a straight line always exists.
        if (from == null || to == null) return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray());
        JSONObject loc = to.getJSONObject("location");
        // Google routes along roads and gives travel times that can depend on traffic. Here the
        // distance is the straight great-circle line, and the time is that distance at 30 km/h,
        // rounded to whole minutes and never below one. For example, 5 km takes 10 minutes and
        // reads "10 mins", while 45 km takes 90 minutes and reads "1 hour 30 mins".
        double km = distanceKm(from, loc.getDouble("latitude"), loc.getDouble("longitude"));
        long minutes = Math.max(1, Math.round(km / CITY_KMH * 60)), hours = minutes / 60;
        String mins = minutes % 60 + (minutes % 60 == 1 ? " min" : " mins");
        String time = hours == 0 ? mins : hours + (hours == 1 ? " hour" : " hours") + (minutes % 60 == 0 ? "" : " " + mins);
        // For example, 0.4 km reads "400 m" with a value of 400, and its 0.8 minutes round up to
        // "1 min" with a value of 60.
        String distance = km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
        // A Google leg also has start and end addresses and locations, and a list of steps, and
        // each route has an overview polyline, bounds and a summary. This leg holds only distance
        // and duration, each given as text and as a value in metres or seconds.
        JSONObject leg = new JSONObject().put("distance", new JSONObject().put("text", distance).put("value", Math.round(km * 1000)))
                .put("duration", new JSONObject().put("text", time).put("value", minutes * 60));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    /**
     * "lat,lng" as a point, else the place of the table whose street (with house number) the text
     * starts with, followed by nothing, its postcode, its town, or both; case and extra spaces aside.
     */
    private JSONObject point(String text) throws Exception {
        if (text == null) return null;
        Matcher latLng = Pattern.compile("\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*").matcher(text);
        if (latLng.matches()) {
            return new JSONObject().put("location", new JSONObject().put("latitude", num(latLng.group(1))).put("longitude", num(latLng.group(2))));
        }
        // Google matches free text loosely and also resolves partial or misspelled addresses. Here
        // the text must begin with a seeded street, house number included, after lower-casing and
        // collapsing spaces. Whatever follows, with one leading comma dropped, must be nothing,
        // the postcode, the town, or "postcode town"; anything else gives no result.
        String query = plain(text);
        for (JSONObject place : places) {
            String street = plain(place.getString("street")), postcode = place.getString("postcode"), town = plain(place.getString("town"));
            if (!query.startsWith(street)) continue;
            String rest = query.substring(street.length()).replaceFirst("^,", "").trim();
            if (rest.isEmpty() || rest.equals(postcode) || rest.equals(town) || rest.equals(postcode + " " + town)) return place;
        }
        return null;
    }

    private static String plain(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").replaceAll(" ?, ?", ", ").trim();
    }

    // ---- cards (Stripe's token route and the customer's saved card)

    private JSONObject cardToken(Req r) throws Exception {
        // Stripe answers 401 to a missing or unknown secret key. Here any Authorization header
        // passes, whatever key it carries, and only its absence is refused.
        if (r.exchange.getRequestHeaders().getFirst("Authorization") == null) throw new Fail(401, "invalid_request_error");
        String number = String.valueOf(r.query.get("card[number]")).replaceAll("\\D", "");
        int month = (int) num(r.query.get("card[exp_month]")), year = (int) num(r.query.get("card[exp_year]"));
        year = year < 100 ? year + 2000 : year;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        // Stripe declines some numbers on purpose in test mode, such as its declined-card test
        // numbers, while here any number of at least 12 digits that passes the Luhn sum is
        // accepted. Stripe's test number 4242424242424242 gives eight pairs of 2 plus doubled 4
        // (8), a sum of 80, so it passes.
        if (number.length() < 12 || sum % 10 != 0) throw new Fail(402, "card_error");
        Date now = new Date();
        int nowMonth = Integer.parseInt(format("yyyyMM", now.getTime()));
        // Stripe can also check the CVC and report it in cvc_check. Here card[cvc] is never read;
        // only a month from 1 to 12 and a year-month no earlier than the current UTC month are
        // required. A two-digit year gets 2000 added, so 27 reads as 2027 and is compared as
        // 202700 plus the month.
        if (month < 1 || month > 12 || year * 100 + month < nowMonth) throw new Fail(402, "card_error");
        // Stripe also reports JCB, Diners Club and UnionPay cards by name. Here any number not
        // matching the four prefixes shown comes out as "Unknown".
        String brand = number.startsWith("4") ? "Visa" : number.matches("^(5[1-5]|2[2-7]).*") ? "MasterCard"
                : number.matches("^3[47].*") ? "American Express" : number.matches("^6(011|5).*") ? "Discover" : "Unknown";
        byte[] id = new byte[12];
        random.nextBytes(id);
        // Stripe's card object also carries funding, country, fingerprint, cvc_check and the other
        // address fields. Here only the id, brand, last four digits, expiry, name and address_zip
        // are set, and the name and zip are null when the form left them out.
        JSONObject card = new JSONObject().put("id", "card_" + hex(id)).put("object", "card").put("brand", brand)
                .put("last4", number.substring(number.length() - 4)).put("exp_month", month).put("exp_year", year)
                .put("name", r.query.get("card[name]")).put("address_zip", r.query.get("card[address_zip]"));
        random.nextBytes(id);
        // stripe-android unboxes livemode.
        JSONObject token = new JSONObject().put("id", "tok_" + hex(id)).put("object", "token").put("card", card)
                .put("created", now.getTime() / 1000).put("livemode", false).put("type", "card").put("used", false);
        tokens.put(token.getString("id"), token);
        return token;
    }

    private JSONObject saveCard(Req r, String uid) throws Exception {
        JSONObject token = tokens.get(String.valueOf(r.param("stripe_token_id")));
        if (token == null || token.getBoolean("used")) throw new Fail(400, "InvalidStripeTokenError");
        JSONObject card = token.put("used", true).getJSONObject("card");
        JSONObject info = new JSONObject().put("last_digits", card.getString("last4")).put("brand", card.getString("brand"))
                .put("exp_month", card.getInt("exp_month")).put("exp_year", card.getInt("exp_year"))
                .put("zip", r.param("zip") != null ? r.param("zip") : card.optString("address_zip"));
        cards.put(uid, info);
        return info;
    }

    // ---- providers

    private JSONArray providersNear(Iterable<JSONObject> candidates, double lat, double lng, double km) throws Exception {
        List<JSONObject> near = new ArrayList<>();
        for (JSONObject p : candidates) if (distanceKm(p, lat, lng) <= km) near.add(p);
        near.sort((a, b) -> Double.compare(distanceKm(a, lat, lng), distanceKm(b, lat, lng)));
        return new JSONArray(near);
    }

    /** From a provider's or place's location to the point. */
    private static double distanceKm(JSONObject provider, double lat, double lng) {
        JSONObject loc = provider.optJSONObject("location");
        double la1 = Math.toRadians(loc.optDouble("latitude")), la2 = Math.toRadians(lat);
        double dLat = la2 - la1, dLng = Math.toRadians(lng - loc.optDouble("longitude"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private JSONArray filterProviders(Req r) throws Exception {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject p : providers.values()) {
            if ("true".equals(r.param("availableNowOnly")) && !(p.getBoolean("available") && p.getBoolean("online"))) continue;
            if ("true".equals(r.param("verifiedOnly")) && !p.getBoolean("verified")) continue;
            if ("true".equals(r.param("salonsOnly")) && !p.getBoolean("is_salon")) continue;
            String typeId = r.param("serviceTypeId");
            boolean offers = typeId == null || typeId.isEmpty();
            for (JSONObject s : services.values()) {
                offers |= s.getString("provider").equals(p.getString("_id")) && s.getBoolean("available")
                        && options.get(s.getString("provider_service_option")).getString("provider_service_type").equals(typeId);
            }
            if (offers) hits.add(p);
        }
        return providersNear(hits, num(r.param("location[latitude]")), num(r.param("location[longitude]")), num(r.param("mileRadius")) * 1.609344);
    }

    /** Providers (of providerIds, if any) free for duration minutes at the date, or within the 24 hours from it. */
    private JSONArray providersFreeAt(Req r) throws Exception {
        long at = parseDate(r.param("appointmentDate")), length = (long) (num(r.param("duration")) * 60000);
        boolean specific = "true".equals(r.param("isSpecificDateTime"));
        String ids = r.param("providerIds");
        JSONArray wanted = ids == null || ids.isEmpty() ? new JSONArray() : new JSONArray(ids), out = new JSONArray();
        for (JSONObject p : providers.values()) {
            boolean listed = wanted.length() == 0;
            for (int i = 0; i < wanted.length(); i++) listed |= wanted.getString(i).equals(p.getString("_id"));
            boolean free = false;
            for (long[] w : openWindows(p, at, specific ? at + length : at + DAY)) free |= specific ? w[1] - w[0] == length : w[1] - w[0] >= length;
            if (listed && free) out.put(p);
        }
        return out;
    }

    private JSONArray providersByName(Req r) throws Exception {
        JSONArray or = new JSONArray(r.param("$or") != null ? r.param("$or") : "[]"), out = new JSONArray();
        int skip = r.param("skip") != null ? Integer.parseInt(r.param("skip")) : 0;
        int limit = r.param("limit") != null ? Integer.parseInt(r.param("limit")) : Integer.MAX_VALUE;
        for (JSONObject p : providers.values()) {
            boolean match = or.length() == 0;
            for (int i = 0; i < or.length(); i++) {
                JSONObject clause = or.getJSONObject(i);
                for (Iterator<String> keys = clause.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONObject cond = clause.getJSONObject(key);
                    String field = key.equals("firstName") ? "first_name" : key.equals("lastName") ? "last_name" : key;
                    Pattern pattern = Pattern.compile(cond.getString("$regex"), cond.optString("$options").contains("i") ? Pattern.CASE_INSENSITIVE : 0);
                    match |= pattern.matcher(p.optString(field)).find();
                }
            }
            if (match && skip-- <= 0 && out.length() < limit) out.put(p);
        }
        return out;
    }

    /** The provider's time slots (UTC times of day on their weekdays) within [from, to), less the appointments booked. */
    private List<long[]> openWindows(JSONObject provider, long from, long to) throws Exception {
        List<long[]> windows = new ArrayList<>();
        JSONArray slots = provider.getJSONArray("time_slots");
        for (long day = from / DAY * DAY; day < to; day += DAY) {
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                int first = slot.getInt("start_weekday"), last = slot.getInt("end_weekday"), weekday = weekday(day);
                long start = Math.max(from, day + parseDate(slot.getString("start_date")) % DAY);
                long end = Math.min(to, day + parseDate(slot.getString("end_date")) % DAY);
                if ((first <= last ? first <= weekday && weekday <= last : weekday >= first || weekday <= last) && start < end) {
                    windows.add(new long[]{start, end});
                }
            }
        }
        for (JSONObject o : orders.values()) {
            if (!o.getBoolean("is_appointment") || o.getInt("status") == 3 || !o.getString("provider").equals(provider.getString("_id"))) continue;
            long start = parseDate(o.getString("start_date")), end = parseDate(o.getString("end_date"));
            List<long[]> cut = new ArrayList<>();
            for (long[] w : windows) {
                if (end <= w[0] || start >= w[1]) {
                    cut.add(w);
                    continue;
                }
                if (start > w[0]) cut.add(new long[]{w[0], start});
                if (end < w[1]) cut.add(new long[]{end, w[1]});
            }
            windows = cut;
        }
        return windows;
    }

    private static int weekday(long time) {
        return (int) ((time / DAY + 4) % 7); // 0 = Sunday; 1 January 1970 was a Thursday
    }

    private JSONObject providerService(String providerId, String serviceId) throws Exception {
        JSONObject s = services.get(serviceId);
        if (s == null || !s.getString("provider").equals(providerId)) throw new Fail(400, "ServiceNotOfferedError");
        return s;
    }

    // ---- orders, appointments, reviews, chat

    private boolean isOpen(JSONObject o) throws Exception {
        int s = o.getInt("status");
        boolean running = s == 4 || s == 5 || (s == 6 && !o.getBoolean("user_reviewed"));
        return running || (!o.getBoolean("is_appointment") && (s == 1 || s == 2 || s == 15));
    }

    private JSONObject placeOrder(Req r, String uid, boolean appointment) throws Exception {
        String providerId = find(providers, r.groups[0]).getString("_id");
        if (!appointment) for (JSONObject o : orders.values()) if (o.getString("user").equals(uid) && isOpen(o)) throw new Fail(409, "OrderAlreadyOpenError");
        JSONArray serviceIds = r.body.optJSONArray("services");
        String location = r.param("location"), code = r.param("promoCodeId");
        if (serviceIds == null || serviceIds.length() == 0 || location == null || location.isEmpty()) throw new Fail(400, "MissingFieldError");
        long minutes = 0;
        for (int i = 0; i < serviceIds.length(); i++) minutes += providerService(providerId, serviceIds.getString(i)).optLong("duration");
        JSONObject o = base(new JSONObject()).put("location", location).put("user", uid).put("provider", providerId).put("status", 1)
                .put("is_appointment", appointment).put("user_reviewed", false).put("provider_reviewed", false).put("phone_confirmed", false);
        if (code != null && !code.isEmpty()) {
            JSONObject promo = promo(code, uid);
            o.put("promo_code", promo.getString("code"));
            if (promo.getBoolean("limitedToOneUsage")) promos.get(promo.getString("code")).getJSONArray("used_by").put(uid);
        }
        if (appointment) {
            long start = parseDate(r.param("start_date")), end = Math.max(parseDate(r.param("end_date")), start + minutes * 60000);
            boolean free = false;
            for (long[] w : openWindows(find(providers, providerId), start, end)) free |= w[0] == start && w[1] == end;
            if (!free) throw new Fail(409, "TimeNotAvailableError");
            o.put("start_date", iso(start)).put("end_date", iso(end));
        }
        orders.put(o.getString("_id"), o);
        for (int i = 0; i < serviceIds.length(); i++) {
            JSONObject s = services.get(serviceIds.getString(i));
            orderServices.add(base(new JSONObject()).put("order", o.getString("_id")).put("provider_service", s.getString("_id"))
                    .put("name", s.getString("name")).put("price", s.getDouble("price")));
        }
        return order(o);
    }

    private JSONObject promo(String code, String uid) throws Exception {
        JSONObject promo = promos.get(code.trim().toUpperCase(Locale.US));
        if (promo == null || !promo.getBoolean("enabled")) throw new Fail(404, "PromoCodeNotFoundError");
        JSONArray usedBy = promo.getJSONArray("used_by");
        for (int i = 0; i < usedBy.length(); i++) if (usedBy.getString(i).equals(uid)) throw new Fail(404, "PromoCodeUsedError");
        return pick(promo, "enabled", "limitedToOneUsage", "code", "percentOff", "dollarsOff");
    }

    private JSONArray appointments(String uid, String kind) throws Exception {
        List<JSONObject> hits = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JSONObject o : orders.values()) {
            if (!o.getBoolean("is_appointment") || !o.getString("user").equals(uid)) continue;
            int s = o.getInt("status");
            boolean past = parseDate(o.getString("end_date")) < now;
            String k = s == 4 || s == 5 ? "" : past || s == 3 || s == 6 ? "past" : s == 1 ? "pending" : "upcoming";
            if (k.equals(kind)) hits.add(o);
        }
        hits.sort((a, b) -> a.optString("start_date").compareTo(b.optString("start_date")));
        if (kind.equals("past")) Collections.reverse(hits);
        JSONArray out = new JSONArray();
        for (JSONObject o : hits) out.put(order(o));
        return out;
    }

    private JSONObject reviewProvider(Req r, String uid) throws Exception {
        JSONObject o = myOrder(uid, r.groups[0]);
        if (o.getInt("status") != 6 || o.getBoolean("user_reviewed")) throw new Fail(409, "OrderNotReviewableError");
        Map<String, byte[]> parts = multipart(r);
        JSONObject review = base(new JSONObject()).put("user", uid).put("provider", o.getString("provider")).put("order", o.getString("_id"));
        for (String key : new String[]{"on_time_rating", "vibes_rating", "quality_rating"}) {
            review.put(key, Integer.parseInt(new String(parts.containsKey(key) ? parts.get(key) : "0".getBytes(), StandardCharsets.UTF_8).trim()));
        }
        if (parts.containsKey("text")) review.put("text", new String(parts.get("text"), StandardCharsets.UTF_8));
        if (parts.containsKey("image")) review.put("image", storeMedia(parts.get("image")));
        reviews.add(review);
        touch(o.put("user_reviewed", true));
        return review(review);
    }

    private JSONObject addMessage(JSONObject user, JSONObject provider, String text, boolean sentByUser) throws Exception {
        JSONObject m = base(new JSONObject()).put("text", text).put("sent_by_user", sentByUser)
                .put("user", user.getString("_id")).put("provider", provider.getString("_id"));
        messages.add(m);
        String key = m.getString("user") + "/" + m.getString("provider");
        if (!conversations.containsKey(key)) conversations.put(key, base(new JSONObject()).put("user", m.getString("user")).put("provider", m.getString("provider")));
        touch(conversations.get(key).put("latest_message", m));
        return m;
    }

    private JSONObject myOrder(String uid, String orderId) throws Exception {
        JSONObject o = orders.get(orderId);
        if (o == null || !o.getString("user").equals(uid)) throw new Fail(404, "OrderNotFoundError");
        return o;
    }

    private JSONObject myAddOrder(String uid, String addId) throws Exception {
        JSONObject a = addOrders.get(addId);
        if (a == null) throw new Fail(404, "AdditionalOrderNotFoundError");
        myOrder(uid, a.getString("order"));
        return a;
    }

    // ---- answers: the stored records joined as the app reads them

    private JSONObject user(String id) throws Exception {
        JSONObject u = users.get(id);
        JSONObject out = pick(u, "email", "username", "first_name", "last_name", "gender", "profile_pic", "profile_pic_thumbnail");
        JSONArray favorites = u.getJSONArray("favorites"), providerList = new JSONArray();
        for (int i = 0; i < favorites.length(); i++) providerList.put(providers.get(favorites.getString(i)));
        return out.put("favorite_providers", providerList);
    }

    private JSONObject option(JSONObject o) throws Exception {
        return pick(o, "name", "available", "service_description", "temp_duration")
                .put("provider_service_type", types.get(o.getString("provider_service_type")));
    }

    private JSONObject service(JSONObject s) throws Exception {
        return pick(s, "name", "type", "available", "price", "duration")
                .put("provider_service_option", option(options.get(s.getString("provider_service_option"))));
    }

    private JSONObject order(JSONObject o) throws Exception {
        return pick(o, "location", "status", "is_appointment", "user_reviewed", "provider_reviewed", "phone_confirmed", "start_date", "end_date")
                .put("user", user(o.getString("user"))).put("provider", providers.get(o.getString("provider")));
    }

    private JSONObject orderService(JSONObject s) throws Exception {
        return pick(s, "name", "price", "additional_order").put("provider_service", service(services.get(s.getString("provider_service"))));
    }

    private JSONObject addOrder(JSONObject a) throws Exception {
        return pick(a, "status").put("order", order(orders.get(a.getString("order"))));
    }

    private JSONObject message(JSONObject m) throws Exception {
        return pick(m, "text", "sent_by_user").put("user", user(m.getString("user"))).put("provider", providers.get(m.getString("provider")));
    }

    private JSONObject review(JSONObject r) throws Exception {
        return pick(r, "text", "quality_rating", "vibes_rating", "on_time_rating", "image").put("user", user(r.getString("user")));
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : BASE) out.put(key, from.get(key));
        for (String key : keys) if (from.has(key)) out.put(key, from.get(key));
        return out;
    }

    // ---- seed

    private void seed(JSONObject seed) throws Exception {
        firstNameKey = seed.getString("first_name_key");
        config = seed.getJSONObject("config");
        Map<String, String> typeIds = new HashMap<>(), optionIds = new HashMap<>();
        JSONArray list = seed.getJSONArray("service_types");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = base(list.getJSONObject(i));
            types.put(t.getString("_id"), t.put("image", seedMedia(t.getString("image"))));
            typeIds.put(t.getString("name"), t.getString("_id"));
        }
        list = seed.getJSONArray("options");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = base(list.getJSONObject(i));
            options.put(o.getString("_id"), o.put("available", true).put("provider_service_type", typeIds.get(o.remove("type").toString())));
            optionIds.put(o.getString("name"), o.getString("_id"));
        }
        list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject u = base(list.getJSONObject(i));
            passwords.put(u.getString("_id"), hash(u.remove("password").toString()));
            users.put(u.getString("_id"), u.put("favorites", new JSONArray()));
        }
        String today = format("yyyy-MM-dd", System.currentTimeMillis());
        list = seed.getJSONArray("providers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = base(list.getJSONObject(i));
            String pid = p.getString("_id");
            providers.put(pid, p);
            p.put("profile_pic", seedMedia(p.getString("profile_pic"))).put("profile_pic_thumbnail", seedMedia(p.getString("profile_pic_thumbnail")));
            JSONArray slots = (JSONArray) p.remove("time_slots"), timeSlots = new JSONArray();
            for (int j = 0; j < slots.length(); j++) {
                JSONObject s = slots.getJSONObject(j);
                timeSlots.put(base(new JSONObject()).put("start_date", iso(parseDate(today + "T" + s.getString("start") + "Z")))
                        .put("end_date", iso(parseDate(today + "T" + s.getString("end") + "Z"))).put("start_weekday", s.getInt("start_weekday"))
                        .put("end_weekday", s.getInt("end_weekday")).put("recurring", true));
            }
            p.put("time_slots", timeSlots);
            JSONArray items = (JSONArray) p.remove("services");
            for (int j = 0; j < items.length(); j++) {
                JSONObject s = items.getJSONObject(j), o = options.get(optionIds.get(s.getString("option")));
                JSONObject service = base(new JSONObject()).put("provider", pid).put("provider_service_option", o.getString("_id"))
                        .put("name", s.optString("name", o.getString("name"))).put("type", types.get(o.getString("provider_service_type")).getInt("type"))
                        .put("available", true).put("price", s.getDouble("price")).put("duration", s.getInt("duration"));
                services.put(service.getString("_id"), service);
            }
            List<String> images = new ArrayList<>();
            items = (JSONArray) p.remove("gallery");
            for (int j = 0; j < items.length(); j++) images.add(seedMedia(items.getString(j)));
            gallery.put(pid, images);
            items = (JSONArray) p.remove("reviews");
            for (int j = 0; j < items.length(); j++) {
                JSONObject r = items.getJSONObject(j);
                String when = iso(System.currentTimeMillis() - r.getLong("days_ago") * DAY);
                r.remove("days_ago");
                reviews.add(base(r).put("created_at", when).put("updated_at", when).put("provider", pid).put("user", byEmail(r.getString("user")).getString("_id")));
            }
        }
        list = seed.getJSONArray("places");
        for (int i = 0; i < list.length(); i++) places.add(list.getJSONObject(i));
        list = seed.getJSONArray("promo_codes");
        for (int i = 0; i < list.length(); i++) promos.put(list.getJSONObject(i).getString("code"), base(list.getJSONObject(i)).put("used_by", new JSONArray()));
    }

    /** A seed picture: a plain tinted square made once, then served like an uploaded one. */
    private String seedMedia(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!media.containsKey(name)) {
            BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.9f);
            g.setColor(color);
            g.fillRect(0, 0, 240, 240);
            g.setColor(color.darker());
            g.fillOval(60, 60, 120, 120);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bytes);
            media.put(name, bytes.toByteArray());
        }
        return url + "/media/" + name;
    }

    // ---- helpers

    private String storeMedia(byte[] bytes) {
        String name = newId() + ".png";
        media.put(name, bytes);
        return url + "/media/" + name;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Req r) throws Fail {
        String type = String.valueOf(r.exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.contains("boundary=")) throw new Fail(400, "MultipartExpectedError");
        byte[] delimiter = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int at = indexOf(r.raw, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2, next = indexOf(r.raw, delimiter, start);
            int headersEnd = indexOf(r.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(r.raw, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(r.raw, headersEnd + 4, next - 2));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static JSONObject find(Map<String, JSONObject> map, String idOrEmail) throws Fail {
        JSONObject found = map.get(idOrEmail);
        if (found == null) for (JSONObject o : map.values()) if (o.optString("email").equalsIgnoreCase(idOrEmail)) found = o;
        if (found == null) throw new Fail(404, "NotFoundError");
        return found;
    }

    private static <T> List<T> newestFirst(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) list.add(0, item);
        return list;
    }

    private static double num(String value) throws Fail {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            throw new Fail(400, "NumberExpectedError");
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    private String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
    }

    private JSONObject base(JSONObject o) throws Exception {
        String now = stamp();
        return o.put("_id", newId()).put("created_at", now).put("updated_at", now);
    }

    private JSONObject touch(JSONObject o) throws Exception {
        return o.put("updated_at", stamp());
    }

    /** Now, but always later than the last stamp, so every change shows as newer. */
    private String stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return iso(lastStamp);
    }

    private static String iso(long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", time);
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(time));
    }

    private static long parseDate(String text) throws Fail {
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd"}) {
            SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return df.parse(String.valueOf(text)).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new Fail(400, "DateExpectedError");
    }
}
