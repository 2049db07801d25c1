/*
 * Calls the mod's classes directly on a fresh MinecraftServer whose output is discarded. It checks
 * settings fallbacks, club offers, goal bookkeeping, pitch selection, ball type lookups, colours,
 * persistence, roles, XP and link codes. Each test gets a new mod after bootstrapCore, and reaches
 * clubs, match, terrains, stats, devices and persistence through that mod's fields. Only the last
 * test goes through a scripted Session.
 */
package pl.alnorel.realfootball;

import static org.junit.jupiter.api.Assertions.*;
import static pl.alnorel.realfootball.Session.START_MATCH;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths the jobs rest on. */
class RulesTest {
    @TempDir Path dir;
    MinecraftServer server;
    RealFootballMod mod;

    /**
     * Output goes to a null stream because these tests assert return values and fields, not
     * printed text.
     */
    @BeforeEach void start() {
        server = new MinecraftServer(dir);
        server.out = new PrintStream(OutputStream.nullOutputStream());
        mod = new RealFootballMod();
        mod.bootstrapCore();
    }

    /**
     * Places the player on the server's player list so the mod sees it as joined; op is the
     * permission level.
     */
    ServerPlayer join(String name, int op) { ServerPlayer p = new ServerPlayer(server, name, op); server.getPlayerList().placeNewPlayer(p); return p; }

    /**
     * shot=abc and mobileScale=big fall back to 20 and 100, and an empty spinKey falls back to 78,
     * while the valid power=55 is kept. Cycling from 295 or 300 wraps to 69. The mobile scale is
     * clamped to 60..160 and the opacity to 30..100.
     */
    @Test void settingsFallBackOnBadNumbersKeysWrapAndTheMobileLayoutIsBounded() throws Exception {
        Settings s = new Settings();
        s.file = Files.writeString(dir.resolve("settings.properties"), "shot=abc\npower=55\nmobileScale=big\nspinKey=\n");
        s.load();
        assertEquals(20, s.shot);
        assertEquals(55, s.power);
        assertEquals(100, s.mobileScale);
        assertEquals(78, s.spinKey);
        s.spinKey = 295; s.cycle("spin");
        assertEquals(69, s.spinKey);
        s.slideKey = 300; s.cycle("slide");
        assertEquals(69, s.slideKey);
        s.mobileScale(-500); s.mobileOpacity(500);
        assertEquals(60, s.mobileScale);
        assertEquals(100, s.mobileOpacity);
        s.mobileScale(500); s.mobileOpacity(-500);
        assertEquals(160, s.mobileScale);
        assertEquals(30, s.mobileOpacity);
    }

    /**
     * Club names are matched in any case, as approve("TIGERS") shows. The 150000 offer exceeds
     * Lions' 100000 and is refused while budgets are on. With budgets off it is accepted and no
     * money moves. Back on, the 2500 offer gives Tigers 100000 - 2500 = 97500 and Lions 100000 +
     * 2500 = 102500. It also ends C's place in Lions and empties the offer list.
     */
    @Test void acceptingAnOfferChecksAndMovesBudgetsOnlyWhenTheyAreOn() {
        ServerPlayer a = join("A", 0), b = join("B", 0), c = join("C", 0);
        Clubs clubs = mod.clubs;
        clubs.request(a, "Lions", null); clubs.request(b, "Tigers", null); clubs.approve("lions"); clubs.approve("TIGERS");
        Clubs.Club lions = clubs.clubs.get("lions"), tigers = clubs.clubs.get("tigers");
        clubs.offerFromOwnedClub(a, c, 150000, 5);
        assertEquals("Buying club has not enough money", clubs.acceptFirst(c));
        clubs.budgets = false;
        assertEquals("Accepted offer from Lions", clubs.acceptFirst(c));
        assertEquals(100000, lions.budget);
        clubs.budgets = true;
        clubs.offerFromOwnedClub(b, c, 2500, 0);
        assertEquals("Accepted offer from Tigers", clubs.acceptFirst(c));
        assertEquals(97500, tigers.budget);
        assertEquals(102500, lions.budget);
        assertEquals(1, tigers.contracts.get(c.getUUID()));
        assertFalse(lions.players.contains(c.getUUID()));
        assertEquals("No offers", clubs.acceptFirst(c));
    }

