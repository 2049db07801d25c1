/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the console (no player, permission 4). */
public class CommandSourceStack {
    private final MinecraftServer server; private final ServerPlayer player; private final int permission;
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission) { this.server = server; this.player = player; this.permission = permission; }
    public ServerPlayer getPlayer() { return player; }
    public MinecraftServer getServer() { return server; }
    public boolean hasPermission(int level) { return permission >= level; }
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }
    public void sendFailure(Component message) { send(message); }
    private void send(Component message) { if (player != null) player.sendSystemMessage(message, false); else server.show("[console] " + message.getString()); }
}
