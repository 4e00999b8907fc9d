// Stand-in for the IPTV backend's data and accounts store (catalogue, subscribers, users,
// sessions, favourites, devices, SMS codes). Test code only: the data comes from the class-path
// files under /backend/ and every change is kept in memory while the stand-in runs.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class BackendStore {

    static final int DEVICE_LIMIT = 3;

    final JsonObject channels = load("channels.json");
    final JsonObject banners = load("banners.json");
    final JsonObject plans = load("plans.json");
    final JsonObject settings = load("settings.json");

    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, PendingPhone> pendingPhones = new HashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    private final Map<String, Play> plays = new HashMap<>();
    private int nextUserId = 1000;

    static final class Account {
        int id;
        String ip;
        String contract;
        String email;
        String phone;
        String password;
        boolean paid;
        final LinkedHashSet<Integer> favorites = new LinkedHashSet<>();
        final LinkedHashMap<String, Device> devices = new LinkedHashMap<>();
    }

    static final class Session {
        Account account;
        boolean expired;
    }

    static final class Device {
        String uuid;
        String name;
        String created;
        String updated;
    }

    static final class PendingPhone {
        String password;
        String code;
    }

    /** What a playback token lets the player fetch: live channel, or a programme from its start. */
    static final class Play {
        int channelId;
        boolean live;
    }

    BackendStore() {
        JsonObject data = load("accounts.json");
        for (JsonElement e : data.getAsJsonArray("subscribers")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsInt();
            a.ip = o.get("ip").getAsString();
            a.contract = o.get("contract").getAsString();
            accounts.add(a);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsInt();
            a.email = o.get("email").getAsString();
            a.password = o.get("password").getAsString();
            a.contract = o.get("contract").getAsString();
            accounts.add(a);
        }
    }

    private static JsonObject load(String name) {
        try (InputStream in = BackendStore.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new IllegalStateException("missing class-path resource /backend/" + name);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- catalogue

    JsonObject channel(int id) {
        for (JsonElement e : channels.getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject channelByUrl(String url) {
        for (JsonElement e : channels.getAsJsonArray("channels")) {
            if (e.getAsJsonObject().get("url").getAsString().equals(url)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject category(long id) {
        for (JsonElement e : channels.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonArray channelList() {
        return channels.getAsJsonArray("channels");
    }

    // ---- accounts and sessions

    synchronized Account subscriberByIp(String ip) {
        for (Account a : accounts) {
            if (a.ip != null && a.ip.equals(ip)) return a;
        }
        return null;
    }

    synchronized Account login(String email, String phone, String password) {
        for (Account a : accounts) {
            boolean match = (email != null && email.equalsIgnoreCase(a.email))
                    || (phone != null && phone.equals(a.phone));
            if (match && a.password != null && a.password.equals(password)) return a;
        }
        return null;
    }

    synchronized boolean emailTaken(String email) {
        for (Account a : accounts) {
            if (email.equalsIgnoreCase(a.email)) return true;
        }
        return false;
    }

    synchronized boolean phoneTaken(String phone) {
        for (Account a : accounts) {
            if (phone.equals(a.phone)) return true;
        }
        return false;
    }

    synchronized Account addUser(String email, String phone, String password) {
        Account a = new Account();
        a.id = nextUserId++;
        a.email = email;
        a.phone = phone;
        a.password = password;
        a.contract = "UT-" + (200000 + a.id);
        accounts.add(a);
        return a;
    }

    synchronized String openSession(Account account) {
        String token = randomToken();
        Session s = new Session();
        s.account = account;
        sessions.put(token, s);
        return token;
    }

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    synchronized void expireSessions() {
        for (Session s : sessions.values()) {
            s.expired = true;
        }
    }

    synchronized boolean setPaid(String who, boolean paid) {
        boolean found = false;
        for (Account a : accounts) {
            if (who.equals(a.contract) || who.equalsIgnoreCase(a.email) || who.equals(a.phone)
                    || who.equals(String.valueOf(a.id))) {
                a.paid = paid;
                found = true;
            }
        }
        return found;
    }

    synchronized boolean setSubscriberIp(String contract, String ip) {
        for (Account a : accounts) {
            if (contract.equals(a.contract)) {
                a.ip = ip;
                return true;
            }
        }
        return false;
    }

    // ---- phone sign-up

    synchronized String startPhoneSignUp(String phone, String password) {
        PendingPhone p = new PendingPhone();
        p.password = password;
        p.code = smsCode(phone);
        pendingPhones.put(phone, p);
        return p.code;
    }

    synchronized boolean resendCode(String phone) {
        PendingPhone p = pendingPhones.get(phone);
        if (p == null) return false;
        p.code = smsCode(phone);
        return true;
    }

    /** Gives the new user when the code matches the one last sent to the phone, else null. */
    synchronized Account confirmPhone(String phone, String code) {
        PendingPhone p = pendingPhones.get(phone);
        if (p == null || !p.code.equals(code)) return null;
        pendingPhones.remove(phone);
        return addUser(null, phone, p.password);
    }

    private String smsCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        lastSmsCodes.put(phone, code);
        System.out.println("[backend stand-in] SMS to " + phone + ": confirmation code " + code);
        return code;
    }

    synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    // ---- favourites

    synchronized void setFavorite(Account account, int channelId, boolean favorite) {
        if (favorite) {
            account.favorites.add(channelId);
        } else {
            account.favorites.remove(channelId);
        }
    }

    /** 1-based position among the account's favourites, 0 when not a favourite. */
    synchronized int favoriteOrder(Account account, int channelId) {
        if (account == null) return 0;
        int i = 1;
        for (int id : account.favorites) {
            if (id == channelId) return i;
            i++;
        }
        return 0;
    }

    // ---- devices

    /**
     * Records the device as used by the account. False when it is a new device and the account
     * already has DEVICE_LIMIT devices.
     */
    synchronized boolean useDevice(Account account, String uuid, String name) {
        if (uuid == null || uuid.isEmpty()) return true;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Device d = account.devices.get(uuid);
        if (d == null) {
            if (account.devices.size() >= DEVICE_LIMIT) return false;
            d = new Device();
            d.uuid = uuid;
            d.name = name;
            d.created = now;
            account.devices.put(uuid, d);
        }
        d.updated = now;
        return true;
    }

    synchronized List<Device> devices(Account account) {
        return new ArrayList<>(account.devices.values());
    }

    synchronized boolean removeDevice(Account account, String uuid) {
        return account.devices.remove(uuid) != null;
    }

    // ---- playback tokens

    synchronized String openPlay(int channelId, boolean live) {
        Play p = new Play();
        p.channelId = channelId;
        p.live = live;
        String token = randomToken();
        plays.put(token, p);
        return token;
    }

    synchronized Play play(String token) {
        return plays.get(token);
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
