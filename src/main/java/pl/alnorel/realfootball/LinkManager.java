/*
 * Links Minecraft players to Discord accounts in two steps. newCode() hands out a random six-digit
 * code tied to a player, and claim() consumes that code and stores a Link keyed by Discord id.
 * Codes live only in memory and expire ten minutes after they are issued. init() loads links from
 * config/realfootball/links.json, and save() rewrites the whole file after each successful claim;
 * init() must run first because it sets the file path.
 */
package pl.alnorel.realfootball;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Short-lived linking codes and the persistent Discord link store. */
public final class LinkManager {
    /**
     * 10 * 60,000 ms = 600,000 ms.
     */
    private static final long CODE_TTL_MS = 10 * 60_000L;

    private static final Logger LOG = LoggerFactory.getLogger("RealFootball");
    /**
     * Codes leave this map only through claim(), so an unclaimed expired code keeps its digits
     * taken.
     */
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    /**
     * Keyed by Discord id, so each Discord account holds at most one link.
     */
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private Path file;

    public void init(MinecraftServer server) {
        file = server.getServerDirectory().resolve("config/realfootball/links.json");
        try {
            if (Files.exists(file)) {
                var root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                for (var e : root.entrySet()) {
                    var o = e.getValue().getAsJsonObject();
                    Link link = new Link();
                    // uuid and mcName are required; a missing one throws and ends the loop,
                    // keeping only the entries read before it.
                    link.uuid = UUID.fromString(o.get("uuid").getAsString());
                    link.mcName = o.get("mcName").getAsString();
                    // Entries without these fields fall back to "" and 0.
                    link.discordName = o.has("discordName") ? o.get("discordName").getAsString() : "";
                    link.linkedAt = o.has("linkedAt") ? o.get("linkedAt").getAsLong() : 0L;
                    links.put(e.getKey(), link);
                }
                LOG.info("[RealFootball] Loaded {} Discord links.", links.size());
            }
        } catch (Exception e) {
            LOG.warn("[RealFootball] Could not load links.json: {}", e.toString());
            // The next save rewrites links.json from what did load, so the whole file is kept
            // beside it as links.json.bad.
            try { Files.copy(file, file.resolveSibling("links.json.bad"), StandardCopyOption.REPLACE_EXISTING); } catch (Exception ignored) { }
        }
    }

    /** Generate a 6-digit code binding the given player to a future Discord account. */
    public String newCode(UUID uuid, String mcName) {
        String code;
        // %06d pads with zeros, so 42 becomes "000042"; the draw repeats while the code is already
        // pending.
        do { code = String.format("%06d", random.nextInt(1_000_000)); } while (codes.containsKey(code));
        codes.put(code, new Code(uuid, mcName, System.currentTimeMillis() + CODE_TTL_MS));
        return code;
    }

    /** Claim a code from Discord; returns the linked MC name or null if invalid/expired. */
    public synchronized String claim(String claimCode, String discordId, String discordName) {
        // The code is removed before the expiry check, so it works at most once, and an expired
        // code is discarded while null is returned. A code is still accepted at exactly its expiry
        // millisecond.
        Code entry = codes.remove(claimCode);
        if (entry == null || entry.expires < System.currentTimeMillis()) return null;
        Link link = new Link();
        link.uuid = entry.uuid;
        link.mcName = entry.name;
        link.discordName = discordName;
        link.linkedAt = System.currentTimeMillis();
        // Replaces any earlier link of the same Discord account.
        links.put(discordId, link);
        save();
        LOG.info("[RealFootball] Discord link created: {} <-> {}", discordName, entry.name);
        return entry.name;
    }

    public Link byDiscord(String discordId) { return links.get(discordId); }

    public int linkCount() { return links.size(); }

    /**
     * Writes every link in the shape that init() reads. Failures are only logged, so the in-memory
     * link lasts until the next successful save.
     */
    private synchronized void save() {
        try {
            JsonObject root = new JsonObject();
            for (var e : links.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("uuid", e.getValue().uuid.toString());
                o.addProperty("mcName", e.getValue().mcName);
                o.addProperty("discordName", e.getValue().discordName);
                o.addProperty("linkedAt", e.getValue().linkedAt);
                root.add(e.getKey(), o);
            }
            Files.createDirectories(file.getParent());
            // Written beside it first and then moved into place, so a failed write leaves the old
            // file whole.
            Path tmp = file.resolveSibling("links.json.tmp");
            Files.writeString(tmp, root.toString(), StandardCharsets.UTF_8);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            LOG.warn("[RealFootball] Could not save links.json: {}", e.toString());
        }
    }

    /**
     * A pending code: the player it was issued to and its absolute expiry time in epoch
     * milliseconds.
     */
    static final class Code {
        final UUID uuid; final String name; final long expires;
        Code(UUID uuid, String name, long expires) { this.uuid = uuid; this.name = name; this.expires = expires; }
    }

    static final class Link {
        UUID uuid; String mcName; String discordName; long linkedAt;
    }
}
