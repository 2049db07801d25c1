/*
 * Runs sessions against a ServiceStandIn started once for the class and built with a bot token, a
 * Gemini key and a fixed plan description. Tests write discord.json into the temporary config
 * before the session starts. They then check both the session output and services.log, using
 * services.await to wait for traffic that arrives after the script line that caused it. The trust
 * store named by the javax.net.ssl.trustStore property is handed to start.
 */
package pl.alnorel.realfootball;

import static org.junit.jupiter.api.Assertions.*;
import static pl.alnorel.realfootball.Session.START_MATCH;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.services.ServiceStandIn;

/** Jobs 31 to 33, with the mod's Discord and Gemini calls answered by the stand-in in stubs/. */
class DiscordGeminiTest {
    /**
     * Static so that one service object lives across all tests; the BeforeAll and AfterAll methods
     * start and stop it.
     */
    static ServiceStandIn services;
    @TempDir Path dir;

    @BeforeAll static void startServices() throws Exception {
        services = new ServiceStandIn("bot-token", "gemini-key", "concrete turf, quartz lines, dark frame, glass net", System.out);
        services.start(System.getProperty("javax.net.ssl.trustStore"));
    }

    @AfterAll static void stopServices() throws Exception { services.stop(); }

    /**
     * Writes an enabled config whose bot token is the argument. The link test passes the same
     * token the service object was built with.
     */
    void discordJson(String botToken) throws Exception {
        Path f = Files.createDirectories(dir.resolve("config/realfootball")).resolve("discord.json");
        Files.writeString(f, "{\"enabled\": true, \"webhook_url\": \"https://discord.com/api/webhooks/1/hook-token\", \"bot_token\": \"" + botToken + "\"}");
    }

    @Test void aDiscordUserLinksWithTheCodeOnceAndAWrongCodeIsRefused() throws Exception {
        discordJson("bot-token");
        // The uuid in this entry cannot be parsed. The final assertions expect it preserved
        // verbatim in links.json.bad while links.json is rewritten with Alice's link.
        String unread = "{\"42\":{\"uuid\":\"not-a-uuid\",\"mcName\":\"Old\"}}";
        Files.writeString(dir.resolve("config/realfootball/links.json"), unread);
        Session s = new Session(dir).send("join Alice 2\nAlice /rf link\n");
        String code = s.await("Your Discord link code: (\\d{6})");
        assertTrue(s.await("(Type /link \\d{6} on the Real-Football Discord \\(valid 10 minutes\\)\\.)") != null);
        // Waits up to 15 seconds for the bot's gateway connection before any link command is sent.
        services.await("(bot connected to the gateway)", 15000);
        // Picks a six-digit code that always differs from the real one, so the first attempt must
        // be refused.
        services.link("alice_dc", code.equals("999999") ? "999998" : "999999", false);
        services.await("(bot replied to alice_dc: ❌ Invalid or expired code)", 10000);
        services.link("alice_dc", code, true);
        services.await("(bot replied to alice_dc: ✅ Linked! Discord account \\*\\*alice_dc\\*\\* is now connected to Minecraft player \\*\\*Alice\\*\\*\\.)", 10000);
        s.finish();
        String links = Session.read(dir.resolve("config/realfootball/links.json"));
        assertTrue(links.contains("\"mcName\":\"Alice\"") && links.contains("\"discordName\":\"alice_dc\""), links);
        assertEquals(unread, Session.read(dir.resolve("config/realfootball/links.json.bad")));
    }

