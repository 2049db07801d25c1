/*
 * Stand-in for the Minecraft Forge dedicated server (the host, which can't be had here). It constructs the @Mod
 * class named on its command line as Forge would, starts a server in a folder, then plays one action a line
 * from standard input, posting the events the game would post. What players would see goes to standard output.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.SimpleChannel;

public final class StandInServer {
    private final MinecraftServer server;
    private boolean stopped;

    private StandInServer(MinecraftServer server) { this.server = server; }

    /** Usage: StandInServer MOD_CLASS [SERVER_FOLDER]; then one action a line on standard input. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) { System.err.println("usage: StandInServer MOD_CLASS [SERVER_FOLDER] < actions"); System.exit(2); }
        StandInServer s = start(args[0], Path.of(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !s.stopped && (line = in.readLine()) != null; ) s.line(line);
        s.stop();
    }

    static StandInServer start(String modClass, Path dir) throws Exception {
        Class<?> mod = Class.forName(modClass);
        if (!mod.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " is not a @Mod class");
        mod.getConstructor().newInstance();
        Files.createDirectories(dir);
        MinecraftServer server = new MinecraftServer(dir);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        // Only RegisterCommandsEvent and ServerStartedEvent are posted here, while Forge also
        // posts ServerAboutToStartEvent and ServerStartingEvent before the server has started.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        server.show("[server] " + mod.getAnnotation(Mod.class).value() + " loaded; server started in " + dir);
        return new StandInServer(server);
    }

    void stop() {
        if (stopped) return;
        stopped = true;
        // Only ServerStoppingEvent is posted, while Forge also posts ServerStoppedEvent once the
        // server has stopped.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.show("[server] stopped");
    }

    void line(String raw) throws InterruptedException {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        try { act(line.split(" +")); }
        catch (InterruptedException e) { throw e; }
        catch (Exception e) { server.show("[server] error in '" + line + "': " + e); e.printStackTrace(); }
        if (!line.equals("stop")) report();
    }

    private void act(String[] w) throws Exception {
        ServerLevel level = server.overworld();
        switch (w[0]) {
            case "stop" -> { stop(); return; }
            case "join" -> {
                if (server.getPlayerList().getPlayerByName(w[1]) != null) { server.show("[server] " + w[1] + " is already online"); return; }
                ServerPlayer p = new ServerPlayer(server, w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                // Every joining player is placed at 0.5 64 0.5 with yaw and pitch 0, not at a
                // saved position or the world spawn as in Minecraft.
                p.snapTo(0.5, 64, 0.5, 0, 0);
                server.getPlayerList().placeNewPlayer(p);
                server.show("[server] " + w[1] + " joined the game");
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
                return;
            }
            case "console" -> { server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), rest(w, 1)); return; }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                // Only the Post tick event is posted, after tickServer, while Forge also posts
                // ServerTickEvent.Pre before each tick.
                for (int i = 0; i < n; i++) { server.tickServer(); MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(server)); }
                return;
            }
            case "sleep" -> { Thread.sleep((long) (Double.parseDouble(w[1]) * 1000)); return; }
            case "drop" -> {
                ItemStack stack = new ItemStack(Items.SNOWBALL);
                stack.set(DataComponents.CUSTOM_NAME, Component.literal(rest(w, 4)));
                level.addFreshEntity(new ItemEntity(level, d(w[1]), d(w[2]), d(w[3]), stack));
                return;
            }
            case "balls" -> {
                for (Entity e : level.getEntities()) if (e instanceof ItemEntity i && i.getName().getString().contains("Football"))
                    server.show(String.format("[ball] %s at %.2f %.2f %.2f velocity %s%s%s", i.getName().getString(), i.getX(), i.getY(), i.getZ(), i.getDeltaMovement(), i.neverPickUp ? " never-picked-up" : "", i.unlimitedLifetime ? " never-despawns" : ""));
                return;
            }
            case "block" -> { server.show("[block] " + w[1] + " " + w[2] + " " + w[3] + ": " + level.getBlockState(new BlockPos(i(w[1]), i(w[2]), i(w[3]))).getBlock().name()); return; }
            default -> { }
        }
        ServerPlayer p = server.getPlayerList().getPlayerByName(w[0]);
        if (p == null || w.length < 2) { server.show("[server] unknown line or player: " + String.join(" ", w)); return; }
        String name = w[0];
        if (w[1].startsWith("/")) { server.getCommands().performPrefixedCommand(new CommandSourceStack(server, p, p.getPermissionLevel()), rest(w, 1)); return; }
        switch (w[1]) {
            case "at" -> { p.snapTo(d(w[2]), d(w[3]), d(w[4]), w.length > 5 ? (float) d(w[5]) : p.getYRot(), w.length > 6 ? (float) d(w[6]) : p.getXRot()); }
            case "sneak" -> p.setShiftKeyDown(w[2].equals("on"));
            case "say" -> { String text = rest(w, 2); if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(p, text))) server.show("<" + name + "> " + text); }
            case "click" -> {
                if (p.containerMenu == null) server.show("[server] " + name + " has no menu open");
                else p.containerMenu.clicked(i(w[2]), 0, ClickType.PICKUP, p);
            }
            case "key" -> {
                FriendlyByteBuf buf = new FriendlyByteBuf().writeUtf(rest(w, 2), 32767);
                try { SimpleChannel.byName("realfootball:keys").receiveFromClient(p, buf); }
                catch (IllegalArgumentException e) { server.show("[server] " + name + "'s packet refused: " + e.getMessage()); }
            }
            case "use" -> {
                ItemEntity target = null;
                // The target is the nearest item entity within 4 blocks (squared distance 16) of
                // the player, not the entity under the crosshair as in Minecraft.
                for (Entity e : level.getEntities()) if (e instanceof ItemEntity it && it.distanceToSqr(p) <= 16 && (target == null || it.distanceToSqr(p) < target.distanceToSqr(p))) target = it;
                if (target == null) server.show("[server] nothing to use near " + name);
                else MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target));
            }
            case "right" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, new BlockPos(i(w[2]), i(w[3]), i(w[4]))));
            case "left" -> MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, new BlockPos(i(w[2]), i(w[3]), i(w[4]))));
            case "info" -> server.show(String.format("[info] %s at %.2f %.2f %.2f facing %.1f %.1f velocity %s effects %s menu %s", name, p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(), p.getDeltaMovement(), p.getActiveEffects(), p.containerMenu == null ? "none" : p.menuTitle));
            default -> server.show("[server] unknown line: " + String.join(" ", w));
        }
    }

    /** After each line: the blocks set and particles sent during it, counted by kind. */
    private void report() {
        for (ServerLevel l : server.getAllLevels()) {
            if (!l.blocksSet.isEmpty()) server.show("[world] blocks set: " + counts(l.blocksSet));
            if (!l.particlesSent.isEmpty()) server.show("[world] particles: " + counts(l.particlesSent));
            l.blocksSet.clear(); l.particlesSent.clear();
        }
    }

    private static String counts(Map<String, Integer> m) { StringBuilder sb = new StringBuilder(); m.forEach((k, v) -> sb.append(sb.length() > 0 ? ", " : "").append(k).append(" x").append(v)); return sb.toString(); }
    private static String rest(String[] w, int from) { return String.join(" ", java.util.Arrays.copyOfRange(w, from, w.length)); }
    private static double d(String s) { return Double.parseDouble(s); }
    private static int i(String s) { return Integer.parseInt(s); }
}
