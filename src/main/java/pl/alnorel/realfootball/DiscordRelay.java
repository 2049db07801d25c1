/*
 * Sends match news to a Discord webhook and owns the link-code manager and the /link bot. init
 * reads config/realfootball/discord.json, writing defaults first if it is absent, and starts the
 * bot only when enabled with a bot token set. Outside a Matchcast each event posts its own embed.
 * During one, startMatchcast posts a message and keeps its id, feed and tickMatchcast collect
 * lines and PATCH that same message at most every two seconds, and endMatchcast rewrites it as
 * full time and clears the state. onGoal and onEnd choose a path by whether a live message id is
 * held, and every webhook call goes through the asynchronous send.
 */
package pl.alnorel.realfootball;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discord integration 3 in 1: webhook for feed/results, the bot for /link,
 * and Matchcast - one message that is EDITED while the match is playing,
 * showing minute, score, goals and scrolling events.
 */
public final class DiscordRelay {

    private static final Logger LOG = LoggerFactory.getLogger("RealFootball");
    /**
     * Written on first start; it has enabled false and a placeholder URL, so nothing posts until
     * the file is edited.
     */
    private static final String DEFAULT_CONFIG = """
            {
              "enabled": false,
              "webhook_url": "PASTE_DISCORD_WEBHOOK_URL",
              "bot_token": "",
              "send_live_events": true,
              "send_match_results": true
            }
            """;

    private boolean enabled;
    private String webhookUrl = "";
    private String botToken = "";
    private boolean live = true;
    private boolean results = true;

    // --- Matchcast ---
    private volatile String liveMessageId;
    /**
     * Match being cast; feed and tickMatchcast ignore calls for any other match. liveMessageId,
     * set from the HTTP completion callback, is the webhook message being edited, and null means
     * no cast is live.
     */
    private Match liveMatch;
    /**
     * Holds the latest event lines; feed caps it at 10 and liveText shows the newest 8.
     */
    private final List<String> feed = new ArrayList<>();
    /**
     * dirty marks content not yet pushed, lastMinute lets a new minute alone trigger an edit, and
     * lastSend holds the millis of the last edit for the 2-second limit.
     */
    private boolean dirty;
    private int lastMinute = -1;
    private long lastSend;

    private final LinkManager links = new LinkManager();
    private DiscordBot bot;

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    /**
     * A read or parse failure turns the relay off but still initialises links. Missing keys leave
     * it disabled with empty URL and token, while absent send flags count as true.
     */
    public void init(MinecraftServer server) {
        try {
            Path f = server.getServerDirectory().resolve("config/realfootball/discord.json");
            if (Files.notExists(f)) {
                Files.createDirectories(f.getParent());
                Files.writeString(f, DEFAULT_CONFIG, StandardCharsets.UTF_8);
            }
            JsonObject j = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            enabled = j.has("enabled") && j.get("enabled").getAsBoolean();
            webhookUrl = j.has("webhook_url") ? j.get("webhook_url").getAsString() : "";
            botToken = j.has("bot_token") ? j.get("bot_token").getAsString() : "";
            live = !j.has("send_live_events") || j.get("send_live_events").getAsBoolean();
            results = !j.has("send_match_results") || j.get("send_match_results").getAsBoolean();
            LOG.info("[RealFootball] Discord relay: {}", enabled ? "enabled" : "disabled (discord.json)");
        } catch (Exception e) {
            enabled = false;
            LOG.warn("[RealFootball] Discord relay: could not read discord.json ({})", e.toString());
        }
        links.init(server);
        if (enabled && botToken != null && !botToken.isBlank()) {
            bot = new DiscordBot(botToken, links);
            bot.startAsync();
        }
    }

    public void stop() {
        if (bot != null) bot.stop();
    }

    public LinkManager links() {
        return links;
    }

    public boolean enabled() { return enabled; }

    /**
     * Only the URL prefix is checked; the placeholder PASTE_DISCORD_WEBHOOK_URL fails it, so an
     * untouched config never sends even when enabled.
     */
    private boolean webhookReady() {
        return enabled && webhookUrl != null && webhookUrl.startsWith("http");
    }

    private JsonObject embed(String title, String description, int color) {
        JsonObject e = new JsonObject();
        e.addProperty("title", title);
        e.addProperty("description", description);
        e.addProperty("color", color);
        return e;
    }

