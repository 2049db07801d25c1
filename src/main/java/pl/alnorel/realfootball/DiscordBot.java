/*
 * Runs a Discord gateway bot that answers the /link slash command by claiming a link code through
 * LinkManager. startAsync schedules start on a single daemon thread. start checks the token over
 * REST, reads the application id, replaces the application's global commands with one /link
 * command, then opens the gateway WebSocket. The Listener joins incoming text frames and passes
 * each complete payload to handle, which answers HELLO by scheduling heartbeats on the same timer
 * and sending IDENTIFY. handle forwards INTERACTION_CREATE dispatches to onInteraction, which
 * replies through the interaction callback endpoint, and stop clears the running flag, closes the
 * socket and shuts the timer down.
 */
package pl.alnorel.realfootball;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Gateway bot that handles the /link slash command. */
public final class DiscordBot {

    private static final Logger LOG = LoggerFactory.getLogger("RealFootball");
    private static final String API = "https://discord.com/api/v10";

    private final String token;
    private final LinkManager links;
    /**
     * One client serves every REST call and also builds the WebSocket, with a 5-second connect
     * timeout for both.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    /**
     * A single thread runs startup and every heartbeat one at a time; as a daemon it does not keep
     * the JVM alive at shutdown.
     */
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "RF-DiscordBot");
        t.setDaemon(true);
        return t;
    });
    /**
     * Written by Listener.onOpen and again from join in start; while it is null, stop and
     * heartbeat skip the socket.
     */
    private WebSocket ws;
    /**
     * Last sequence number seen in a gateway payload; -1 means none yet, and heartbeat then sends
     * a null d.
     */
    private final AtomicLong seq = new AtomicLong(-1);
    /**
     * True from a successful start until stop or a socket error; heartbeat sends nothing while
     * false, and onError logs only while it is still true.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private volatile String appId;
    /**
     * Collects the fragments of one text message until the last one arrives, and is emptied after
     * each complete message.
     */
    private final StringBuilder buf = new StringBuilder();

    DiscordBot(String token, LinkManager links) {
        this.token = token;
        this.links = links;
    }

    /**
     * Returns at once; any exception thrown by start is logged and leaves the bot off without
     * reaching the caller.
     */
    public void startAsync() {
        // start one second later on the bot's own thread
        timer.schedule(() -> {
            try {
                start();
            } catch (Exception e) {
                LOG.warn("[RealFootball] Discord bot disabled after error: {}", e.toString());
            }
        }, 1, TimeUnit.SECONDS);
    }

    /**
     * A non-200 token check or a registration status of 300 or more returns before the socket
     * opens, so running stays false and no heartbeat ever sends.
     */
    private void start() throws Exception {
        HttpRequest me = HttpRequest.newBuilder(URI.create(API + "/applications/@me"))
                .timeout(Duration.ofSeconds(10))
                .header("Authorization", "Bot " + token)
                .GET()
                .build();
        HttpResponse<String> r = http.send(me, HttpResponse.BodyHandlers.ofString());
        if (r.statusCode() != 200) {
            LOG.warn("[RealFootball] Discord bot: invalid token (HTTP {}). Check bot_token in discord.json.", r.statusCode());
            return;
        }
        appId = JsonParser.parseString(r.body()).getAsJsonObject().get("id").getAsString();

        // Builds a one-element command array: /link with a single required string option named
        // code.
        JsonArray opts = new JsonArray();
        JsonObject code = new JsonObject();
        code.addProperty("name", "code");
        code.addProperty("description", "6-digit code from /rf link in Minecraft");
        code.addProperty("type", 3); // STRING
        code.addProperty("required", true);
        opts.add(code);
        JsonObject cmd = new JsonObject();
        cmd.addProperty("name", "link");
        cmd.addProperty("description", "Link your Discord account to your Real-Football Minecraft account");
        cmd.add("options", opts);
        JsonArray cmds = new JsonArray();
        cmds.add(cmd);
        // A PUT to this endpoint replaces the whole global command list of the application with
        // this array.
        HttpRequest reg = HttpRequest.newBuilder(URI.create(API + "/applications/" + appId + "/commands"))
                .timeout(Duration.ofSeconds(10))
                .header("Authorization", "Bot " + token)
                .header("Content-Type", "application/json")
                .PUT(HttpRequest.BodyPublishers.ofString(cmds.toString(), StandardCharsets.UTF_8))
                .build();
        HttpResponse<String> regResp = http.send(reg, HttpResponse.BodyHandlers.ofString());
        if (regResp.statusCode() >= 300) {
            LOG.warn("[RealFootball] Discord bot: could not register /link (HTTP {} — is the bot invited with applications.commands scope?).", regResp.statusCode());
            return;
        }

        // Set before connecting, because HELLO, and with it the heartbeat schedule, can arrive
        // before join returns.
        running.set(true);
        // join blocks the timer thread until the handshake completes; a failed handshake throws,
        // and startAsync logs it.
        ws = http.newWebSocketBuilder()
                .buildAsync(URI.create("wss://gateway.discord.gg/?v=10&encoding=json"), new Listener())
                .join();
        LOG.info("[RealFootball] Discord bot connected — /link command ready.");
    }

    /**
     * running is cleared first so a heartbeat firing during shutdown sends nothing; shutdownNow
     * cancels the heartbeat schedule and a start that has not run yet.
     */
    public void stop() {
        running.set(false);
        try {
            if (ws != null) ws.sendClose(1000, "bye");
        } catch (Exception ignored) {
        }
        timer.shutdownNow();
    }

    /**
     * Takes one complete gateway payload. Any non-null s is recorded before the op is acted on, so
     * the next heartbeat carries the latest sequence.
     */
    private void handle(String json) {
        JsonObject p = JsonParser.parseString(json).getAsJsonObject();
        int op = p.get("op").getAsInt();
        if (p.has("s") && !p.get("s").isJsonNull()) seq.set(p.get("s").getAsLong());
        if (op == 10) { // HELLO
            long interval = p.getAsJsonObject("d").get("heartbeat_interval").getAsLong();
            // The first heartbeat comes one full interval after HELLO and then repeats; for
            // example, heartbeat_interval 41250 sends at 41.25 s, 82.5 s and so on.
            timer.scheduleAtFixedRate(this::heartbeat, interval, interval, TimeUnit.MILLISECONDS);
            JsonObject identify = new JsonObject();
            JsonObject d = new JsonObject();
            d.addProperty("token", token);
            d.addProperty("intents", 1); // GUILDS only
            JsonObject props = new JsonObject();
            props.addProperty("os", "linux");
            props.addProperty("browser", "RealFootball");
            props.addProperty("device", "RealFootball");
            d.add("properties", props);
            identify.addProperty("op", 2);
            identify.add("d", d);
            ws.sendText(identify.toString(), true);
        } else if (op == 0) { // dispatch
            // Dispatch types other than READY and INTERACTION_CREATE are ignored.
            String t = p.get("t").getAsString();
            if ("READY".equals(t)) {
                LOG.info("[RealFootball] Discord bot gateway ready as {}.",
                        p.getAsJsonObject("d").get("user").getAsJsonObject().get("username").getAsString());
            } else if ("INTERACTION_CREATE".equals(t)) {
                onInteraction(p.getAsJsonObject("d"));
            }
        }
    }

    /**
     * All exceptions are swallowed here because an exception escaping a fixed-rate task would
     * cancel every later run of it.
     */
    private void heartbeat() {
        try {
            if (!running.get() || ws == null || ws.isOutputClosed()) return;
            JsonObject hb = new JsonObject();
            hb.addProperty("op", 1);
            // Before any sequenced payload d is JSON null; after one it is the last sequence, e.g.
            // {"op":1,"d":42}.
            if (seq.get() < 0) hb.add("d", JsonNull.INSTANCE);
            else hb.addProperty("d", seq.get());
            ws.sendText(hb.toString(), true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles only the link command; if several options are named code, the last one wins.
     */
    private void onInteraction(JsonObject interaction) {
        try {
            JsonObject data = interaction.getAsJsonObject("data");
            if (!"link".equals(data.get("name").getAsString())) return;
            String code = "";
            for (JsonElement o : data.getAsJsonArray("options")) {
                JsonObject opt = o.getAsJsonObject();
                if ("code".equals(opt.get("name").getAsString())) code = opt.get("value").getAsString();
            }
            // In a server channel the user comes under "member"; in a direct message, as "user".
            JsonObject user = interaction.has("member") ? interaction.getAsJsonObject("member").getAsJsonObject("user") : interaction.getAsJsonObject("user");
            String userId = user.get("id").getAsString();
            String username = user.get("username").getAsString();
            // claim returns the linked player name, or null for a code it does not accept; a reply
            // is sent in both cases.
            String playerName = links.claim(code, userId, username);
            String msg = playerName != null
                    ? "✅ Linked! Discord account **" + username + "** is now connected to Minecraft player **" + playerName + "**."
                    : "❌ Invalid or expired code. Run `/rf link` in Minecraft and try again within 10 minutes.";
            respond(interaction, msg);
        } catch (Exception e) {
            LOG.warn("[RealFootball] Discord bot interaction error: {}", e.toString());
        }
    }

    /**
     * Type 4 posts content as a new message in the channel where the command was used. The URL
     * carries the interaction's id and token, no Authorization header is set, and the response is
     * not awaited.
     */
    private void respond(JsonObject interaction, String content) {
        try {
            JsonObject data = new JsonObject();
            data.addProperty("content", content);
            JsonObject resp = new JsonObject();
            resp.addProperty("type", 4); // CHANNEL_MESSAGE_WITH_SOURCE
            resp.add("data", data);
            HttpRequest req = HttpRequest.newBuilder(URI.create(API + "/interactions/"
                            + interaction.get("id").getAsString() + "/" + interaction.get("token").getAsString() + "/callback"))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(resp.toString(), StandardCharsets.UTF_8))
                    .build();
            http.sendAsync(req, HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            LOG.warn("[RealFootball] Discord bot respond error: {}", e.toString());
        }
    }

    /**
     * Joins fragmented text frames and hands each complete message to handle, requesting one
     * message at a time.
     */
    private final class Listener implements WebSocket.Listener {
        @Override
        public void onOpen(WebSocket w) {
            // Demand of one message at a time; each callback asks for the next, or the socket
            // delivers nothing further. The socket is kept here, as HELLO can arrive before
            // buildAsync's join returns it.
            ws = w;
            w.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
            // A gateway message may arrive split over several onText calls, with last marking the
            // final fragment; two halves of a READY payload are appended and then parsed once.
            buf.append(data);
            if (last) {
                String whole = buf.toString();
                buf.setLength(0);
                try {
                    // A malformed payload is logged and skipped, and the read loop keeps going.
                    handle(whole);
                } catch (Exception e) {
                    LOG.warn("[RealFootball] Discord bot gateway error: {}", e.toString());
                }
            }
            // The next message is requested after partial fragments as well as complete ones, so
            // delivery never stalls mid-message.
            w.request(1);
            // Returning null lets the WebSocket reuse the data at once, which is fine because it
            // was already copied into buf.
            return null;
        }

        @Override
        public void onError(WebSocket w, Throwable error) {
            // Nothing here reconnects; with running false, later heartbeats return at once until
            // the server restarts.
            if (running.get()) {
                LOG.warn("[RealFootball] Discord bot connection error: {} — bot disabled until restart.", error.toString());
            }
            running.set(false);
        }
    }
}
