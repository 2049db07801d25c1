/*
 * Holds football clubs, transfer offers and referees in memory. A free agent creates a club and
 * becomes its owner and first player; an operator then approves it. Owners of approved clubs make
 * offers to players, and a player accepting one moves to the buying club and the fee moves between
 * budgets. Most methods return a status message for the caller to send to the player.
 */
package pl.alnorel.realfootball;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class Clubs {
    /**
     * Keyed by the lower-cased name, so names are unique regardless of case; insertion order gives
     * creation order to approveFirst, the name lists and approvedAt.
     */
    Map<String, Club> clubs = new LinkedHashMap<>();
    /**
     * Kept in the order sent; acceptFirst takes the earliest offer for a player.
     */
    List<Offer> offers = new ArrayList<>();
    /**
     * Extra referees, on top of players with permission level 2.
     */
    Set<UUID> refs = new HashSet<>();
    /**
     * next hands out offer ids starting at 1 and goes up by one for each offer.
     */
    boolean budgets = true; long defaultBudget = 100000; int seasonLengthMatches = 30; int next = 1;
    void init(MinecraftServer s) { }
    String key(String n) { return n.toLowerCase(Locale.ROOT); }
    boolean isReferee(ServerPlayer p) { return RealFootballMod.hasPerm(p, 2) || refs.contains(p.getUUID()); }
    boolean isClubOwner(ServerPlayer p) { return ownedClub(p) != null; }
    /**
     * Linear scan; the first club in creation order whose owner matches wins.
     */
    Club ownedClub(ServerPlayer p) { for (Club c : clubs.values()) if (p.getUUID().equals(c.owner)) return c; return null; }
    /**
     * Returns the first club in creation order whose player set holds the UUID.
     */
    Club clubOf(UUID id) { for (Club c : clubs.values()) if (c.players.contains(id)) return c; return null; }
    boolean isGk(UUID id) { for (Club c : clubs.values()) if (id.equals(c.gk)) return true; return false; }
    /**
     * Checks run in order: membership, blank name, then a case-insensitive duplicate. The budget
     * comes from defaultBudget rather than the Club field's own starting value, and the club
     * starts unapproved.
     */
    String request(ServerPlayer p, String name, String color) { if (clubOf(p.getUUID()) != null) return "You must be a free agent to create a club."; if (name == null || name.isBlank()) return "Club name required"; if (clubs.containsKey(key(name))) return "Club exists"; Club c = new Club(name, color == null ? "white" : color, p.getUUID()); c.budget = defaultBudget; clubs.put(key(name), c); return "Club requested: " + name + ". You are now owner/player. OP approval required before official matches."; }
    /**
     * Approves only the oldest pending club per call.
     */
    String approveFirst() { for (Club c : clubs.values()) if (!c.approved) { c.approved = true; return "Approved club: " + c.name; } return "No pending clubs"; }
    String approve(String arg) { Club c = clubs.get(key(arg)); if (c == null) return "Club not found"; c.approved = true; return "Approved: " + c.name; }
    String toggleBudgets() { budgets = !budgets; return "Budgets " + (budgets ? "enabled" : "disabled"); }
    /**
     * Clamps to zero or more, then tops up only clubs at 0; setting 5000 turns a 0 budget into
     * 5000 but leaves 200 as it is.
     */
    String defaultBudget(long x) { defaultBudget = Math.max(0, x); for (Club c : clubs.values()) if (c.budget <= 0) c.budget = defaultBudget; return "Default budget: $" + defaultBudget; }
    /**
     * amount may be negative; the result is floored at 0, so 300 plus -500 gives 0.
     */
    String addMoneyOwned(ServerPlayer p, long amount) { Club c = ownedClub(p); if (c == null) return "No owned club"; c.budget = Math.max(0, c.budget + amount); return c.name + " budget $" + c.budget; }
    String addRef(ServerPlayer p) { refs.add(p.getUUID()); return "Referee added: " + p.getName().getString(); }
    String removeRef(ServerPlayer p) { refs.remove(p.getUUID()); return "Referee removed: " + p.getName().getString(); }
    /**
     * The target joins the players but gets no contracts entry, so myInfo reports 0 matches; a
     * previous keeper stays in the player set.
     */
    String setGk(ServerPlayer owner, ServerPlayer target) { Club c = ownedClub(owner); if (c == null) return "No owned club"; c.gk = target.getUUID(); c.players.add(target.getUUID()); return "GK set: " + target.getName().getString(); }
    String setSeason(int matches) { seasonLengthMatches = Math.max(1, matches); return "Season length: " + seasonLengthMatches + " official matches"; }
    /**
     * Only approved clubs may offer. Price is clamped to zero or more and the length to at least
     * one match; the target is told at once.
     */
    String offerFromOwnedClub(ServerPlayer owner, ServerPlayer target, long price, int matches) { Club buyer = ownedClub(owner); if (buyer == null || !buyer.approved) return "You do not own an approved club"; Offer o = new Offer(); o.id = next++; o.buyer = buyer.name; o.player = target.getUUID(); o.price = Math.max(0, price); o.matches = Math.max(1, matches); offers.add(o); target.sendSystemMessage(Component.literal("[RF] Transfer offer #" + o.id + " from " + buyer.name + " $" + o.price + " / " + o.matches + " matches"), false); return "Offer sent to " + target.getName().getString(); }
    /**
     * Takes the first offer addressed to p. If the buyer no longer exists or cannot pay, it
     * returns and leaves the offer in the list. With budgets on, a 20000 offer takes a 100000
     * buyer to 80000 and pays 20000 to the old club, but only when that club differs. With budgets
     * off, no money moves.
     */
    String acceptFirst(ServerPlayer p) { for (Iterator<Offer> it = offers.iterator(); it.hasNext(); ) { Offer o = it.next(); if (!o.player.equals(p.getUUID())) continue; Club buyer = clubs.get(key(o.buyer)); if (buyer == null) return "Buying club missing"; Club old = clubOf(p.getUUID()); if (budgets && buyer.budget < o.price) return "Buying club has not enough money"; if (budgets) { buyer.budget -= o.price; if (old != null && old != buyer) old.budget += o.price; } if (old != null) old.players.remove(p.getUUID()); buyer.players.add(p.getUUID()); buyer.contracts.put(p.getUUID(), o.matches); it.remove(); return "Accepted offer from " + buyer.name; } return "No offers"; }
    void showOffers(ServerPlayer p) { boolean any = false; for (Offer o : offers) if (o.player.equals(p.getUUID())) { any = true; p.sendSystemMessage(Component.literal("Offer #" + o.id + " from " + o.buyer + " $" + o.price + " / " + o.matches + " matches"), false); } if (!any) p.sendSystemMessage(Component.literal("No offers"), false); }
    /**
     * Sorted by budget in descending order and capped at ten lines; unapproved clubs are marked
     * pending.
     */
    void top(ServerPlayer p) { p.sendSystemMessage(Component.literal("Top club budgets"), false); clubs.values().stream().sorted((a,b)->Long.compare(b.budget,a.budget)).limit(10).forEach(c -> p.sendSystemMessage(Component.literal(c.name + " $" + c.budget + (c.approved ? "" : " (pending)")), false)); }
    String myInfo(ServerPlayer p) { Club c = clubOf(p.getUUID()); return c == null ? "Free agent" : c.name + " | contract " + c.contracts.getOrDefault(p.getUUID(), 0) + " matches" + (p.getUUID().equals(c.gk) ? " | GK" : ""); }
    String ownedInfo(ServerPlayer p) { Club c = ownedClub(p); return c == null ? "You do not own a club" : c.name + " | $" + c.budget + " | " + (c.approved ? "approved" : "pending") + " | players " + c.players.size(); }
    List<String> pendingClubNames() { List<String> out = new ArrayList<>(); for (Club c : clubs.values()) if (!c.approved) out.add(c.name); return out; }
    List<String> approvedClubNames() { List<String> out = new ArrayList<>(); for (Club c : clubs.values()) if (c.approved) out.add(c.name); return out; }
    /**
     * floorMod wraps any index; with 3 approved clubs, -1 picks the third and 4 picks the second.
     * Returns null when none are approved.
     */
    String approvedAt(int i) { List<String> a = approvedClubNames(); return a.isEmpty() ? null : a.get(Math.floorMod(i, a.size())); }
    /**
     * Compares squared distances to other players in the same level. Starting at 999999 ignores
     * anyone about 1000 blocks or more away, and returns null if nobody is nearer.
     */
    ServerPlayer nearest(ServerPlayer p) { ServerPlayer best = null; double bd = 999999; for (ServerPlayer other : ((ServerLevel) p.level()).getServer().getPlayerList().getPlayers()) { if (other == p || other.level() != p.level()) continue; double d = other.distanceToSqr(p); if (d < bd) { bd = d; best = other; } } return best; }
    /**
     * The owner starts as a player with a 999-match contract.
     */
    static class Club { String name, color; long budget = 100000; UUID owner, gk; boolean approved; Set<UUID> players = new LinkedHashSet<>(); Map<UUID, Integer> contracts = new HashMap<>(); Club(String n, String c, UUID o) { name = n; color = c; owner = o; players.add(o); contracts.put(o, 999); } }
    /**
     * buyer stores the club's display name; acceptFirst looks it up again through key().
     */
    static class Offer { int id; String buyer; UUID player; long price; int matches; boolean needsSellingClub = true; }
}