    /**
     * "team2" counts for Team 2, and an assist of "none", "" or null makes no difference to the
     * score. removeGoal drops that side's latest goal, Y, and leaves sa at 0 when Team 1 has none
     * left. cancelAuto takes back only the pending automatic goal, so its second call changes
     * nothing and sb returns to 1.
     */
    @Test void goalsAreRemovedBySideNeverBelowZeroAndCancelTakesBackOnlyAPendingAutoGoal() {
        Match m = mod.match;
        m.goalBy(server, "Team 2", "X", "none", false);
        m.goalBy(server, "team2", "Y", "", false);
        m.goalBy(server, "Team 1", "Z", null, false);
        m.removeGoal(server, "Team 2");
        assertEquals("1' Team 2 - X; 1' Team 1 - Z", m.scorers());
        m.removeGoal(server, "Team 1");
        m.removeGoal(server, "Team 1");
        assertEquals(0, m.sa);
        assertEquals(1, m.sb);
        m.autoGoal(server, "Team 2", "P", "Q");
        m.cancelAuto(server);
        m.cancelAuto(server);
        assertEquals(1, m.sb);
        assertEquals("1' Team 2 - X", m.scorers());
    }

    /**
     * A click before start passes. The first region spans 21 by 40 blocks, even along z, so no
     * pitch is set. The second spans 21 by 41 and is clicked high corner first. It is normalised
     * to min and max corners with centre x 10 and z 20.
     */
    @Test void aPitchMustBeOddOnBothAxesAndTwoClicksSpanARegionInAnyOrder() {
        ServerPlayer p = join("Ref", 2);
        Terrains t = mod.terrains;
        assertEquals(InteractionResult.PASS, t.click(p, server.overworld(), new BlockPos(1, 1, 1)));
        t.start(p, Terrains.Mode.PITCH);
        t.click(p, server.overworld(), new BlockPos(20, 63, 39));
        t.click(p, server.overworld(), new BlockPos(0, 63, 0));
        assertNull(t.current(p).pitch);
        t.start(p, Terrains.Mode.PITCH);
        t.click(p, server.overworld(), new BlockPos(20, 70, 0));
        assertEquals(InteractionResult.SUCCESS, t.click(p, server.overworld(), new BlockPos(0, 63, 40)));
        assertEquals(new Terrains.Region("minecraft:overworld", 0, 63, 0, 20, 70, 40), t.current(p).pitch);
        assertEquals(10, t.current(p).cx);
        assertEquals(20, t.current(p).cz);
    }

    /**
     * valid checks the exact lower-case name, while power and gravity ignore case. Null gets power
     * 1.0, and an unknown name gets gravity 0.0.
     */
    @Test void ballTypeNamesAreValidOnlyInLowerCaseButBehaveInAnyCase() {
        assertFalse(BallManager.valid("Light"));
        assertTrue(BallManager.valid("light"));
        assertEquals(1.25, BallManager.power("LIGHT"));
        assertEquals(-0.010, BallManager.gravity("Futsal"));
        assertEquals(1.0, BallManager.power(null));
        assertEquals(0.0, BallManager.gravity("rugby"));
    }

    /**
     * "#1FF0000" keeps only the low 24 bits, giving 0xFF0000. Names are trimmed and matched in any
     * case. A bare "#", non-hex digits and unknown names give null.
     */
    @Test void coloursAreNamesOrHexWithTheLow24Bits() {
        assertEquals(0xFF0000, FanManager.color("#ff0000"));
        assertEquals(0xFF0000, FanManager.color("#1FF0000"));
        assertEquals(12597547, FanManager.color(" RED "));
        assertNull(FanManager.color("#"));
        assertNull(FanManager.color("#ggg"));
        assertNull(FanManager.color("mauve"));
    }

    /**
     * Of three device entries, the bad uuid at index 1 is skipped, leaving two. The second of
     * these has no os and shows as not selected. The club with a bad owner, the ref with a bad
     * uuid and the stat whose xp is not a number are each dropped while their neighbours load. A
     * literal gk=null reads as null.
     */
    @Test void persistenceSkipsABadEntryAndKeepsTheRest() throws Exception {
        Path data = Files.createDirectories(dir.resolve("config/realfootball/data"));
        UUID u1 = UUID.randomUUID(), u2 = UUID.randomUUID();
        Files.writeString(data.resolve("devices.properties"), "count=3\ndevice.0.uuid=" + u1 + "\ndevice.0.os=iOS\ndevice.1.uuid=bad\ndevice.2.uuid=" + u2 + "\n");
        Files.writeString(data.resolve("clubs.properties"), "clubs=2\nclub.0.owner=bad\nclub.0.name=Ghosts\nclub.1.owner=" + u1 + "\nclub.1.name=Lions\nclub.1.gk=null\nclub.1.approved=true\n"
                + "club.1.players=1\nclub.1.player.0=" + u1 + "\nclub.1.contract.0=7\nrefs=2\nref.0=bad\nref.1=" + u2 + "\n");
        Files.writeString(data.resolve("stats.properties"), "count=2\nstat.0.uuid=" + u1 + "\nstat.0.xp=oops\nstat.1.uuid=" + u2 + "\nstat.1.pts=7\n");
        mod.persistence.load(mod, server);
        assertEquals("iOS / unknown", mod.devices.devices.get(u1).display());
        assertEquals("not selected / unknown", mod.devices.devices.get(u2).display());
        assertEquals(2, mod.devices.devices.size());
        assertEquals(Set.of("lions"), mod.clubs.clubs.keySet());
        Clubs.Club lions = mod.clubs.clubs.get("lions");
        assertNull(lions.gk);
        assertTrue(lions.approved);
        assertEquals(7, lions.contracts.get(u1));
        assertEquals(Set.of(u2), mod.clubs.refs);
        assertEquals(Set.of(u2), mod.stats.players.keySet());
        assertEquals(7, mod.stats.players.get(u2).pts);
    }

