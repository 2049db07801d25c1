/*
 * Spawns armor-stand fans in rows in front of a player and remembers their UUIDs so that recolor()
 * and clear() can find them later. Each fan wears a player head and a chestplate dyed by jersey().
 * color() turns a name from COLORS or a #RRGGBB string into the int those methods take.
 */
package pl.alnorel.realfootball;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fan NPCs: armor stands wearing a player head and a dyed leather jersey.
 */
public final class FanManager {
    private static final Logger LOG = LoggerFactory.getLogger("RealFootball");
    /**
     * UUIDs of the stands that were actually added to a level; entries stay here until clear(),
     * even when the stand is gone.
     */
    private final List<UUID> fans = new ArrayList<>();

    public int count() { return fans.size(); }

    /**
     * Returns how many stands were added, which can be below amount when addFreshEntity refuses
     * one. Fan 9 lands in row 1, column 1: sx = 1 - 4 + 0.5 = -2.5 and sz = 1.5 + 1.1 = 2.6, so at
     * yaw 0 it stands at (x - 2.5, z + 2.6).
     */
    public int spawn(ServerPlayer player, int amount, int color) {
        ServerLevel level = (ServerLevel) player.level();
        double x = player.getX();
        double z = player.getZ();
        float yaw = player.getYRot();
        int ok = 0;
        int perRow = 8;
        // Rows of perRow stands in front of the player, rotated by the player's yaw
        for (int i = 0; i < amount; i++) {
            int row = i / perRow;
            int col = i % perRow;
            double sx = col - perRow / 2.0 + 0.5;
            double sz = 1.5 + row * 1.1;
            double rad = Math.toRadians(yaw);
            double wx = x + sx * Math.cos(rad) - sz * Math.sin(rad);
            double wz = z + sx * Math.sin(rad) + sz * Math.cos(rad);
            // Snaps height down to a whole block above the level bottom: minY -64 and y 70.7 give
            // -64 + 134 = 70.
            double wy = level.getMinY() + Math.floor(player.getY() - level.getMinY());

            ArmorStand stand = new ArmorStand(level, wx, wy, wz);
            stand.setNoBasePlate(true);
            stand.setInvisible(false);
            // Half a turn from the player's yaw, so the stands face back toward the player.
            stand.setYRot(yaw + 180.0F);
            stand.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PLAYER_HEAD));
            stand.setItemSlot(EquipmentSlot.CHEST, jersey(color));
            if (level.addFreshEntity(stand)) {
                fans.add(stand.getUUID());
                ok++;
            }
        }
        LOG.info("[RealFootball] Spawned {} fan NPCs.", ok);
        return ok;
    }

    /**
     * Only stands found in the given level are recoloured and counted; other UUIDs are skipped but
     * kept.
     */
    public int recolor(ServerLevel level, int color) {
        int ok = 0;
        for (UUID id : new ArrayList<>(fans)) {
            Entity e = level.getEntity(id);
            if (e instanceof ArmorStand stand) {
                stand.setItemSlot(EquipmentSlot.CHEST, jersey(color));
                ok++;
            }
        }
        return ok;
    }

    /**
     * Each UUID is searched in every level; the list is emptied either way, so the result counts
     * only discarded stands.
     */
    public int clear(MinecraftServer server) {
        int count = 0;
        for (UUID id : new ArrayList<>(fans)) {
            for (ServerLevel level : server.getAllLevels()) {
                Entity e = level.getEntity(id);
                if (e != null) { e.discard(); count++; }
            }
        }
        fans.clear();
        return count;
    }

    private static ItemStack jersey(int color) {
        ItemStack stack = new ItemStack(Items.LEATHER_CHESTPLATE);
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(color));
        return stack;
    }

    static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("red", 12597547), Map.entry("blue", 3039208),
            Map.entry("white", 15921906), Map.entry("green", 2600544),
            Map.entry("yellow", 15844367), Map.entry("black", 1776411),
            Map.entry("orange", 15105570), Map.entry("purple", 9323693),
            Map.entry("pink", 15277723), Map.entry("cyan", 1484984),
            Map.entry("gray", 9807270), Map.entry("lime", 8311585));

    /**
     * Returns null for null, an unknown name or bad hex. Input is trimmed and lower-cased, so "
     * Red " matches; the mask keeps the low 24 bits, so "#1ff0000" and "#ff0000" both give
     * 16711680.
     */
    static Integer color(String value) {
        if (value == null) return null;
        String v = value.toLowerCase(Locale.ROOT).trim();
        if (v.startsWith("#")) {
            try { return Integer.parseInt(v.substring(1), 16) & 0x00FFFFFF; }
            catch (NumberFormatException e) { return null; }
        }
        return COLORS.get(v);
    }

    /**
     * Map.ofEntries has no fixed order, so the names are sorted to give stable help text.
     */
    static String colorNames() {
        ArrayList<String> names = new ArrayList<>(COLORS.keySet());
        Collections.sort(names);
        return String.join(", ", names) + " or #RRGGBB";
    }
}
