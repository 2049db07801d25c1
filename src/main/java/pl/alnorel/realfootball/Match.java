/*
 * Holds one match's score, clock, goal list and the referee's pending decision, and announces each
 * change through broadcast() to online players and the Discord feed. create() resets the match to
 * CREATED, and set() changes the state and opens or closes the Discord matchcast. The goal methods
 * keep the score and the goal list in step, and tick() advances the clock only while play is on.
 * team2() decides from the caller's team string which side a goal belongs to.
 */
package pl.alnorel.realfootball;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Mutable state of a single match: score, clock, pending decisions. */
public class Match {
    enum State { NONE, CREATED, RUNNING, STOPPED, OVERTIME, PENALTIES, ENDED }
    enum Type { LEAGUE, CUP, FRIENDLY }

    String a = "Team 1";
    String b = "Team 2";
    int sa;
    int sb;
    int period = 1;
    int minute = 0;
    State state = State.NONE;
    Type type = Type.FRIENDLY;
    /**
     * Text of the referee's latest decision; "none" means nothing is pending.
     */
    String pendingDecision = "none";
    // penalty
    String penaltyTeam = "";
    // free kick
    String freeKickTeam = "";
    String throwTeam = "";
    BlockPos freeKickSpot;
    BlockPos throwSpot;
    UUID freeKickKicker;
    UUID thrower;
    Set<UUID> wall = new LinkedHashSet<>();
    List<GoalEvent> goals = new ArrayList<>();
    /**
     * True from autoGoal() until the referee approves or cancels; only the latest automatic goal
     * is tracked.
     */
    boolean autoGoalPending = false;
    String autoGoalTeam = "";
    int teamPick1 = 0;
    int teamPick2 = 1;

    static class GoalEvent {
        String team; String player; String assist; boolean og; int minute;
        GoalEvent(String t, String p, String as, boolean og, int m) {
            team=t; player=p; assist=as; this.og=og; minute=m;
        }
        /**
         * Minute 12, team "Team 1", player "P1", an own goal and no assist give "12' Team 1 - P1
         * (OG)"; an assist shows only when it is not null, blank or "none".
         */
        String line() {
            return minute + "' " + team + " - " + player + (og ? " (OG)" : "")
                    + (assist == null || assist.isBlank() || assist.equals("none") ? "" : " | Assist: " + assist);
        }
    }

    /**
     * Resets score, period, clock and goals, but leaves the decision, wall and auto-goal fields
     * untouched.
     */
    void create(ServerPlayer pl, String name1, String name2, Type type) {
        this.a = name1;
        this.b = name2;
        sa = sb = 0;
        period = 1;
        minute = 0;
        goals.clear();
        this.type = type;
        state = State.CREATED;
        broadcast(((ServerLevel) pl.level()).getServer(), "Match created: " + a + " vs " + b);
    }

    void set(MinecraftServer server, State s) {
        state = s;
        // The matchcast opens before the broadcast and closes after it, so the feed call falls
        // between the two; entering RUNNING again, as after STOPPED, calls startMatchcast again.
        if (state == State.RUNNING) RealFootballMod.I.discord.startMatchcast(this);
        broadcast(server, "Match: " + s);
        if (s == State.ENDED) RealFootballMod.I.discord.endMatchcast(this);
    }

    void setTeams(String t1, String t2) {
        if (t1 != null) a = t1;
        if (t2 != null) b = t2;
    }

    boolean team2(String t) {
        // Any string containing "2", or equal to b ignoring case, counts as team 2, and all others
        // as team 1; so "team 2" raises sb.
        return t.toLowerCase(Locale.ROOT).contains("2") || t.equalsIgnoreCase(b);
    }

    void goal(MinecraftServer server, String t) { goalBy(server, t, "Unknown", "none", false); }
    void goalBy(MinecraftServer server, String t, String player, boolean og) { goalBy(server, t, player, "none", og); }
    void goalBy(MinecraftServer server, String t, String player, String assist, boolean og) {
        if (team2(t)) sb++; else sa++;
        // Clamped to minute 1 or later, so a goal before the first tick is listed as 1'.
        goals.add(new GoalEvent(t, player, assist, og, Math.max(1, minute)));
        String message = "GOAL " + score() + " | " + player + (og ? " OG" : "")
                + (assist == null || assist.equals("none") ? "" : " | Assist: " + assist);
        broadcast(server, message);
        RealFootballMod.I.sendGoalFx(server, message);
        RealFootballMod.I.discord.onGoal(this, t, player, assist);
        // Names that are no online player ("Unknown", "none") get no stats; an own goal credits nobody.
        if (!og) { credit(server, player, "GOAL"); credit(server, assist, "ASSIST"); }
    }