    /** Sends a request to the webhook asynchronously; optional callback on success. */
    private void send(JsonObject payload, String method, String path, Consumer<String> onOk) {
        // path is appended straight to the URL: ?wait=true makes Discord return the created
        // message JSON, whose id the callbacks parse, and /messages/{id} targets an existing
        // message.
        if (!webhookReady()) return;
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(webhookUrl + path))
                    .timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .header("User-Agent", "RealFootball/5.2")
                    .method(method, HttpRequest.BodyPublishers.ofString(payload.toString(), StandardCharsets.UTF_8))
                    .build();
            // onOk runs only for a status below 300, on the client's completion thread, and
            // exceptions it throws are dropped.
            http.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((resp, err) -> {
                if (err != null) {
                    LOG.warn("[RealFootball] Discord: request failed: {}", err.toString());
                } else if (resp.statusCode() >= 300) {
                    LOG.warn("[RealFootball] Discord: HTTP {} — check webhook_url", resp.statusCode());
                } else if (onOk != null) {
                    try { onOk.accept(resp.body()); } catch (Exception ignored) { }
                }
            });
        } catch (Exception e) {
            LOG.warn("[RealFootball] Discord: {}", e.toString());
        }
    }

    /** Simple message (without editing). */
    public void sendEmbed(String title, String description, int color) {
        // The callback is null, so the id of the posted message is not kept.
        JsonObject p = new JsonObject();
        JsonArray embeds = new JsonArray();
        embeds.add(embed(title, description, color));
        p.add("embeds", embeds);
        send(p, "POST", "?wait=true", null);
    }

    // ---------------------------------------------------------------------------------
    // MATCHCAST - a single message that is edited.
    // ---------------------------------------------------------------------------------

    public void startMatchcast(Match m) {
        // Only one cast runs at a time, so a call is ignored while a live id is held. liveMatch is
        // set now, but liveMessageId only when the POST returns, so feed and tickMatchcast do
        // nothing until then.
        if (!webhookReady() || liveMessageId != null) return;
        liveMatch = m;
        feed.clear();
        dirty = true;
        lastMinute = -1;
        JsonObject p = new JsonObject();
        JsonArray embeds = new JsonArray();
        embeds.add(embed("🔴 LIVE — " + m.a + " vs " + m.b, "Match is starting…", 0x2ECC71));
        p.add("embeds", embeds);
        send(p, "POST", "?wait=true", resp -> {
            String id = JsonParser.parseString(resp).getAsJsonObject().get("id").getAsString();
            // A match that ended before the POST returned keeps no live message.
            if (m.state == Match.State.ENDED) return;
            liveMessageId = id;
            LOG.info("[RealFootball] Matchcast live message created ({}).", id);
            dirty = true; // first real edit
        });
    }

    public void feed(Match m, String msg) {
        if (!webhookReady() || liveMessageId == null || liveMatch != m) return;
        // Each line is prefixed with the minute, at least 1, so minute 0 gives "1' ..."; the
        // eleventh line pushes out the oldest, leaving 10.
        feed.add(Math.max(1, m.minute) + "' " + msg);
        if (feed.size() > 10) feed.remove(0);
        dirty = true;
    }

    /**
     * Meant to be called repeatedly while the match runs. It edits only for new content or a new
     * minute, and only 2000 ms after the last edit; a goal 0.5 s after an edit stays dirty and
     * goes out on the first call 2 s after that edit.
     */
    public void tickMatchcast(Match m) {
        if (!webhookReady() || liveMessageId == null || liveMatch != m) return;
        if (!dirty && m.minute == lastMinute) return;
        if (System.currentTimeMillis() - lastSend < 2000) return; // rate limit
        lastSend = System.currentTimeMillis();
        // Cleared before the request is built, so lines added afterwards mark a fresh edit.
        dirty = false;
        lastMinute = m.minute;
        editLive(buildLiveEmbed(m));
    }

    public void endMatchcast(Match m) {
        if (!webhookReady() || liveMessageId == null) return;
        JsonObject p = new JsonObject();
        JsonArray embeds = new JsonArray();
        embeds.add(embed("🏁 FULL TIME — " + m.a + " vs " + m.b, liveText(m), 0xF1C40F));
        p.add("embeds", embeds);
        // The id is copied and the fields cleared before the PATCH, so feed and tick calls stop at
        // once and a new cast can start.
        String id = liveMessageId;
        liveMessageId = null;
        liveMatch = null;
        send(p, "PATCH", "/messages/" + id, null);
        LOG.info("[RealFootball] Matchcast finished for message {}.", id);
    }

    private void editLive(JsonObject embed) {
        JsonObject p = new JsonObject();
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        // The live embed is rebuilt in full from the match on each edit rather than patched line
        // by line.
        p.add("embeds", embeds); // whole set of embeds is replaced in this call
        send(p, "PATCH", "/messages/" + liveMessageId, null);
    }

    private JsonObject buildLiveEmbed(Match m) {
        return embed("🔴 LIVE — " + m.a + " vs " + m.b, liveText(m), 0x2ECC71);
    }

    /**
     * The header shows the minute (at least 1), both teams with the score and the match state,
     * followed by the last 6 goals and the last 8 feed lines; with 9 goals, indices 3 to 8 are
     * shown.
     */
    private String liveText(Match m) {
        StringBuilder sb = new StringBuilder();
        sb.append("⏱ **").append(Math.max(1, m.minute)).append("'** | 📊 **")
          .append(m.a).append(" ").append(m.score()).append(" ").append(m.b).append("**")
          .append(" | ").append(m.state);
        if (!m.goals.isEmpty()) {
            sb.append("\n\n**Goals:**");
            for (int i = Math.max(0, m.goals.size() - 6); i < m.goals.size(); i++)
                sb.append("\n⚽ ").append(m.goals.get(i).line());
        }
        if (!feed.isEmpty()) {
            sb.append("\n\n**Events:**");
            for (int i = Math.max(0, feed.size() - 8); i < feed.size(); i++)
                sb.append("\n• ").append(feed.get(i));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------------------------
    // Match events.
    // ---------------------------------------------------------------------------------

    public void onGoal(Match m, String team, String scorer, String assist) {
        // Gated by enabled and send_live_events only. Without a live message it posts a standalone
        // GOAL embed; otherwise it adds a feed line. An assist of null or the literal "none" is
        // left out.
        if (!enabled || !live) return;
        if (liveMessageId == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("⚽ **").append(scorer).append("** (").append(team).append(")");
            if (assist != null && !"none".equals(assist)) sb.append("\n🅰 Assist: **").append(assist).append("**");
            sb.append("\nScore: **").append(m.a).append(" ").append(m.score()).append(" ").append(m.b).append("**");
            sb.append("\nMinute: ").append(Math.max(1, m.minute)).append("'");
            sendEmbed("GOAL!", sb.toString(), 0x2ECC71);
        } else {
            feed(m, "⚽ GOAL! " + scorer + " (" + team + ")"
                    + (assist != null && !"none".equals(assist) ? " | Assist: " + assist : "")
                    + " — " + m.score());
        }
    }

    public void onEnd(Match m) {
        // The result embed needs send_match_results on and no live message; a null or blank
        // scorers string shows as a dash.
        if (!enabled || !results) return;
        if (liveMessageId != null) return; // Matchcast has already posted the result in the embed
        StringBuilder sb = new StringBuilder();
        sb.append("Score: **").append(m.a).append(" ").append(m.score()).append(" ").append(m.b).append("**");
        sb.append("\nMatch type: ").append(m.type);
        String scorers = m.scorers();
        sb.append("\n\n**Scorers:**\n").append(scorers == null || scorers.isBlank() ? "—" : scorers);
        sendEmbed("🏁 Full time — Real-Football", sb.toString(), 0xF1C40F);
    }

    /** Quick diagnostic: tests webhook posting and message editing. */
    public boolean selfTest() {
        // Returns true once the POST is queued, not once it succeeds, so the outcome appears only
        // in the log. On success the callback PATCHes the new message through the same edit path
        // Matchcast uses.
        if (!webhookReady()) return false;
        JsonObject p = new JsonObject();
        JsonArray embeds = new JsonArray();
        embeds.add(embed("Real-Football 5.2 ⚽", "Connection works! Posting live message…", 0x2ECC71));
        p.add("embeds", embeds);
        send(p, "POST", "?wait=true", resp -> {
            try {
                String id = JsonParser.parseString(resp).getAsJsonObject().get("id").getAsString();
                JsonObject upd = new JsonObject();
                JsonArray e2 = new JsonArray();
                e2.add(embed("Real-Football 5.2 ⚽ (updated)",
                        "✅ Editing works too — this is how Matchcast LIVE updates the score.", 0x3498DB));
                upd.add("embeds", e2);
                send(upd, "PATCH", "/messages/" + id, null);
                LOG.info("[RealFootball] Discord self-test: posted and edited message {}.", id);
            } catch (Exception e) {
                LOG.warn("[RealFootball] Discord self-test: could not parse message id ({}).", e.toString());
            }
        });
        return true;
    }
}
