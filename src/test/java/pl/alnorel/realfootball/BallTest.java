/*
 * Runs scripted sessions through Session.run and checks the printed ball lines and chat for
 * spawning, ball types, pitch bounds and right-click kicks. Each test builds one script in its own
 * temporary directory and asserts substrings of the combined output. The exact formatting of
 * positions and velocities, down to the decimal places, is therefore part of what is checked.
 */
package pl.alnorel.realfootball;

import static org.junit.jupiter.api.Assertions.*;
import static pl.alnorel.realfootball.Session.START_MATCH;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BallTest {
    @TempDir Path dir;

    /**
     * The second ball line, at 0.50 64.35 0.50, comes from the admin panel clicks. Bob joined
     * without an op level, so his command is answered as unknown and exactly two balls exist.
     */
    @Test void spawnByCommandAndAdminPanel() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                join Bob
                Ref /rf ballspawn 3 64 5
                Ref /optool
                Ref click 10
                Ref click 12
                Bob /rf ballspawn 1 64 1
                balls
                """);
        assertTrue(out.contains("[Ref] [RF] Football spawned at 3.0 64.0 5.0."), out);
        assertTrue(out.contains("[ball] ⚽ Football at 3.00 64.00 5.00 velocity (0.000, 0.000, 0.000) never-picked-up never-despawns"), out);
        assertTrue(out.contains("[ball] ⚽ Football at 0.50 64.35 0.50 velocity (0.000, 0.000, 0.000) never-picked-up never-despawns"), out);
        assertTrue(out.contains("[Bob] Unknown or incomplete command"), out);
        // split leaves one more piece than there are "[ball]" markers, hence the minus one.
        assertEquals(2, out.split("\\[ball]").length - 1, out);
    }

    /**
     * "Light" is accepted in any case and both live balls are converted, while "rugby" is refused.
     * One tick gives the ball at rest an upward 0.008. The kicked ball shows 2.353 × 1.25 = 2.941
     * forward and 0.100 × 1.25 + 0.008 = 0.133 up, against the plain kick asserted in the last
     * test.
     */
    @Test void ballTypeConvertsBallsScalesKicksAndAddsGravity() throws Exception {
        String out = Session.run(dir, "join Ref 2\n" + START_MATCH + """
                Ref /rf ballspawn 0.5 64 1.5
                Ref /rf ballspawn 9 64 9
                Ref /rf ball Light
                Ref /rf ball rugby
                Ref use
                tick
                balls
                Ref /rf ball futsal
                tick
                balls
                """);
        assertTrue(out.contains("[RF] Ball type set: light (light, strong kicks, floats a bit) | live balls converted: 2"), out);
        assertTrue(out.contains("[RF] Unknown ball type: rugby (available: classic, futsal, light, beach)"), out);
        assertTrue(out.contains("at 0.50 64.00 1.50 velocity (0.000, 0.133, 2.941)"), out);
        assertTrue(out.contains("at 9.00 64.00 9.00 velocity (0.000, 0.008, 0.000)"), out);
        // Futsal gravity is -0.010 per tick, so the resting ball goes from 0.008 to 0.008 - 0.010
        // = -0.002.
        assertTrue(out.contains("at 9.00 64.00 9.00 velocity (0.000, -0.002, 0.000)"), out);
    }

    /**
     * Only the dropped item named with the ball symbol is counted, so the console conversion total
     * is 1 and the Snowball stays untracked.
     */
    @Test void aLoadedFootballIsTrackedAndFlaggedButAPlainSnowballIsNot() throws Exception {
        String out = Session.run(dir, """
                drop 2 64 2 ⚽ Football
                drop 3 64 3 Snowball
                console /rf ball beach
                balls
                """);
        assertTrue(out.contains("live balls converted: 1"), out);
        assertTrue(out.contains("at 2.00 64.00 2.00 velocity (0.000, 0.000, 0.000) never-picked-up never-despawns"), out);
    }

    /**
     * Two pitches are saved, the second clicked from x 100 to 120. The ball at 99 lies before that
     * pitch's x 100 edge and is moved to 100.55. The ball at 110.5 is inside and keeps its rest.
     * The ball Ref kicks toward +x ends at 20.45 with its x speed pointing back toward -x.
     */
    @Test void aBallOutsideThePitchIsPutBackWithItsSpeedReversed() throws Exception {
        String out = Session.run(dir, "join Ref 2\n" + START_MATCH + Session.PITCH + """
                Ref /optool
                Ref click 10
                Ref click 10
                Ref click 10
                Ref say South
                Ref click 12
                Ref right 100 63 0
                Ref right 120 63 40
                Ref at 21 64 10 -90 0
                Ref /rf ballspawn 22 64 10.5
                Ref use
                Ref /rf ballspawn 110.5 64 20.5
                Ref /rf ballspawn 99 64 20.5
                tick
                balls
                """);
        assertEquals(2, MatchTest.count(out, "[Ref] Playable pitch saved."), out);
        assertTrue(out.contains("at 20.45 64.00 10.50 velocity (-0.824, 0.100, 0.000)"), out);
        assertTrue(out.contains("at 110.50 64.00 20.50 velocity (0.000, 0.000, 0.000)"), out);
        assertTrue(out.contains("at 100.55 64.00 20.50 velocity"), out);
    }

    /**
     * Outside a match, a right-click leaves the ball at rest and VAR finds no recorded pass. Once
     * the match runs, a plain use gives (0, 0.100, 2.353) and a sneaking use the softer (0, 0.040,
     * 1.000). The recorded touch then lets /rf offside get past the pass check to the pitch check.
     */
    @Test void rightClickKicksOnlyInAMatchAndRecordsTheTouch() throws Exception {
        String out = Session.run(dir, """
                join Ref 2
                Ref /rf ballspawn 0.5 64 1.5
                Ref use
                balls
                Ref /rf offside
                """ + START_MATCH + """
                Ref use
                balls
                Ref sneak on
                Ref use
                balls
                Ref /rf offside
                """);
        assertTrue(out.contains("at 0.50 64.00 1.50 velocity (0.000, 0.000, 0.000)"), out);
        assertTrue(out.contains("VAR: no recorded pass"), out);
        assertTrue(out.contains("at 0.50 64.00 1.50 velocity (0.000, 0.100, 2.353)"), out);
        assertTrue(out.contains("at 0.50 64.00 1.50 velocity (0.000, 0.040, 1.000)"), out);
        assertTrue(out.contains("VAR: attacker is not on a known pitch"), out);
    }
}
