/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.entity.player;

public class Inventory {
    public final Player player;
    public Inventory(Player player) { this.player = player; }
}