    /**
     * With no match the role is none, and with a STOPPED match it is bench. During penalties the
     * referee outranks being his own club's goalkeeper. Goalkeeper, club owner as coach and plain
     * field player follow in that order.
     */
    @Test void roleGoesRefereeThenGoalkeeperThenOwnerThenField() {
        ServerPlayer ref = join("Ref", 2), owner = join("Own", 0), gk = join("Gk", 0), field = join("F", 0);
        mod.clubs.request(owner, "Lions", null); mod.clubs.setGk(owner, gk);
        mod.clubs.request(ref, "Refs", null); mod.clubs.setGk(ref, ref);
        assertEquals("none", mod.matchRole(field));
        mod.match.state = Match.State.STOPPED;
        assertEquals("bench", mod.matchRole(field));
        mod.match.state = Match.State.PENALTIES;
        assertEquals("ref", mod.matchRole(ref));
        assertEquals("gk", mod.matchRole(gk));
        assertEquals("coach", mod.matchRole(owner));
        assertEquals("field", mod.matchRole(field));
    }

    /**
     * 250 XP gives two levels with 50 left and +10 points, for 110. Then -500 points stops at 0.
     * The goal's XP, 60 in MatchTest, makes 50 + 60 = 110: one more level to 4 with 10 left and +5
     * points.
     */
    @Test void xpGivesALevelAndFivePointsPerHundredAndPointsStayAtLeastZero() {
        ServerPlayer p = join("P", 0);
        mod.stats.addXp(p, 250);
        mod.stats.addPoints(p, -500);
        mod.stats.event(p, "GOAL");
        Stats.PlayerStats s = mod.stats.get(p);
        assertEquals(4, s.lvl);
        assertEquals(10, s.xp);
        assertEquals(5, s.pts);
        assertEquals(1, s.goals);
    }

    /**
     * A second manager initialised on the same server reads the claimed link back, so claim
     * persists it. Reusing the code returns null.
     */
    @Test void aLinkCodeIsClaimedOnceAndTheLinkIsReadBack() {
        LinkManager links = new LinkManager();
        links.init(server);
        String code = links.newCode(UUID.randomUUID(), "Alice");
        assertEquals("Alice", links.claim(code, "d1", "alice"));
        assertNull(links.claim(code, "d2", "eve"));
        LinkManager again = new LinkManager();
        again.init(server);
        assertEquals(1, again.linkCount());
        assertEquals("Alice", again.byDiscord("d1").mcName);
    }

    /**
     * The console cannot run /rf offside. With a recorded touch on a pitch without goals, the
     * check stops at the goals. REF_F1 is disabled during a match, and a goalkeeper key from field
     * player Bob leaves him unmoved. A 4097-character key packet is refused, one over the 4096
     * limit.
     */
    @Test void offsideAndKeyErrorPaths() throws Exception {
        String out = Session.run(dir, "console /rf offside\njoin Ref 2\njoin Bob\n" + START_MATCH + Session.PITCH + """
                Bob at 10 64 20
                Ref /rf ballspawn 10 64 20.5
                Bob use
                Ref /rf offside
                Ref key REF_F1
                Bob key GK_LOW_LEFT
                Bob info
                """ + "Bob key " + "A".repeat(4097) + "\n");
        assertTrue(out.contains("[console] [RF] /rf offside must be run by the referee in game."), out);
        assertTrue(out.contains("[Bob] [RF] VAR: this pitch has no goals marked."), out);
        assertTrue(out.contains("[Ref actionbar] Only F5 role panel and F6 stop match are active."), out);
        assertTrue(out.contains("[info] Bob at 10.00 64.00 20.00 facing 0.0 0.0 velocity (0.000, 0.000, 0.000)"), out);
        assertTrue(out.contains("Bob's packet refused: The received string length is longer than maximum allowed (4097 > 4096)"), out);
    }
}
