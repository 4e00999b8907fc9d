// Stand-in for the IPTV backend the app talks to: its REST API (the LormeLorApi endpoints the app
// calls), the provider's IP lookup, the CAS play service, the HLS stream server and a
// connectivity-check URL. Test code only; listens on 127.0.0.1.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class BackendStub {

    private static final long SLOT_MS = 30 * 60 * 1000L;
    private static final long SEGMENT_MS = 2000L;
    private static final String JSON = "application/json; charset=UTF-8";

    private final BackendStore store = new BackendStore();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Server server;
    private String base;

    private BackendStub(int port) {
        server = new Server(port);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static BackendStub start(int port) {
        BackendStub stub = new BackendStub(port);
        try {
            stub.server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stub.base = "http://127.0.0.1:" + stub.server.getListeningPort() + "/";
        return stub;
    }

    public String baseUrl() {
        return base;
    }

    public String connectivityUrl() {
        return base + "connectivity";
    }

    public void stop() {
        server.stop();
    }

    /** The code last "sent by SMS" to the phone, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /**
     * Marks the accounts named by contract, e-mail, phone or id as paid (has_money and has_tarif)
     * or unpaid. False when no account matches.
     */
    public boolean setPaid(String who, boolean paid) {
        return store.setPaid(who, paid);
    }

    /**
     * Moves the subscriber named by contract to another network address, or off every address
     * (null). False when no account matches.
     */
    public boolean setSubscriberIp(String contract, String ip) {
        return store.setSubscriberIp(contract, ip);
    }

    /** Lets every issued token expire: API calls answer 401 and CAS TOKEN_EXPIRED until refreshed. */
    public void expireTokens() {
        store.expireSessions();
    }

    // ---- HTTP

    private final class Server extends NanoHTTPD {
        Server(int port) {
            super("127.0.0.1", port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                Response r = route(new Req(session));
                System.out.println("[backend stand-in] " + session.getMethod() + " " + session.getUri()
                        + " -> " + r.getStatus().getRequestStatus());
                return r;
            } catch (Exception e) {
                e.printStackTrace();
                return error(500, "Internal error: " + e);
            }
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }
    }

    private final class Req {
        final NanoHTTPD.IHTTPSession s;
        final String method;
        final String[] parts;
        final String token;
        final BackendStore.Session session;
        final JsonObject body;

        Req(NanoHTTPD.IHTTPSession s) throws IOException {
            this.s = s;
            method = s.getMethod().name();
            String path = s.getUri().replaceAll("^/+|/+$", "");
            parts = path.isEmpty() ? new String[0] : path.split("/");
            String auth = header("authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            session = store.session(token);
            body = readBody();
        }

        String header(String name) {
            return s.getHeaders().get(name);
        }

        boolean is(String m, String... path) {
            if (!method.equals(m) || parts.length != path.length) return false;
            for (int i = 0; i < path.length; i++) {
                if (!path[i].equals("*") && !path[i].equals(parts[i])) return false;
            }
            return true;
        }

        String clientIp() {
            String ip = header("client-ip");
            return ip != null && !ip.isEmpty() ? ip : s.getRemoteIpAddress();
        }

        /** True when a token is sent that is unknown or expired. */
        boolean tokenProblem() {
            return token != null && (session == null || session.expired);
        }

        /** The signed-in user, else the subscriber known by the caller's address, else null. */
        BackendStore.Account account() {
            if (session != null && !session.expired) return session.account;
            if (token != null) return null;
            return store.subscriberByIp(clientIp());
        }

        boolean signedIn() {
            return session != null && !session.expired;
        }

        String bodyString(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        private JsonObject readBody() throws IOException {
            String length = header("content-length");
            int n = length == null ? 0 : Integer.parseInt(length.trim());
            byte[] bytes = new byte[n];
            InputStream in = s.getInputStream();
            int off = 0;
            while (off < n) {
                int r = in.read(bytes, off, n - off);
                if (r < 0) break;
                off += r;
            }
            String text = new String(bytes, 0, off, StandardCharsets.UTF_8).trim();
            if (!text.startsWith("{")) return new JsonObject();
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private NanoHTTPD.Response route(Req q) {
        String[] p = q.parts;
        // The app's connection check sends HEAD and wants 200.
        if (q.is("HEAD", "connectivity") || q.is("GET", "connectivity")) {
            return NanoHTTPD.newFixedLengthResponse(status(200), "text/plain", "");
        }
        if (q.is("GET", "ip")) {
            // Outside the provider's network: no subscriber's address and no session.
            if (!q.signedIn() && store.subscriberByIp(q.clientIp()) == null) {
                return error(403, "The service works only in the provider's network");
            }
            JsonObject o = new JsonObject();
            o.addProperty("ip", q.s.getRemoteIpAddress());
            return json(200, o);
        }
        if (q.is("GET", "start")) return start();
        if (p.length >= 3 && p[0].equals("cas") && q.method.equals("GET")) return cas(q);
        if (p.length == 3 && p[0].equals("hls") && q.method.equals("GET")) return hls(q);

        if (q.is("POST", "auth", "login")) return login(q);
        if (q.is("POST", "auth", "register")) return register(q);
        if (q.is("POST", "auth", "register", "phone", "confirm")) return confirmPhone(q);
        if (q.is("POST", "auth", "register", "phone", "resend")) return resendCode(q);
        if (q.is("GET", "auth", "token", "refresh")) return refreshToken(q);

        if (q.tokenProblem()) return error(401, q.session == null ? "Unauthenticated" : "Token expired");

        if (q.is("GET", "playlist")) return playlist(q);
        if (q.is("GET", "program", "lite")) return litePrograms();
        if (q.is("GET", "program", "full", "*")) return fullPrograms(p[2]);
        if (q.is("GET", "banners", "top")) return banners();
        if (q.is("GET", "plans")) {
            JsonObject o = new JsonObject();
            JsonObject data = new JsonObject();
            data.add("pay", store.plans.get("pay"));
            data.add("free", store.plans.get("free"));
            o.add("data", data);
            return json(200, o);
        }
        if (q.is("PUT", "favorite", "*")) return favorite(q, p[1], true);
        if (q.is("DELETE", "favorite", "*")) return favorite(q, p[1], false);
        if (q.is("GET", "user", "info")) return userInfo(q);
        if (q.is("GET", "user", "devices")) return devices(q);
        if (q.is("DELETE", "user", "devices", "*")) return removeDevice(q, p[2]);
        if (q.is("GET", "auth", "logout", "*")) return logout(q, p[2]);
        return error(404, "Not found");
    }

    // ---- settings

    private NanoHTTPD.Response start() {
        JsonObject o = new JsonObject();
        JsonObject isp = new JsonObject();
        isp.addProperty("billing_auth_url", base + "ip");
        o.add("isp", isp);
        o.add("ui", store.settings.get("ui"));
        o.add("support", store.settings.get("support"));
        o.add("notifications", store.settings.get("notifications"));
        NanoHTTPD.Response r = json(200, o);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        r.addHeader("Date", http.format(new Date()));
        return r;
    }

    // ---- catalogue

    private NanoHTTPD.Response playlist(Req q) {
        BackendStore.Account account = q.account();
        if (account != null && !store.useDevice(account, q.header("device-uuid"), deviceName(q))) {
            return tooManyDevices();
        }
        BackendStore.Account favoritesOf = q.signedIn() ? account : null;
        JsonArray list = new JsonArray();
        for (JsonElement e : store.channelList()) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", c.get("name").getAsString());
            o.addProperty("search_help", c.get("search_help").getAsString());
            o.addProperty("url", c.get("url").getAsString());
            o.addProperty("image", base + "img/channel/" + id + ".png");
            o.addProperty("banner", base + "img/channel/" + id + "-banner.png");
            JsonArray categories = new JsonArray();
            for (JsonElement ce : c.getAsJsonArray("categories")) {
                JsonObject cat = store.category(ce.getAsLong());
                JsonObject co = new JsonObject();
                co.addProperty("id", cat.get("id").getAsLong());
                co.addProperty("order", cat.get("order").getAsInt());
                co.addProperty("name", cat.get("name").getAsString());
                co.addProperty("icon", base + "img/category/" + cat.get("id").getAsLong() + "-icon.png");
                co.addProperty("image", base + "img/category/" + cat.get("id").getAsLong() + ".png");
                categories.add(co);
            }
            o.add("categories", categories);
            o.addProperty("adult", c.get("adult").getAsBoolean());
            int order = store.favoriteOrder(favoritesOf, id);
            o.addProperty("favorite", order > 0);
            o.addProperty("favorite_order", order);
            o.addProperty("has_epg", c.get("has_epg").getAsBoolean());
            o.addProperty("has_archive", c.get("has_archive").getAsBoolean());
            if (c.has("starts_at") && c.has("stops_at")) {
                o.addProperty("starts_at", c.get("starts_at").getAsString());
                o.addProperty("stops_at", c.get("stops_at").getAsString());
            }
            JsonObject stream = new JsonObject();
            stream.addProperty("type", "YOUTVC");
            stream.addProperty("url", base + "cas/play/live/" + id);
            JsonObject source = new JsonObject();
            source.add("stream", stream);
            o.add("source", source);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.add("data", list);
        return json(200, r);
    }

    private static long currentSlot() {
        return Math.floorDiv(System.currentTimeMillis(), SLOT_MS);
    }

    /** Programme ids carry their slot and channel: slot * 100 + channel id. */
    private static int programId(long slot, int channelId) {
        return (int) (slot * 100 + channelId);
    }

    private JsonObject program(JsonObject channel, long slot) {
        int channelId = channel.get("id").getAsInt();
        int id = programId(slot, channelId);
        long start = slot * SLOT_MS;
        long stop = start + SLOT_MS;
        boolean archive = channel.get("has_archive").getAsBoolean();
        JsonArray shows = channel.getAsJsonArray("shows");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("channel_id", channelId);
        o.addProperty("title", shows.get((int) Math.floorMod(slot, (long) shows.size())).getAsString());
        o.addProperty("start", date(start));
        o.addProperty("stop", date(stop));
        o.addProperty("has_archive", archive && stop <= System.currentTimeMillis());
        if (archive) {
            o.addProperty("url", base + "cas/play/archive/" + id);
            o.addProperty("timeshift_url", base + "cas/play/timeshift/" + id);
        }
        return o;
    }

    private NanoHTTPD.Response litePrograms() {
        long now = currentSlot();
        JsonObject data = new JsonObject();
        for (JsonElement e : store.channelList()) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("has_epg").getAsBoolean()) continue;
            JsonArray list = new JsonArray();
            for (long slot = now - 2; slot <= now + 3; slot++) {
                list.add(program(c, slot));
            }
            data.add(String.valueOf(c.get("id").getAsInt()), list);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("ttl", date((now + 1) * SLOT_MS));
        return json(200, o);
    }

    private NanoHTTPD.Response fullPrograms(String channelId) {
        JsonObject c = store.channel(parseInt(channelId));
        if (c == null) return error(404, "Unknown channel");
        long now = currentSlot();
        JsonArray list = new JsonArray();
        if (c.get("has_epg").getAsBoolean()) {
            for (long slot = now - 48; slot < now + 48; slot++) {
                list.add(program(c, slot));
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        o.addProperty("ttl", date((now + 1) * SLOT_MS));
        return json(200, o);
    }

    private NanoHTTPD.Response banners() {
        long now = currentSlot();
        JsonArray list = new JsonArray();
        for (JsonElement e : store.banners.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            int id = b.get("id").getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("type", b.get("type").getAsInt());
            JsonObject channel = b.has("channel") ? store.channelByUrl(b.get("channel").getAsString()) : null;
            o.addProperty("channel_id", channel == null ? 0 : channel.get("id").getAsInt());
            o.addProperty("title", b.get("title").getAsString());
            o.addProperty("image", base + "img/banner/" + id + ".png");
            o.addProperty("banner", base + "img/banner/" + id + "-wide.png");
            String action = b.get("action").getAsString().replace("{base}", base);
            if (b.has("program_slot")) {
                JsonObject linked = store.channelByUrl(action.substring(action.lastIndexOf('/') + 1));
                action += "/" + programId(now + b.get("program_slot").getAsLong(), linked.get("id").getAsInt());
            }
            o.addProperty("action", action);
            o.addProperty("start", date((now + b.get("from_slot").getAsLong()) * SLOT_MS));
            o.addProperty("stop", date((now + b.get("to_slot").getAsLong()) * SLOT_MS));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        o.addProperty("ttl", date((now + 1) * SLOT_MS));
        return json(200, o);
    }

    private NanoHTTPD.Response favorite(Req q, String channelId, boolean favorite) {
        if (!q.signedIn()) return error(401, "Unauthenticated");
        int id = parseInt(channelId);
        if (store.channel(id) == null) return error(404, "Unknown channel");
        store.setFavorite(q.session.account, id, favorite);
        return NanoHTTPD.newFixedLengthResponse(status(204), JSON, "");
    }

    // ---- user and devices

    private NanoHTTPD.Response userInfo(Req q) {
        BackendStore.Account a = q.account();
        if (a == null) return error(401, "Unauthenticated");
        if (!store.useDevice(a, q.header("device-uuid"), deviceName(q))) return tooManyDevices();
        JsonObject user = new JsonObject();
        user.addProperty("id", a.id);
        user.addProperty("contract", a.contract);
        user.addProperty("has_money", a.paid);
        user.addProperty("has_tarif", a.paid);
        JsonObject o = new JsonObject();
        o.add("data", user);
        return json(200, o);
    }

    private NanoHTTPD.Response devices(Req q) {
        BackendStore.Account a = q.account();
        if (a == null) return error(401, "Unauthenticated");
        JsonArray list = new JsonArray();
        for (BackendStore.Device d : store.devices(a)) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", d.uuid);
            o.addProperty("name", d.name);
            o.addProperty("created_at", d.created);
            o.addProperty("updated_at", d.updated);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", list);
        return json(200, o);
    }

    private NanoHTTPD.Response removeDevice(Req q, String uuid) {
        BackendStore.Account a = q.account();
        if (a == null) return error(401, "Unauthenticated");
        if (!store.removeDevice(a, uuid)) return error(404, "Unknown device");
        return NanoHTTPD.newFixedLengthResponse(status(204), JSON, "");
    }

    private static String deviceName(Req q) {
        String agent = q.header("user-agent");
        if (agent != null && !agent.isEmpty()) return agent;
        String uuid = String.valueOf(q.header("device-uuid"));
        return "TV " + (uuid.length() > 8 ? uuid.substring(0, 8) : uuid);
    }

    private NanoHTTPD.Response tooManyDevices() {
        return error(429, "Too many devices: at most " + BackendStore.DEVICE_LIMIT + " devices may use this account");
    }

    // ---- auth

    private NanoHTTPD.Response tokenAnswer(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return json(200, o);
    }

    private NanoHTTPD.Response login(Req q) {
        String email = q.bodyString("email");
        String phone = q.bodyString("phone");
        String password = q.bodyString("password");
        if ((isEmpty(email) && isEmpty(phone)) || isEmpty(password)) {
            return error(422, "E-mail or phone and password are required");
        }
        BackendStore.Account a = store.login(email, phone, password);
        if (a == null) return error(401, "Wrong e-mail, phone or password");
        return tokenAnswer(store.openSession(a));
    }

    private NanoHTTPD.Response register(Req q) {
        String email = q.bodyString("email");
        String phone = q.bodyString("phone");
        String password = q.bodyString("password");
        String confirmation = q.bodyString("password_confirmation");
        String field = isEmpty(phone) ? "email" : "phone";
        if (isEmpty(email) && isEmpty(phone)) return fieldError("email", "The e-mail field is required.");
        if (isEmpty(phone) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fieldError("email", "The e-mail must be a valid e-mail address.");
        }
        if (!isEmpty(phone) && !phone.matches("\\d{12}")) return fieldError("phone", "The phone must have 12 digits.");
        if (isEmpty(password) || password.length() < 6) {
            return fieldError("password", "The password must be at least 6 characters.");
        }
        if (!password.equals(confirmation)) return fieldError("password", "The password confirmation does not match.");
        if (field.equals("email") ? store.emailTaken(email) : store.phoneTaken(phone)) {
            return fieldError(field, "The " + (field.equals("email") ? "e-mail" : "phone") + " has already been taken.");
        }
        if (field.equals("phone")) {
            String code = store.startPhoneSignUp(phone, password);
            return smsAnswer(code);
        }
        return tokenAnswer(store.openSession(store.addUser(email, null, password)));
    }

    private NanoHTTPD.Response smsAnswer(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("codeLength", code.length());
        o.addProperty("ttl", 300);
        return json(200, o);
    }

    private NanoHTTPD.Response confirmPhone(Req q) {
        String phone = q.bodyString("phone");
        String code = q.bodyString("code");
        if (isEmpty(phone) || isEmpty(code)) return error(422, "Phone and code are required");
        BackendStore.Account a = store.confirmPhone(phone, code);
        if (a == null) return error(422, "The confirmation code is invalid");
        return tokenAnswer(store.openSession(a));
    }

    private NanoHTTPD.Response resendCode(Req q) {
        String phone = q.bodyString("phone");
        if (isEmpty(phone) || !store.resendCode(phone)) return error(404, "No sign-up is waiting for this phone");
        return smsAnswer(store.lastSmsCode(phone));
    }

    private NanoHTTPD.Response refreshToken(Req q) {
        if (q.session == null) return error(401, "Unauthenticated");
        return tokenAnswer(store.openSession(q.session.account));
    }

    private NanoHTTPD.Response logout(Req q, String userId) {
        if (!q.signedIn()) return error(401, "Unauthenticated");
        if (q.session.account.id != parseInt(userId)) return error(401, "Not this user's session");
        store.closeSession(q.token);
        return NanoHTTPD.newFixedLengthResponse(status(204), JSON, "");
    }

    // ---- CAS

    /** GET cas/play/{live|archive|timeshift}/{channel or programme id}. */
    private NanoHTTPD.Response cas(Req q) {
        String[] p = q.parts;
        if (p.length != 4 || !p[1].equals("play")) return error(404, "Not found");
        String kind = p[2];
        int id = parseInt(p[3]);
        JsonObject channel;
        long programStart = 0;
        if (kind.equals("live")) {
            channel = store.channel(id);
        } else if (kind.equals("archive") || kind.equals("timeshift")) {
            channel = store.channel(Math.floorMod(id, 100));
            programStart = Math.floorDiv(id, 100) * SLOT_MS;
        } else {
            channel = null;
        }
        if (channel == null) return casError(404, "SIMPLE_TEXT", "Stream not found", p[3]);
        if (q.tokenProblem()) return casError(401, "TOKEN_EXPIRED", "Session expired", null);

        BackendStore.Account account = q.account();
        if (account != null && !store.useDevice(account, q.header("device-uuid"), deviceName(q))) {
            return casError(429, "TOO_MANY_DEVICES", "Too many devices use this account", null);
        }
        if (channel.get("paid").getAsBoolean() && (account == null || !account.paid)) {
            if (q.signedIn()) {
                return casError(402, "TRIAL_ENDED", "Your trial has ended. Choose a plan to watch this channel.",
                        channel.get("name").getAsString());
            }
            return casError(402, "AUTH_FOR_TRIAL", "Sign in to watch this channel.", channel.get("name").getAsString());
        }
        if (!kind.equals("live")) {
            long now = System.currentTimeMillis();
            if (!channel.get("has_archive").getAsBoolean()) {
                return casError(404, "SIMPLE_TEXT", "This channel has no archive", channel.get("name").getAsString());
            }
            if (programStart > now || (kind.equals("archive") && programStart + SLOT_MS > now)) {
                return casError(404, "SIMPLE_TEXT", "This programme is not in the archive yet", null);
            }
            if (programStart + 24 * 60 * 60 * 1000L < now) {
                return casError(404, "SIMPLE_TEXT", "This programme is no longer in the archive", null);
            }
        }
        String play = store.openPlay(channel.get("id").getAsInt(), kind.equals("live"));
        JsonObject o = new JsonObject();
        o.addProperty("playback_url", base + "hls/" + play + "/index.m3u8");
        return json(200, o);
    }

    private NanoHTTPD.Response casError(int code, String type, String message, String details) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("message", message);
        if (details != null) o.addProperty("details", details);
        return json(code, o);
    }

    // ---- HLS

    /** GET hls/{playback token}/index.m3u8 and hls/{playback token}/{n}.ts. */
    private NanoHTTPD.Response hls(Req q) {
        BackendStore.Play play = store.play(q.parts[1]);
        if (play == null) return error(404, "Unknown stream");
        String file = q.parts[2];
        if (file.equals("index.m3u8")) {
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
            long first = play.live ? System.currentTimeMillis() / SEGMENT_MS - 2 : 0;
            if (!play.live) sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
            sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
            for (long n = first; n < first + (play.live ? 3 : 5); n++) {
                sb.append("#EXTINF:2.000,\n").append(n).append(".ts\n");
            }
            if (!play.live) sb.append("#EXT-X-ENDLIST\n");
            return NanoHTTPD.newFixedLengthResponse(status(200), "application/vnd.apple.mpegurl", sb.toString());
        }
        if (file.matches("\\d+\\.ts")) {
            byte[] ts = segment();
            return NanoHTTPD.newFixedLengthResponse(status(200), "video/mp2t", new ByteArrayInputStream(ts), ts.length);
        }
        return error(404, "Not found");
    }

    /** A placeholder MPEG-TS segment: null packets (PID 0x1FFF), 188 bytes each, sync byte 0x47. */
    private static byte[] segment() {
        int packets = 16;
        byte[] ts = new byte[188 * packets];
        for (int i = 0; i < packets; i++) {
            int o = i * 188;
            ts[o] = 0x47;
            ts[o + 1] = 0x1F;
            ts[o + 2] = (byte) 0xFF;
            ts[o + 3] = (byte) (0x10 | (i & 0x0F));
            for (int j = 4; j < 188; j++) ts[o + j] = (byte) 0xFF;
        }
        return ts;
    }

    // ---- helpers

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(millis));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private NanoHTTPD.Response json(int code, JsonElement body) {
        return NanoHTTPD.newFixedLengthResponse(status(code), JSON, gson.toJson(body));
    }

    /** APIError: {message, status}. */
    private NanoHTTPD.Response error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("status", code);
        return json(code, o);
    }

    /** APIError plus the field errors the e-mail sign-up screen reads (errors.email[0]). */
    private NanoHTTPD.Response fieldError(String field, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("status", 422);
        JsonObject errors = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        errors.add(field, list);
        o.add("errors", errors);
        return json(422, o);
    }

    private static NanoHTTPD.Response.IStatus status(int code) {
        NanoHTTPD.Response.Status known = NanoHTTPD.Response.Status.lookup(code);
        if (known != null) return known;
        String text = code == 402 ? "Payment Required" : code == 422 ? "Unprocessable Entity" : "Status";
        return new NanoHTTPD.Response.IStatus() {
            @Override
            public String getDescription() {
                return code + " " + text;
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
    }
}
