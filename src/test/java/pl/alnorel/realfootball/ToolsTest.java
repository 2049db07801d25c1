package pl.alnorel.realfootball;

import static org.junit.jupiter.api.Assertions.*;
import static pl.alnorel.realfootball.MatchTest.count;
import static pl.alnorel.realfootball.Session.START_MATCH;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Click numbers are positions in whichever menu is open at that moment, so the same number means
 * different buttons as a script moves through panels.
 */
class ToolsTest {
    /**
     * JUnit gives each test a new directory, so settings, devices, clubs and VAR files always
     * start empty.
     */
    @TempDir Path dir;

    /**
     * The server writes the saved settings file under the test directory; callers read it only
     * after Session.run has returned and the server has stopped.
     */
    String settings() throws Exception { return Session.read(dir.resolve("config/realfootball/settings.properties")); }

    @Test void aMobileDeviceOpensTheMobilePanelAndIsSaved() throws Exception {
        String out = Session.run(dir, """
                join Bob
                join Cara
                Bob key DEVICE|Android|phone
                Cara key DEVICE|Windows|PC
                Bob /optool
                Cara /optool
                """);
        // The Mobile menu opens straight after the device confirmation, with no other output
        // between them.
        assertTrue(out.contains("[Bob] Real-Football device set: Android / phone\n[Bob menu] Mobile"), out);
        assertTrue(out.contains("[Cara] Real-Football device set: Windows / PC"), out);
        assertFalse(out.contains("[Cara menu] Mobile"), out);
        assertTrue(out.contains("31: Device: Android / phone"), out);
        // Exactly one "16: Mobile" entry appears, in Bob's menu; Cara's PC menu has none.
        assertEquals(1, count(out, "16: Mobile"), out);
        // The device choice outlives the session through a properties file.
        assertTrue(Session.read(dir.resolve("config/realfootball/data/devices.properties")).contains("=Android"));
    }

