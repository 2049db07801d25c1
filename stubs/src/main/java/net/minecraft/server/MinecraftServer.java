/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

/** A server with a folder, a tick count, a player list and one overworld; what a person would see goes to {@link #out}. */
public class MinecraftServer {
    private final Path directory;
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"), -64);
    private final Commands commands = new Commands();
    private int tickCount;
    public PrintStream out = System.out;

    public MinecraftServer(Path directory) { this.directory = directory; }
    public Path getServerDirectory() { return directory; }
    public int getTickCount() { return tickCount; }
    public void tickServer() { tickCount++; }
    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld); }
    public Commands getCommands() { return commands; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }
    public void show(String line) { out.println(line); out.flush(); }
}
