/*
 * Plays whole matches through scripted sessions in which the OPTool panel's numbered clicks
 * create, run, score, decide and end matches. The assertions read broadcast chat, per-player
 * packets, menus and the scoreboard files written under config/realfootball. Session.club and
 * Session.stats fragments are spliced into the scripts, so club setup happens before the panel
 * clicks and stats are printed after them. The static count helper is shared with BallTest for
 * exact occurrence counts.
 */
package pl.alnorel.realfootball;

import static org.junit.jupiter.api.Assertions.*;
import static pl.alnorel.realfootball.Session.START_MATCH;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MatchTest {
    @TempDir Path dir;

    /**
     * Pattern.quote makes brackets literal, and the -1 limit keeps trailing empty pieces so a
     * match at the very end still counts. For "ab ab" split on "ab" the pieces are "", " ", "" and
     * the count is 3 - 1 = 2.
     */
    static int count(String out, String s) { return out.split(java.util.regex.Pattern.quote(s), -1).length - 1; }

    /**
     * Cara belongs to neither club and sees the match as Tigers vs Lions, with role field and no
     * scorers. Bob, who set up Tigers, gets the coach role and the 2' scorer line after 40 ticks.
     * Later clicks move the period to 2, then overtime, then penalties, and finally stop the
     * match. Cara's own OPTool open is refused for lack of permission.
     */
    @Test void matchPanelPicksClubsRunsTheClockAndSyncsTheUi() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Bob
                join Cara
                """ + Session.club("Ref", "Lions") + Session.club("Bob", "Tigers") + """
                Ref /optool
                Ref click 10
                Ref click 16
                Ref click 10
                Ref click 10
                Ref /optool
                Ref click 14
                Ref click 10
                Ref click 11
                Ref click 13
                Ref click 19
                tick 40
                Ref /optool
                Ref click 13
                Ref click 12
                tick 20
                Ref /optool
                Ref click 14
                Ref click 21
                Ref click 22
                Ref click 23
                Ref click 20
                Cara /optool
                Cara click 14
                """);
        assertTrue(out.contains("[Cara] [RF] Match created: Tigers vs Lions"), out);
        assertTrue(out.contains("[Cara] [RF] Match: RUNNING"), out);
        assertTrue(out.contains("[Cara packet] MATCHUI|1|field|Tigers 0-0 Lions P1 RUNNING|none"), out);
        assertTrue(out.contains("[Bob packet] MATCHUI|0|coach|Tigers 1-0 Lions P1 RUNNING|2' Team 1 - Bob"), out);
        assertTrue(out.contains("[RF] Period changed to 2"), out);
        assertTrue(out.contains("[RF] Overtime started"), out);
        assertTrue(out.contains("[RF] Penalty shootout started"), out);
        assertTrue(out.contains("[Cara] [RF] Match: STOPPED"), out);
        assertTrue(out.contains("[Cara] You do not have permission to use this OPTool."), out);
    }

    @Test void endMatchBroadcastsWritesTheScoreboardAndPrunesOldOnes() throws Exception {
        // The backdated file is 31 days old and must be pruned when the new scoreboard is written,
        // while the fresh file stays.
        Path boards = Files.createDirectories(dir.resolve("config/realfootball/scoreboards"));
        Path old = Files.writeString(boards.resolve("old.txt"), "x");
        Files.setLastModifiedTime(old, FileTime.from(Instant.now().minus(Duration.ofDays(31))));
        Path recent = Files.writeString(boards.resolve("recent.txt"), "x");
        String out = Session.run(dir, "join Ref 2\njoin Bob\n" + START_MATCH + """
                Ref /optool
                Ref click 13
                Ref click 12
                Ref /optool
                Ref click 14
                Ref click 24
                """);
        // The final score reaches chat with the save note, and reaches the FINALFX packet without
        // it.
        assertTrue(out.contains("[Bob] [RF] FINAL SCORE: Team 1 1-0 Team 2 P1 ENDED | Scorers: 1' Team 1 - Bob | Saved: "), out);
        assertTrue(out.contains("[Bob packet] FINALFX|FINAL SCORE: Team 1 1-0 Team 2 P1 ENDED | Scorers: 1' Team 1 - Bob"), out);
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(recent));
        try (var files = Files.list(boards)) {
            // Spaces in team names become underscores in the saved file name, which is found by
            // its prefix because the rest of the name varies.
            Path board = files.filter(f -> f.getFileName().toString().startsWith("Team_1_vs_Team_2_")).findFirst().orElseThrow();
            assertEquals("Real-Football Scoreboard\nTeam 1 1-0 Team 2 P1 ENDED\nType: FRIENDLY\nScorers:\n- 1' Team 1 - Bob\n", Session.read(board));
        }
    }

    /**
     * Bob and Cara stand two blocks apart before kick-off. One panel sequence then covers a goal
     * with assist, an own goal and its removal, and a penalty refused for lack of a spot. It
     * continues with a free kick, a throw-in and its undo, and a VAR review with no frames. After
     * PENALTY_A is saved at block 10 63 20, Bob is reported centred on top of it at 10.50 64.00
     * 20.50. Stats credit Bob with one goal and 60 XP and Cara with one assist and 40 XP.
     */
    @Test void refereeDecisions() throws Exception {
        String out = Session.run(dir, "join Ref 2\njoin Bob\njoin Cara\nBob at 1.5 64 0.5\nCara at 3.5 64 0.5\n" + START_MATCH + """
                Ref /optool
                Ref click 13
                Ref click 12
                Ref click 17
                Ref click 15
                Ref click 19
                Ref click 21
                Ref click 23
                Ref click 25
                Ref click 28
                Ref click 29
                Ref click 10
                Ref click 11
                Ref /optool
                Ref click 10
                Ref click 10
                Ref click 19
                Ref right 10 63 20
                Ref /optool
                Ref click 13
                Ref click 19
                Bob info
                """ + Session.stats("Bob") + Session.stats("Cara"));
        assertTrue(out.contains("[Cara] [RF] GOAL Team 1 1-0 Team 2 P1 RUNNING | Bob | Assist: Cara"), out);
        assertTrue(out.contains("[Cara packet] GOALFX|GOAL Team 1 1-0 Team 2 P1 RUNNING | Bob | Assist: Cara"), out);
        assertTrue(out.contains("[Cara] [RF] GOAL Team 1 1-1 Team 2 P1 RUNNING | Bob OG | Assist: Cara"), out);
        assertTrue(out.contains("[Cara] [RF] GOAL REMOVED Team 1 1-0 Team 2 P1 RUNNING"), out);
        assertTrue(out.contains("[Ref] Penalty spot or nearby player missing."), out);
        assertTrue(out.contains("[Cara] [RF] FREE KICK for Team 1 at referee position."), out);
        assertTrue(out.contains("[Cara] [RF] THROW-IN for Team 1 at referee position."), out);
        assertTrue(out.contains("[Cara] [RF] Decision undone: THROW-IN Team 1"), out);
        assertTrue(out.contains("[Cara] [RF] VAR REVIEW"), out);
        assertTrue(out.contains("[Ref] No VAR frames recorded yet."), out);
        assertTrue(out.contains("[Cara packet] FINALHIDE|"), out);
        assertTrue(out.contains("[Cara] [RF] Match: STOPPED"), out);
        // The count is exact, so any extra RUNNING announcement to Cara fails the test.
        assertEquals(2, count(out, "[Cara] [RF] Match: RUNNING"), out);
        assertTrue(out.contains("[Ref] PENALTY_A saved."), out);
        assertTrue(out.contains("[info] Bob at 10.50 64.00 20.50"), out);
        assertTrue(out.contains("[Bob] Stats: L1 XP 60 Points 100 | G 1 A 0 Saves 0"), out);
        assertTrue(out.contains("[Cara] Stats: L1 XP 40 Points 100 | G 0 A 1 Saves 0"), out);
    }

    /**
     * Goal line A is clicked from block 0 63 -2 to 6 66 -1, and the ball spawned at 3.5 64 -1.5
     * lies inside it. Bob kicks first and Cara second, so Cara is the last toucher and scorer and
     * Bob gets the assist. Two ticks with the ball in the line still give one detection. The panel
     * then approves the goal and nothing is cancelled.
     */
    @Test void aBallInAGoalLineScoresOnceForTheLastToucherWithTheAssist() throws Exception {
        String out = Session.run(dir, "join Ref 2\njoin Bob\njoin Cara\n" + START_MATCH + """
                Ref /optool
                Ref click 10
                Ref click 10
                Ref click 16
                Ref right 0 63 -2
                Ref left 6 66 -1
                Ref /rf ballspawn 3.5 64 -1.5
                Bob at 3.5 64 0.5
                Bob use
                Cara at 3.5 64 0.5
                Cara use
                tick
                tick
                Ref /optool
                Ref click 13
                Ref click 26
                Ref click 27
                """);
        assertTrue(out.contains("[Ref] Goal-line A saved. Goals count from this line."), out);
        assertTrue(out.contains("[Bob] [RF] GOAL Team 1 1-0 Team 2 P1 RUNNING | Cara | Assist: Bob"), out);
        assertEquals(1, count(out, "[Bob] [RF] System detected goal for Team 1."), out);
        assertTrue(out.contains("[Bob] [RF] System goal approved by referee."), out);
        assertFalse(out.contains("cancelled"), out);
        // The panel entry numbered 9 shows the score with no pending decision once the goal is
        // approved.
        assertTrue(out.contains("9: Team 1 1-0 Team 2 P1 RUNNING | decision=none"), out);
    }

    /**
     * Lines are marked near both ends of the pitch, at z -1 and z 41. With Bob at z 35 ahead of
     * Cara at z 30, his touch is judged offside. With Cara moved level to z 35, the same touch is
     * judged onside. One particle colour changes between the two verdicts while the #4A90E2 line
     * appears in both.
     */
    @Test void offsideDrawsTheLinesAndGivesTheVerdict() throws Exception {
        String out = Session.run(dir, "join Ref 2\njoin Bob\njoin Cara\n" + START_MATCH + Session.PITCH + """
                Ref click 14
                Ref right 8 63 -1
                Ref right 12 66 -1
                Ref click 15
                Ref right 8 63 41
                Ref right 12 66 41
                Bob at 10 64 35
                Cara at 10 64 30
                Ref /rf ballspawn 10 64 35.5
                Bob use
                Ref /rf offside
                Cara at 10 64 35
                Bob use
                Ref /rf offside
                """);
        assertTrue(out.contains("[world] particles: dust #4A90E2 x42, dust #FF3B30 x42"), out);
        assertTrue(out.contains("[Cara] [RF] VAR SPALONY: czerwona=napastnik, niebieska=ostatni obrońca → ⚠ SPALONY!"), out);
        assertTrue(out.contains("[world] particles: dust #30D158 x42, dust #4A90E2 x42"), out);
        assertTrue(out.contains("[Cara] [RF] VAR SPALONY: czerwona=napastnik, niebieska=ostatni obrońca → ✔ NA GRZE."), out);
    }

    /**
     * Ref makes Cara the Lions goalkeeper before Bob joins, so Bob plays as a field player. Each
     * key's effect is read from the ball's velocity at 0.50 64.00 1.50. POWER_SHOT doubles the
     * SHOOT forward speed from 2.353 to 4.706 and raises the lift from 0.100 to 0.160.
     */
    @Test void fieldPlayerAndGoalkeeperKeys() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Cara
                """ + Session.club("Ref", "Lions") + """
                Ref /optool
                Ref click 11
                Ref click 12
                join Bob
                """ + START_MATCH + """
                Ref /rf ballspawn 0.5 64 1.5
                Bob key SHOOT
                balls
                Bob key POWER_SHOT
                balls
                Bob key PASS_LOW
                balls
                Bob key PASS_HIGH
                balls
                Bob key DRIBBLE
                balls
                Bob key SPIN
                balls
                Bob key RAINBOW
                Ref key SHOOT
                balls
                Bob key SLIDE
                Bob key PACE
                Bob info
                """ + Session.stats("Bob") + """
                Cara key GK_HIGH_LEFT
                Cara info
                Cara key DRIBBLE
                balls
                """ + Session.stats("Cara"));
        assertTrue(out.contains("[Ref] GK set: Cara"), out);
        // Each listed velocity must appear at least once, and the failure message names the
        // missing one.
        for (String v : new String[] {"(0.000, 0.100, 2.353)", "(0.000, 0.160, 4.706)", "(0.000, 0.040, 1.000)", "(0.000, 0.420, 0.857)", "(0.000, 0.060, 0.550)"})
            assertTrue(out.contains("at 0.50 64.00 1.50 velocity " + v), v + out);
        // The exact count of two means this velocity must come from two of the later key presses
        // and no others.
        assertEquals(2, count(out, "at 0.50 64.00 1.50 velocity (0.000, 0.050, 0.850)"), out);
        // After SLIDE and PACE, Bob's own info shows a forward velocity of 0.850 with 0.030 lift
        // and speed 2 for 100 ticks.
        assertTrue(out.contains("[info] Bob at 0.50 64.00 0.50 facing 0.0 0.0 velocity (0.000, 0.030, 0.850) effects [speed 2 for 100 ticks]"), out);
        assertTrue(out.contains("[Bob] Stats: L1 XP 31 Points 100"), out);
        // As goalkeeper, Cara's GK_HIGH_LEFT key moves Cara herself. Her DRIBBLE near the ball
        // catches it, holding it at rest at 0.50 65.00 1.40 and counting one save.
        assertTrue(out.contains("[info] Cara at 0.50 64.00 0.50 facing 0.0 0.0 velocity (0.850, 0.650, 0.250)"), out);
        assertTrue(out.contains("[Cara actionbar] Ball caught"), out);
        assertTrue(out.contains("at 0.50 65.00 1.40 velocity (0.000, 0.000, 0.000)"), out);
        assertTrue(out.contains("[Cara] Stats: L1 XP 45 Points 100 | G 0 A 0 Saves 1"), out);
    }

    /**
     * Keys open menus by role: ROLE_PANEL gives Ref the referee panel, Dan as a club owner the
     * coach panel and Bob the player panel. REF_F6 from Bob is refused with an action-bar message.
     * Once the match is running, the script ends with the match announced as STOPPED.
     */
    @Test void panelAndRefereeKeys() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Bob
                join Dan
                """ + Session.club("Dan", "Dans") + """
                Ref key OPEN_OPTOOL
                Bob key OPEN_MOBILE
                Ref key ROLE_PANEL
                Dan key ROLE_PANEL
                Bob key ROLE_PANEL
                Bob key REF_F6
                """ + START_MATCH + """
                Ref key REF_F6
                Ref /optool
                Ref click 14
                Ref click 19
                Ref key REF_F5
                """);
        assertTrue(out.contains("[Ref menu] Real-Football OPTool"), out);
        assertTrue(out.contains("[Bob menu] Mobile"), out);
        assertEquals(2, count(out, "[Ref menu] Referee Match Panel"), out);
        assertTrue(out.contains("[Dan menu] Coach Match Panel"), out);
        assertTrue(out.contains("[Bob menu] Player Match Panel"), out);
        assertTrue(out.contains("[Bob actionbar] You do not have permission to use referee controls."), out);
        assertTrue(out.contains("[Bob] [RF] Match: STOPPED"), out);
    }
}
