/*
 * Remembers each player's reported OS and device type by UUID, in memory. get falls back to "not
 * selected / unknown". mobile searches the combined text for phone-like words.
 */
package pl.alnorel.realfootball;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Devices {
    Map<UUID, Info> devices = new HashMap<>();
    void init(MinecraftServer s) { }
    void set(ServerPlayer p, String os, String type) { devices.put(p.getUUID(), new Info(os, type)); }
    Info get(ServerPlayer p) { return devices.getOrDefault(p.getUUID(), new Info("not selected", "unknown")); }
    /**
     * The match is case-insensitive, so "iOS / phone" counts as mobile and "Windows / desktop"
     * does not.
     */
    boolean mobile(ServerPlayer p) { String s = get(p).display().toLowerCase(Locale.ROOT); return s.contains("android") || s.contains("ios") || s.contains("phone") || s.contains("tablet"); }
    record Info(String os, String type) { String display() { return os + " / " + type; } }
}
