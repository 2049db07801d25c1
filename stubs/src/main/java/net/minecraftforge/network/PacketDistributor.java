/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor {
    public static final PacketDistributor PLAYER = new PacketDistributor();
    public PacketTarget with(ServerPlayer player) { return new PacketTarget(player); }
    public record PacketTarget(ServerPlayer player) {}
}
