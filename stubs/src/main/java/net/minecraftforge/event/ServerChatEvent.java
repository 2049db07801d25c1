/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/** A chat line from a player; cancelling it keeps it from everyone. */
public class ServerChatEvent extends Event {
    private final ServerPlayer player; private final String rawText;
    public ServerChatEvent(ServerPlayer player, String rawText) { this.player = player; this.rawText = rawText; }
    public ServerPlayer getPlayer() { return player; }
    public String getRawText() { return rawText; }
}