    /**
     * Bob joins with no level and tries each top-level entry, while Ref at level 2 opens Admin and
     * then uses the back button, 49.
     */
    @Test void optoolPanelsCheckRolesAndBackReturns() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Bob
                Ref /optool
                Bob /optool
                Bob click 10
                Bob click 11
                Bob click 13
                Bob click 14
                Bob click 12
                Ref click 10
                Ref click 49
                """);
        assertTrue(out.contains("[Ref menu] Real-Football OPTool\n  4: Real-Football OPTool\n  10: Admin / OP\n  11: Coach / Club Owner\n  12: Player\n  13: Referee\n  14: Match\n  15: Controls\n  31: Device: not selected / unknown\n  32: Match: No match"), out);
        // Three of Bob's clicks are refused with the OPTool message: Admin (10), Coach (11) and
        // Match (14). The Referee entry (13) gives its own message, and Player (12) opens.
        assertEquals(3, count(out, "[Bob] You do not have permission to use this OPTool."), out);
        assertTrue(out.contains("[Bob] You do not have permission to use referee controls."), out);
        assertTrue(out.contains("[Bob menu] Player Match Panel"), out);
        assertTrue(out.contains("[Ref menu] Admin OPTool"), out);
        // Two main menus for Ref are expected: the one from /optool and the one that back (49)
        // returns to.
        assertEquals(2, count(out, "[Ref menu] Real-Football OPTool"), out);
        // The CONFIG packet sent to Bob carries the default control keys and, in its last two
        // fields, the mobile layout, 100 and 80.
        assertTrue(out.contains("[Bob packet] CONFIG|70,267,266,268,269,78,77,71,75,69,82,90,88,294,295,100,80"), out);
    }

    /**
     * The Terrain panel takes a name through a chat prompt and then several regions, each set by
     * block clicks. These are the outer stadium, the playable pitch, the center, both goal lines
     * (8..12 wide, y 63..66, just outside z 0..40) and both penalty spots.
     */
    @Test void terrainMarking() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                Ref /optool
                Ref click 10
                Ref click 10
                Ref click 10
                Ref say Arena
                Ref click 11
                Ref right -5 63 -5
                Ref right 25 63 45
                Ref click 12
                Ref right 0 63 0
                Ref right 19 63 40
                Ref click 12
                Ref right 20 63 40
                Ref left 0 63 0
                Ref click 13
                Ref right 10 63 20
                Ref click 16
                Ref right 8 63 -1
                Ref right 12 66 -1
                Ref click 17
                Ref right 8 63 41
                Ref right 12 66 41
                Ref click 19
                Ref right 10 63 6
                Ref click 20
                Ref right 10 63 34
                """);
        assertTrue(out.contains("[Ref] [RF INPUT] Type terrain name."), out);
        assertTrue(out.contains("[Ref] Terrain set: Arena"), out);
        assertTrue(out.contains("[Ref] Whole stadium/field region saved."), out);
        // The first pitch try, x 0..19 by z 0..40, is 20 blocks wide, which is even, so it is
        // rejected. The second, x 0..20, is 21 by 41 and is saved.
        assertTrue(out.contains("[Ref] Playable pitch X/Z must be odd. Selection was not saved."), out);
        assertTrue(out.contains("[Ref] Playable pitch saved."), out);
        assertTrue(out.contains("[Ref] Pitch center saved."), out);
        assertTrue(out.contains("[Ref] PENALTY_B saved."), out);
        // The sizes count both corners: x -5..25 is 31 and z -5..45 is 51 for the outer region.
        // The pitch is 21 by 41, which gives the 861 blocks.
        assertTrue(out.contains("31: Arena | outer=31x51 | playable=21x41 blocks 861 | goal lines=true/true | penalty spots=true/true | Gemini plan=not checked"), out);
    }

    /**
     * Generate (click 23) runs three times. First no pitch is marked, then no key is set, then it
     * builds. The key is set through Admin click 19 in between, and the trailing block lines probe
     * the result.
     */
    @Test void pitchGenerationNeedsAPitchAndAKeyThenBuildsWithTheFallbackPlan() throws Exception {
        String out = Session.run(dir, """
                join Ref 4
                Ref /optool
                Ref click 10
                Ref click 10
                Ref click 23
                Ref click 12
                Ref right 0 63 0
                Ref right 20 63 40
                Ref click 23
                Ref /optool
                Ref click 10
                Ref click 19
                Ref say test-key
                Ref /optool
                Ref click 10
                Ref click 10
                Ref click 23
                block 10 63 20
                block 5 63 5
                block 0 64 0
                block 0 65 40
                block 5 64 -1
                block 10 64 -4
                """);
        assertTrue(out.contains("[Ref] Mark playable pitch first, then generate."), out);
        assertTrue(out.contains("[Ref] Gemini API key required. Server operator must set it once in OPTool."), out);
        assertTrue(out.contains("[Ref] Using fallback visual plan because API/network failed, but key is set."), out);
        // The grass count of 861 matches the 21 by 41 pitch marked just before. The other counts
        // may vary, so they are matched with \d+.
        assertTrue(out.matches("(?s).*\\[world] blocks set: cobweb x\\d+, grass_block x861, light_gray_concrete x\\d+, oak_fence x4, white_concrete x\\d+, yellow_wool x4\n.*"), out);
        // 10 63 20 is the pitch center, so it must hold the center marking rather than grass.
        assertTrue(out.contains("[block] 10 63 20: white_concrete"), out);
        assertTrue(out.contains("[block] 5 63 5: grass_block"), out);
        assertTrue(out.contains("[block] 0 64 0: oak_fence"), out);
        assertTrue(out.contains("[block] 0 65 40: yellow_wool"), out);
        assertTrue(out.contains("[block] 5 64 -1: light_gray_concrete"), out);
        assertTrue(out.contains("[block] 10 64 -4: cobweb"), out);
    }

    /**
     * Both players reach the key entry, Admin click 19. Only Ref, at level 4, gets the prompt,
     * since Bob is level 2.
     */
    @Test void onlyAnOperatorOfLevel4SetsTheGeminiKeyFromAHiddenChatLine() throws Exception {
        String out = Session.run(dir, """
                join Ref 4
                join Bob 2
                Bob /optool
                Bob click 10
                Bob click 19
                Ref /optool
                Ref click 10
                Ref click 19
                Ref say secret-key
                """);
        assertTrue(out.contains("[Bob] Only server operator can set Gemini API key."), out);
        assertTrue(out.contains("[Ref] [RF INPUT] Type global Gemini API key."), out);
        assertTrue(out.contains("[Ref] Global Gemini API key saved. It now applies to every Gemini feature."), out);
        // The key line is taken by the prompt, so it never shows as chat.
        assertFalse(out.contains("<Ref> secret-key"), out);
        // The key is stored as plain text in settings.properties.
        assertTrue(settings().contains("geminiApiKey=secret-key"));
    }

    /**
     * Shot starts at 20.0, and Admin click 13 then click 10 raises it to 21.0. Twenty-five
     * lower-by-one clicks would reach -4, but the value stops at 1.0. A match is then started and
     * the kick's velocity reflects the reduced shot value.
     */
    @Test void ballDefaultsStepByOneNeverBelowOneAreSavedAndUsedByKicks() throws Exception {
        String out = Session.run(dir, "join Ref 2\nRef /optool\nRef click 10\nRef click 13\nRef click 10\n" + "Ref click 11\n".repeat(25)
                + "Ref click 12\nRef click 20\nRef click 21\n" + START_MATCH + "Ref /rf ballspawn 0.5 64 1.5\nRef use\nballs\n");
        assertTrue(out.contains("10: Shot +1 (20.0)"), out);
        assertTrue(out.contains("10: Shot +1 (21.0)"), out);
        assertTrue(out.contains("10: Shot +1 (1.0)"), out);
        assertTrue(out.contains("velocity (0.000, 0.100, 0.118)"), out);
        String s = settings();
        // The stepped values must also reach settings.properties.
        for (String kv : new String[] {"shot=1.0", "power=41.0", "lowPass=11.0", "highPass=13.0"}) assertTrue(s.contains(kv), kv + s);
    }

    /**
     * Ref at level 4 edits the controls. Seven clicks of 28 and six of 31 change the mobile layout
     * from 100/80 to 160/30. Bob at level 2 is refused the Admin entry that follows.
     */
    @Test void controlsAreNamedAndAnOperatorCyclesKeysAndStepsTheMobileLayout() throws Exception {
        String out = Session.run(dir, "join Ref 4\njoin Bob 2\nRef /optool\nRef click 15\nRef click 34\nRef click 10\nRef click 17\n"
                + "Ref click 28\n".repeat(7) + "Ref click 31\n".repeat(6) + "Bob /optool\nBob click 10\nBob click 20\n");
        // The Controls panel names each action next to its key.
        assertTrue(out.contains("10: LPM = Shot | LPM + F = Power Shot\n  11: PgDn Low Pass | PgUp High Pass"), out);
        assertTrue(out.contains("13: N Spin | M Rainbow Flick\n  14: G Slide | GK E/R/Z/X"), out);
        // After the power key changes, the saved powerKey becomes 71 and the panel shows "Power:
        // G".
        assertTrue(out.contains("10: Power: G"), out);
        // Bob's CONFIG packets carry the changes in order: the first shows only the new power key,
        // and a later one also shows the slide key 75 and the new mobile values.
        assertTrue(out.contains("[Bob packet] CONFIG|71,267,266,268,269,78,77,71,75,69,82,90,88,294,295,100,80"), out);
        assertTrue(out.contains("[Bob packet] CONFIG|71,267,266,268,269,78,77,75,75,69,82,90,88,294,295,160,30"), out);
        assertTrue(out.contains("[Bob] You do not have permission to use this OPTool."), out);
        String s = settings();
        for (String kv : new String[] {"powerKey=71", "slideKey=75", "mobileScale=160", "mobileOpacity=30"}) assertTrue(s.contains(kv), kv + s);
    }

    /**
     * Club names are compared without case, so "lions" collides with "Lions". Cara's open menu
     * still lets her request Tigers. Bob, already owner of Lions, cannot request a second club.
     */
    @Test void clubsAreRequestedByPromptApprovedAndListedByBudget() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Bob
                join Cara
                """ + Session.club("Bob", "Lions") + Session.club("Cara", "lions") + """
                Cara click 16
                Cara say Tigers
                Bob click 16
                Bob say Other
                Ref /optool
                Ref click 10
                Ref click 16
                Ref click 10
                Ref /optool
                Ref click 10
                Ref click 15
                Ref click 14
                """);
        assertTrue(out.contains("[Bob] Club requested: Lions. You are now owner/player. OP approval required before official matches."), out);
        assertTrue(out.contains("[Cara] Club exists"), out);
        assertTrue(out.contains("[Bob] You must be a free agent to create a club."), out);
        // The pending list shows clubs in request order. After Lions is approved, only Tigers
        // remains, now at entry 10.
        assertTrue(out.contains("[Ref menu] Pending Clubs\n  4: Choose club to approve\n  10: Lions\n  11: Tigers"), out);
        assertTrue(out.contains("[Ref] Approved: Lions\n[Ref menu] Pending Clubs\n  4: Choose club to approve\n  10: Tigers"), out);
        assertTrue(out.contains("[Ref] Budgets disabled"), out);
        // Both clubs start with $100000, and clubs not yet approved are marked pending in the
        // budget list.
        assertTrue(out.contains("[Ref] Top club budgets\n[Ref] Lions $100000\n[Ref] Tigers $100000 (pending)"), out);
    }

    /**
     * Ref requests Lions and then tries a transfer offer before approval, which is refused. After
     * approval the offer reaches Bob, Bob accepts it, Ref sets him as goalkeeper, and Ref adds and
     * then removes him as a referee.
     */
    @Test void transfersGoalkeeperAndReferees() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Bob
                """ + Session.club("Ref", "Lions") + """
                Ref /optool
                Ref click 11
                Ref click 11
                Ref /optool
                Ref click 10
                Ref click 16
                Ref click 10
                Ref /optool
                Ref click 11
                Ref click 11
                Bob /optool
                Bob click 12
                Bob click 11
                Bob click 12
                Ref /optool
                Ref click 11
                Ref click 12
                Ref /optool
                Ref click 10
                Ref click 14
                Ref click 17
                Bob /optool
                Bob click 13
                Ref click 18
                Bob /optool
                Bob click 13
                """);
        assertTrue(out.contains("[Ref] You do not own an approved club"), out);
        assertTrue(out.contains("[Bob] [RF] Transfer offer #1 from Lions $1000 / 10 matches"), out);
        assertTrue(out.contains("[Ref] Offer sent to Bob"), out);
        assertTrue(out.contains("[Bob] Offer #1 from Lions $1000 / 10 matches"), out);
        assertTrue(out.contains("[Bob] Accepted offer from Lions"), out);
        assertTrue(out.contains("10: Club: Lions | contract 10 matches"), out);
        assertTrue(out.contains("[Ref] GK set: Bob"), out);
        // 100000 minus the 1000 transfer fee leaves Lions with $99000.
        assertTrue(out.contains("[Ref] Lions $99000"), out);
        assertTrue(out.contains("[Ref] Referee added: Bob\n[Bob menu] Real-Football OPTool"), out);
        // While Bob is a referee his Referee entry opens the match panel; after removal the same
        // click is refused again.
        assertTrue(out.contains("[Bob menu] Referee Match Panel"), out);
        assertTrue(out.contains("[Ref] Referee removed: Bob"), out);
        assertTrue(out.contains("[Bob] You do not have permission to use referee controls."), out);
    }

    /**
     * Ref marks a throw-in spot (Referee panel, click 23) while still at the join position. Ref
     * then moves to 0.5 64 5.5, Bob stands at 3 64 0.5, and Coach clicks 13 to 16 pick set-piece
     * roles. The balls line then lists every ball.
     */
    @Test void coachSetPieces() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Bob
                Ref /optool
                Ref click 13
                Ref click 23
                Bob at 3 64 0.5
                Ref at 0.5 64 5.5
                Ref /optool
                Ref click 11
                Ref click 13
                Ref click 14
                Ref click 15
                Ref click 16
                balls
                """);
        assertTrue(out.contains("[Bob] [RF] Free kick kicker selected: Bob. Ball spawned at coach position."), out);
        assertTrue(out.contains("[Bob] [RF] Wall player added: Bob | wall=1"), out);
        assertTrue(out.contains("[Bob] [RF] Throw-in taker selected: Bob. Ball spawned at referee throw-in spot."), out);
        assertTrue(out.contains("[Bob] [RF] Free kick ball placed at coach position"), out);
        // Two balls lie at Ref's new position, one from the kicker choice and one from placing the
        // free kick. Their y, 64.35, is 0.35 above the y 64 stood on.
        assertEquals(2, count(out, "[ball] ⚽ Football at 0.50 64.35 5.50"), out);
        // The throw-in ball lies at 0.50 0.50, where Ref stood when the spot was marked.
        assertEquals(1, count(out, "[ball] ⚽ Football at 0.50 64.35 0.50"), out);
    }

    /**
     * Bob uses Player panel clicks 13 to 15: stats, a substitution request seen by Ref, and the
     * rejection.
     */
    @Test void playerPanel() throws Exception {
        String out = Session.run(dir, "join Ref 2\njoin Bob\nBob /optool\nBob click 12\nBob click 13\nBob click 14\nBob click 15\n");
        assertTrue(out.contains("10: Club: Free agent"), out);
        assertTrue(out.contains("[Bob] Stats: L1 XP 0 Points 100 | G 0 A 0 Saves 0\n[Bob] Pace 1.00 Shoot 1.00 Pass 1.00 Dribble 1.00 Def 1.00 GK 1.00"), out);
        assertTrue(out.contains("[Ref] [RF] Bob requests substitution"), out);
        assertTrue(out.contains("[Bob] Substitution rejected by player."), out);
    }

    /**
     * The stats editor (Admin 22) applies its first clicks to Bob, the nearest other player. After
     * Bob moves to x 5000, the last click goes to Ref himself.
     */
    @Test void statsEditorGivesTheNearestPlayerOrTheClickerWhenAlone() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Bob
                Ref /optool
                Ref click 10
                Ref click 22
                Ref click 10
                Ref click 11
                Bob at 5000 64 0
                Ref click 10
                """ + Session.stats("Bob") + Session.stats("Ref"));
        // Bob's changed level and points come from the two clicks made while he was near; Ref's
        // 110 points come from the single click after Bob left.
        assertTrue(out.contains("[Bob] Stats: L2 XP 0 Points 115"), out);
        assertTrue(out.contains("[Ref] Stats: L1 XP 0 Points 110"), out);
    }

    /**
     * A replay file dated 31 days back is planted before start, so rendering must prune it.
     */
    @Test void varRendersRecordedFramesAndPrunesOldReplays() throws Exception {
        Path var = Files.createDirectories(dir.resolve("config/realfootball/var"));
        Path old = Files.writeString(var.resolve("var_1.html"), "x");
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minus(Duration.ofDays(31))));
        String out = Session.run(dir, "join Ref 2\nRef /optool\nRef click 10\nRef click 21\nRef /rf ballspawn 1 64 2\ntick 3\nRef click 21\n");
        // The first render, before any ball exists, has no frames to draw.
        assertTrue(out.contains("[Ref] No VAR frames recorded yet."), out);
        assertTrue(out.contains("[Ref] VAR replay rendered: " + var.toString() + "/var_"), out);
        assertFalse(Files.exists(old));
        try (var files = Files.list(var)) {
            // After pruning, the directory holds only the new replay, so the first listed file is
            // that one.
            String html = Session.read(files.findFirst().orElseThrow());
            // Three ticks record three frames, numbered 1 to 3, of the ball still at 1 64 2.
            assertTrue(html.contains("const fr=[[1,1.00,64.00,2.00],[2,1.00,64.00,2.00],[3,1.00,64.00,2.00]];"), html);
            assertTrue(html.contains("<span class='pill'>No match</span>"), html);
        }
    }

    /**
     * 10 and then 3 fans make the 13 that are recoloured and removed. The ball command with "#"
     * fails in argument parsing, and the console is refused because spawning needs a player
     * position.
     */
    @Test void fansSpawnRecolourAndClear() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                Ref /rf fans spawn 10
                Ref /rf fans spawn 3 #00ff00
                Ref /rf fans color blue
                Ref /rf fans color mauve
                Ref /rf fans color #123456
                Ref /rf ball cla#ssic
                Ref /rf fans clear
                console /rf fans spawn 3
                """);
        assertTrue(out.contains("[Ref] [RF] Spawned 10 fans in red jerseys."), out);
        assertTrue(out.contains("[Ref] [RF] Spawned 3 fans in #00ff00 jerseys."), out);
        // Recolouring applies to all 13 fans, including the 3 spawned green.
        assertTrue(out.contains("[Ref] [RF] Re-jerseied 13 fans to blue."), out);
        assertTrue(out.contains("[Ref] [RF] Unknown color: mauve (available: black, blue, cyan, gray, green, lime, orange, pink, purple, red, white, yellow or #RRGGBB)"), out);
        assertTrue(out.contains("[Ref] [RF] Re-jerseied 13 fans to #123456."), out);
        // The word argument allows no '#', so parsing stops after "cla" and the error marker
        // points there.
        assertTrue(out.contains("[Ref] Expected whitespace to end one argument, but found trailing data\n[Ref] ...f ball cla<--[HERE]"), out);
        assertTrue(out.contains("[Ref] [RF] Removed 13 fans."), out);
        assertTrue(out.contains("[console] [RF] /rf fans spawn is a player command (fans spawn around you)."), out);
    }

    /**
     * Bob's open prompt consumes only Bob's next chat line. Ref's chat in between passes through,
     * and Bob's line after the prompt is ordinary chat again.
     */
    @Test void aPromptTakesOnlyTheNextLineOfThatPlayer() throws Exception {
        String out = Session.run(dir, "join Ref 2\njoin Bob\nBob /optool\nBob click 12\nBob click 16\nRef say hi\nBob say Lions\nBob say hello\n");
        assertTrue(out.contains("<Ref> hi"), out);
        assertTrue(out.contains("[Bob] Club requested: Lions."), out);
        assertFalse(out.contains("<Bob> Lions"), out);
        assertTrue(out.contains("<Bob> hello"), out);
    }
}