    @Test void webhookTestGoalMatchcastAndFullTime() throws Exception {
        discordJson("");
        String out = Session.run(dir, "join Ref 2\njoin Bob\nRef /rf discord test\nsleep 1\nRef /optool\nRef click 14\nRef click 12\n"
                + "Ref /optool\nRef click 13\nRef click 12\nsleep 1\nRef click 11\nsleep 2\nRef click 12\ntick 40\ntick 40\n"
                + "Ref /optool\nRef click 14\nRef click 24\nsleep 2\n");
        assertTrue(out.contains("[Ref] [RF] Discord test sent (post + edit)"), out);
        // id extracts the numeric ids of the test post and the LIVE post, so later edit lines can
        // be matched to those exact messages.
        String log = String.join("\n", services.log()), test = id(log, "Real-Football 5.2 ⚽ — Connection works!"), live = id(log, "🔴 LIVE — Team 1 vs Team 2 — Match is starting…");
        assertTrue(log.contains("[webhook] message " + test + " edited: Real-Football 5.2 ⚽ (updated) — ✅ Editing works too"), log);
        assertNotNull(id(log, "GOAL! — ⚽ \\*\\*Bob\\*\\* \\(Team 1\\) / Score: \\*\\*Team 1 Team 1 1-0 Team 2 P1 CREATED Team 2\\*\\*"));
        assertTrue(log.contains("[webhook] message " + live + " edited: 🔴 LIVE — Team 1 vs Team 2 — ⏱ **2'** | 📊 **Team 1 Team 1 2-0 Team 2 P1 RUNNING Team 2** | RUNNING"), log);
        assertTrue(log.contains("• 1' ⚽ GOAL! Bob (Team 1) — Team 1 2-0 Team 2 P1 RUNNING"), log);
        // The LIVE edit text appears exactly once across both 40-tick batches. The -1 limit keeps
        // a final occurrence countable.
        assertEquals(1, log.split("message " + live + " edited: 🔴 LIVE", -1).length - 1, log);
        assertTrue(log.contains("[webhook] message " + live + " edited: 🏁 FULL TIME — Team 1 vs Team 2 — ⏱ **4'** | 📊 **Team 1 Team 1 2-0 Team 2 P1 ENDED Team 2**"), log);
    }

    /**
     * posted is put into the regex unescaped, so callers escape metacharacters such as the
     * asterisks and brackets in the GOAL text. A missing post fails with the whole log in the
     * message.
     */
    static String id(String log, String posted) {
        var m = java.util.regex.Pattern.compile("message (\\d+) posted: " + posted).matcher(log);
        assertTrue(m.find(), posted + "\n" + log);
        return m.group(1);
    }

    @Test void geminiPlanChoosesTheBlocksAndAWrongKeyFallsBack() throws Exception {
        String pitch = Session.PITCH;
        // One panel sequence with the key typed in chat through %s. It is run first with a wrong
        // key and then with the right one.
        String key = "Ref /optool\nRef click 10\nRef click 19\nRef say %s\nRef /optool\nRef click 10\nRef click 10\nRef click 23\n";
        String out = Session.run(dir, "join Ref 4\n" + pitch + key.formatted("wrong-key") + key.formatted("gemini-key") + "block 10 63 20\nblock 5 63 5\nblock 5 64 -1\nblock 10 64 -4\n");
        // The wrong key yields HTTP 403, yet a fallback plan still builds the pitch. Its block
        // counts add to 134 + 861 + 490 = 1485, and 861 equals the 41 × 21 region.
        assertTrue(out.contains("[Ref] Gemini analysis: HTTP 403\n[Ref] Using fallback visual plan because API/network failed, but key is set."), out);
        assertTrue(out.contains("[world] blocks set: cobweb x134, grass_block x861, light_gray_concrete x490"), out);
        assertTrue(out.contains("[Ref] Gemini analysis: HTTP 200\n[Ref] Selected pitch generated"), out);
        // The service must have logged the plan it returned for the 41 × 21 region, carrying the
        // description given at construction.
        services.await("(Pitch plan for a 41 x 21 region: concrete turf, quartz lines, dark frame, glass net.)", 1000);
        // With the right key, the probed blocks take the materials of the returned plan instead of
        // the fallback's.
        assertTrue(out.contains("[block] 10 63 20: quartz_block\n[block] 5 63 5: green_concrete\n[block] 5 64 -1: gray_concrete\n[block] 10 64 -4: white_stained_glass"), out);
    }
}
