/*
 * Stand-in for Discord (webhooks, the bot's REST API and its gateway) and for Gemini's generateContent, which
 * can't be reached here. The mod's JVM finds it under the real names through a hosts file (stubs/hosts) and
 * trusts its self-signed certificate (stubs/standin.p12): REST on 127.0.0.1:443, the gateway on 127.0.0.2:443.
 * It keeps webhook messages, answers the bot and Gemini from what they send, and prints what a Discord channel
 * or a Gemini user would see. Standard input: `link USER CODE` (a Discord user types /link CODE in a server channel), `stop`.
 */
package standin.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public final class ServiceStandIn {
    public static final String APP_ID = "100000000000000001";
    private final String botToken, geminiKey, style;
    private final PrintStream out;
    private final List<String> log = new ArrayList<>();
    private final Map<String, JsonObject> messages = new ConcurrentHashMap<>();
    private final Map<String, String> interactions = new ConcurrentHashMap<>();
    private final Set<WebSocket> identified = ConcurrentHashMap.newKeySet();
    private final AtomicInteger ids = new AtomicInteger(), messageIds = new AtomicInteger(), seq = new AtomicInteger();
    private JsonArray commands = new JsonArray();
    private HttpsServer rest;
    private WebSocketServer gateway;

    public ServiceStandIn(String botToken, String geminiKey, String style, PrintStream out) {
        this.botToken = botToken; this.geminiKey = geminiKey; this.style = style; this.out = out;
    }

    /** Arguments: token=BOT_TOKEN gemini=KEY style="WORDS" keystore=PATH (each optional). */
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>(Map.of("token", "standin-bot-token", "gemini", "standin-gemini-key",
                "style", "grass turf, white lines, grey frame, cobweb net", "keystore", "stubs/standin.p12"));
        for (String arg : args) { int i = arg.indexOf('='); if (i > 0) a.put(arg.substring(0, i), arg.substring(i + 1)); }
        ServiceStandIn s = new ServiceStandIn(a.get("token"), a.get("gemini"), a.get("style"), System.out);
        s.start(a.get("keystore"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String[] w = line.strip().split(" +");
            if (w.length == 3 && w[0].equals("link")) s.link(w[1], w[2], true);
            else if (!w[0].isEmpty()) s.show("[stand-in] lines: link USER CODE | stop");
        }
        s.stop();
    }

    public void start(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream f = new FileInputStream(keystore)) { ks.load(f, "standin".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        rest = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        rest.setHttpsConfigurator(new HttpsConfigurator(ssl));
        rest.createContext("/api/webhooks/", this::webhook);
        rest.createContext("/api/v10/", this::bot);
        rest.createContext("/v1beta/", this::gemini);
        rest.start();
        CountDownLatch up = new CountDownLatch(1);
        gateway = new Gateway(up);
        gateway.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        gateway.setReuseAddr(true);
        gateway.start();
        if (!up.await(10, TimeUnit.SECONDS)) throw new IOException("gateway did not start");
        show("[stand-in] Discord and Gemini stand-ins ready (bot token " + botToken + ", Gemini key " + geminiKey + ")");
    }

    public void stop() throws InterruptedException { rest.stop(0); gateway.stop(1000); }

    /** A Discord user uses the bot's /link command with this code, in a server channel (the user under "member") or a direct message. */
    public void link(String user, String code, boolean inServer) {
        String id = String.valueOf(100000 + ids.incrementAndGet()), token = "itoken" + id;
        interactions.put(id, user);
        JsonObject option = new JsonObject(); option.addProperty("name", "code"); option.addProperty("type", 3); option.addProperty("value", code);
        JsonArray options = new JsonArray(); options.add(option);
        JsonObject data = new JsonObject(); data.addProperty("name", "link"); data.add("options", options);
        JsonObject u = new JsonObject(); u.addProperty("id", String.valueOf(Math.abs((long) user.hashCode()))); u.addProperty("username", user);
        JsonObject d = new JsonObject(); d.addProperty("id", id); d.addProperty("token", token); d.addProperty("type", 2); d.add("data", data);
        if (inServer) { JsonObject m = new JsonObject(); m.add("user", u); d.add("member", m); } else d.add("user", u);
        for (WebSocket ws : identified) ws.send(dispatch("INTERACTION_CREATE", d).toString());
        show("[discord] " + user + " used /link " + code);
    }

    /** Waits until a printed line matches; returns its first group (or the line). */
    public String await(String regex, long millis) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
            synchronized (log) { for (String l : log) { Matcher m = p.matcher(l); if (m.find()) return m.groupCount() > 0 ? m.group(1) : l; } }
        throw new AssertionError("no line matching " + regex + " in " + log);
    }

    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }

    private void show(String line) { synchronized (log) { log.add(line); } out.println(line); out.flush(); }

    // ---- webhook: POST ?wait=true keeps a message, PATCH /messages/{id} replaces its embeds
    private void webhook(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
        Matcher edit = Pattern.compile("^/api/webhooks/[^/]+/[^/]+/messages/([^/]+)$").matcher(path);
        // Any webhook id and token are accepted, and the kept message comes back with 200 whether
        // or not ?wait=true is sent; Discord checks both and answers 204 with no body when wait is
        // absent.
        if (method.equals("POST") && path.matches("^/api/webhooks/[^/]+/[^/]+$")) {
            JsonObject msg = JsonParser.parseString(body(x)).getAsJsonObject();
            String id = String.valueOf(messageIds.incrementAndGet());
            msg.addProperty("id", id);
            messages.put(id, msg);
            show("[webhook] message " + id + " posted: " + text(msg));
            reply(x, 200, msg.toString());
        } else if (method.equals("PATCH") && edit.matches() && messages.containsKey(edit.group(1))) {
            JsonObject msg = messages.get(edit.group(1)), upd = JsonParser.parseString(body(x)).getAsJsonObject();
            if (upd.has("embeds")) msg.add("embeds", upd.get("embeds"));
            if (upd.has("content")) msg.add("content", upd.get("content"));
            show("[webhook] message " + edit.group(1) + " edited: " + text(msg));
            reply(x, 200, msg.toString());
        } else reply(x, 404, "{\"message\": \"Unknown Message\", \"code\": 10008}");
    }

    private static String text(JsonObject msg) {
        StringBuilder sb = new StringBuilder(msg.has("content") ? msg.get("content").getAsString() : "");
        if (msg.has("embeds")) for (JsonElement e : msg.getAsJsonArray("embeds")) {
            JsonObject o = e.getAsJsonObject();
            sb.append(sb.length() > 0 ? " | " : "").append(o.has("title") ? o.get("title").getAsString() : "")
              .append(" — ").append(o.has("description") ? o.get("description").getAsString().replace("\n", " / ") : "");
        }
        return sb.toString();
    }

    // ---- bot REST: who am I, register commands, interaction replies
    private void bot(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
        boolean authorized = ("Bot " + botToken).equals(x.getRequestHeaders().getFirst("Authorization"));
        Matcher callback = Pattern.compile("^/api/v10/interactions/([^/]+)/([^/]+)/callback$").matcher(path);
        if (callback.matches() && method.equals("POST")) {
            String user = interactions.get(callback.group(1));
            if (user == null || !callback.group(2).equals("itoken" + callback.group(1))) { reply(x, 404, "{\"message\": \"Unknown interaction\"}"); return; }
            // Only replies carrying data.content can be read here; Discord also takes callback
            // types without data, such as a deferred reply.
            JsonObject r = JsonParser.parseString(body(x)).getAsJsonObject();
            show("[discord] bot replied to " + user + ": " + r.getAsJsonObject("data").get("content").getAsString());
            reply(x, 204, null);
        } else if (!authorized) reply(x, 401, "{\"message\": \"401: Unauthorized\", \"code\": 0}");
        else if (method.equals("GET") && path.equals("/api/v10/applications/@me")) reply(x, 200, "{\"id\": \"" + APP_ID + "\", \"name\": \"Real-Football\"}");
        else if (method.equals("PUT") && path.equals("/api/v10/applications/" + APP_ID + "/commands")) {
            // The array is kept and echoed exactly as sent, whereas Discord answers with each
            // command's assigned id and other fields.
            commands = JsonParser.parseString(body(x)).getAsJsonArray();
            show("[discord] commands registered: " + commands.size());
            reply(x, 200, commands.toString());
        } else reply(x, 404, "{\"message\": \"404: Not Found\", \"code\": 0}");
    }

    // ---- Gemini: a pitch plan for the size found in the prompt, in the stand-in's style words
    private void gemini(HttpExchange x) throws IOException {
        String query = x.getRequestURI().getRawQuery();
        if (!x.getRequestURI().getPath().equals("/v1beta/models/gemini-1.5-flash:generateContent") || !x.getRequestMethod().equals("POST")) { reply(x, 404, "{\"error\": {\"code\": 404}}"); return; }
        // The key is accepted only as the whole query string; Gemini also takes it alongside other
        // query parameters or in the x-goog-api-key header.
        if (query == null || !query.equals("key=" + java.net.URLEncoder.encode(geminiKey, StandardCharsets.UTF_8))) {
            show("[gemini] refused a request with a wrong key");
            reply(x, 403, "{\"error\": {\"code\": 403, \"message\": \"API key not valid. Please pass a valid API key.\", \"status\": \"PERMISSION_DENIED\"}}");
            return;
        }
        String prompt = JsonParser.parseString(body(x)).getAsJsonObject().getAsJsonArray("contents").get(0).getAsJsonObject()
                .getAsJsonArray("parts").get(0).getAsJsonObject().get("text").getAsString();
        Matcher size = Pattern.compile("(\\d+) by (\\d+)").matcher(prompt);
        // The answer is a fixed sentence built from the first "N by M" in the prompt and the style
        // words, not generated text.
        String plan = "Pitch plan for a " + (size.find() ? size.group(1) + " x " + size.group(2) : "stadium") + " region: " + style + ".";
        JsonObject part = new JsonObject(); part.addProperty("text", plan);
        JsonArray parts = new JsonArray(); parts.add(part);
        JsonObject content = new JsonObject(); content.add("parts", parts); content.addProperty("role", "model");
        JsonObject cand = new JsonObject(); cand.add("content", content);
        JsonArray cands = new JsonArray(); cands.add(cand);
        JsonObject res = new JsonObject(); res.add("candidates", cands);
        show("[gemini] " + plan);
        reply(x, 200, res.toString());
    }

    private static String body(HttpExchange x) throws IOException { return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8); }

    private static void reply(HttpExchange x, int status, String json) throws IOException {
        byte[] b = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
        x.close();
    }

    private JsonObject dispatch(String type, JsonObject d) {
        // One counter serves every connection, whereas Discord numbers dispatches per session.
        JsonObject p = new JsonObject(); p.addProperty("op", 0); p.addProperty("t", type); p.addProperty("s", seq.incrementAndGet()); p.add("d", d); return p;
    }

    // ---- gateway: HELLO, IDENTIFY -> READY, heartbeats
    private final class Gateway extends WebSocketServer {
        private final CountDownLatch up;
        Gateway(CountDownLatch up) { super(new InetSocketAddress("127.0.0.2", 443)); this.up = up; }
        @Override public void onStart() { up.countDown(); }
        @Override public void onOpen(WebSocket ws, ClientHandshake h) { ws.send("{\"op\": 10, \"d\": {\"heartbeat_interval\": 41250}}"); }
        @Override public void onClose(WebSocket ws, int code, String reason, boolean remote) { identified.remove(ws); }
        @Override public void onError(WebSocket ws, Exception e) { show("[discord] gateway error: " + e); }
        @Override public void onMessage(WebSocket ws, String message) {
            JsonObject p = JsonParser.parseString(message).getAsJsonObject();
            int op = p.get("op").getAsInt();
            // Heartbeats are answered but never required; Discord closes a connection that stops
            // sending them.
            if (op == 1) ws.send("{\"op\": 11}");
            else if (op == 2 && botToken.equals(p.getAsJsonObject("d").get("token").getAsString())) {
                JsonObject user = new JsonObject(); user.addProperty("id", APP_ID); user.addProperty("username", "RealFootballBot"); user.addProperty("bot", true);
                // READY holds only v, user and session_id, without the guilds and other fields
                // Discord sends.
                JsonObject d = new JsonObject(); d.addProperty("v", 10); d.add("user", user); d.addProperty("session_id", "standin");
                ws.send(dispatch("READY", d).toString());
                identified.add(ws);
                show("[discord] bot connected to the gateway as RealFootballBot");
            } else if (op == 2) ws.close(4004, "Authentication failed.");
        }
    }
}