    void credit(MinecraftServer server, String name, String event) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p != null) RealFootballMod.I.stats.event(p, event);
    }

    void autoGoal(MinecraftServer server, String t, String player, String assist) {
        // The goal counts at once; the flag lets cancelAuto() take it back through removeGoal().
        autoGoalPending = true;
        autoGoalTeam = t;
        goalBy(server, t, player, assist, false);
        broadcast(server, "System detected goal for " + t + ". Referee can Approve or Cancel in panel.");
    }

    void approveAuto(MinecraftServer server) {
        autoGoalPending = false;
        broadcast(server, "System goal approved by referee.");
    }

    void cancelAuto(MinecraftServer server) {
        // Does nothing when no automatic goal is pending, so a second cancel cannot remove another
        // goal.
        if (!autoGoalPending) return;
        removeGoal(server, autoGoalTeam);
        autoGoalPending = false;
        broadcast(server, "System goal cancelled by referee.");
    }

    void removeGoal(MinecraftServer server, String t) {
        // The score never drops below 0. The newest goal of that side leaves the list, so goals
        // [T1, T2, T1] lose the last T1; a side with no goal leaves the list unchanged.
        if (team2(t)) sb = Math.max(0, sb - 1); else sa = Math.max(0, sa - 1);
        for (int i = goals.size() - 1; i >= 0; i--) {
            if (team2(goals.get(i).team) == team2(t)) {
                goals.remove(i);
                break;
            }
        }
        broadcast(server, "GOAL REMOVED " + score());
        RealFootballMod.I.sendGoalFx(server, "GOAL REMOVED | " + score());
    }

    void end(MinecraftServer server) {
        // Sets ENDED directly instead of through set(); the Matchcast is closed after the result below.
        state = State.ENDED;
        String summary = "FINAL SCORE: " + score() + " | Scorers: " + scorers();
        broadcast(server, summary + " | Saved: " + RealFootballMod.I.saveScoreboardFile(this, server));
        RealFootballMod.I.sendFinalFx(server, summary);
        RealFootballMod.I.discord.onEnd(this);
        RealFootballMod.I.discord.endMatchcast(this);
    }

    void penalty(MinecraftServer server, String t) {
        // Each decision overwrites pendingDecision, so only the latest one is shown and undone.
        pendingDecision = "PENALTY " + t;
        penaltyTeam = t;
        broadcast(server, "PENALTY for " + t + ". Player teleported to selected penalty spot.");
    }

    void freeKick(ServerPlayer refereePlayer, String t) {
        pendingDecision = "FREE KICK " + t;
        freeKickTeam = t;
        // The spot is the referee's block position at the time of the call; the kicker and the
        // wall start empty.
        freeKickSpot = refereePlayer.blockPosition();
        freeKickKicker = null;
        wall.clear();
        broadcast(((ServerLevel) refereePlayer.level()).getServer(),
                "FREE KICK for " + t + " at referee position. Coach must choose kicker; opposite coach must set wall minimum 1.");
    }

    void throwIn(ServerPlayer refereePlayer, String t) {
        pendingDecision = "THROW-IN " + t;
        throwTeam = t;
        throwSpot = refereePlayer.blockPosition();
        thrower = null;
        broadcast(((ServerLevel) refereePlayer.level()).getServer(),
                "THROW-IN for " + t + " at referee position. Coach must choose thrower.");
    }

    void undo(MinecraftServer server) {
        // Announces the decision before clearing it; freeKickSpot and throwSpot keep their last
        // values.
        broadcast(server, "Decision undone: " + pendingDecision);
        pendingDecision = "none";
        penaltyTeam = "";
        freeKickTeam = "";
        throwTeam = "";
        freeKickKicker = null;
        thrower = null;
        wall.clear();
    }

    void nextPeriod(MinecraftServer server) { period++; broadcast(server, "Period changed to " + period); }
    void overtime(MinecraftServer server) { state = State.OVERTIME; broadcast(server, "Overtime started"); }
    void penalties(MinecraftServer server) { state = State.PENALTIES; broadcast(server, "Penalty shootout started"); }

    void tick() {
        // One minute per call in RUNNING, OVERTIME or PENALTIES, capped at 130; any other state
        // freezes the clock.
        if (state == State.RUNNING || state == State.OVERTIME || state == State.PENALTIES)
            minute = Math.min(130, minute + 1);
    }

    String score() {
        // For example "Team 1 2-1 Team 2 P1 RUNNING".
        return a + " " + sa + "-" + sb + " " + b + " P" + period + " " + state;
    }

    String info() {
        if (state == State.NONE) return "No match";
        return score() + " | decision=" + pendingDecision;
    }

    String scorers() {
        if (goals.isEmpty()) return "none";
        StringBuilder sb2 = new StringBuilder();
        for (GoalEvent ge : goals) {
            if (!sb2.isEmpty()) sb2.append("; ");
            sb2.append(ge.line());
        }
        return sb2.toString();
    }

    /**
     * A header, score(), the type, then one "- " line per goal, or "none".
     */
    String fileText() {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Real-Football Scoreboard\n").append(score()).append("\nType: ").append(type).append("\nScorers:\n");
        if (goals.isEmpty()) sb2.append("none\n");
        else for (GoalEvent ge : goals) sb2.append("- ").append(ge.line()).append("\n");
        return sb2.toString();
    }

    /**
     * Players get the message with an "[RF] " prefix; the Discord feed gets it without.
     */
    void broadcast(MinecraftServer server, String message) {
        for (ServerPlayer pl : server.getPlayerList().getPlayers())
            pl.sendSystemMessage(Component.literal("[RF] " + message), false);
        RealFootballMod.I.discord.feed(this, message);
    }
}
