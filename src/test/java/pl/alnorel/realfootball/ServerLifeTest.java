/*
 * Checks server-level wiring across three tests. Forge events write default config files and
 * register commands. State made in one session survives a second session run in the same
 * directory. Every joining player receives the controls config packet.
 */
package pl.alnorel.realfootball;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerLifeTest {
    @TempDir Path dir;

    /**
     * Posting RegisterCommandsEvent and ServerStartedEvent on the event bus writes
     * settings.properties and a disabled discord.json and registers optool. Output is captured
     * only afterwards, so /rf discord test must print the disabled message as its sole line.
     */
    @Test void loadAndStartWritesDefaultsAndRegistersCommands() throws Exception {
        new ForgeBootstrap();
        MinecraftServer server = new MinecraftServer(dir);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        assertTrue(Session.read(dir.resolve("config/realfootball/settings.properties")).contains("shot=20.0"));
        assertTrue(Session.read(dir.resolve("config/realfootball/discord.json")).contains("\"enabled\": false"));
        assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("optool"));
        var shown = new java.io.ByteArrayOutputStream();
        server.out = new java.io.PrintStream(shown, true, "UTF-8");
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/rf discord test");
        assertEquals("[console] [RF] Discord disabled or webhook_url not set.\n", shown.toString("UTF-8"));
    }

    /**
     * The first session sets up Bob's device, club, contract, referee status and budgets. The
     * second session starts a new server in the same directory, so every assertion depends on
     * saved data. That is why Bob can now open the referee panel.
     */
    @Test void clubsRefereesBudgetsStatsAndDevicesSurviveARestart() throws Exception {
        Session.run(dir, """
                join Ref 4
                join Bob
                Bob at 2 64 0
                Bob key DEVICE|Windows|PC
                """ + Session.club("Ref", "Lions") + """
                Ref /optool
                Ref click 10
                Ref click 16
                Ref click 10
                Ref /optool
                Ref click 10
                Ref click 17
                Ref click 15
                Ref click 22
                Ref click 10
                Ref /optool
                Ref click 11
                Ref click 12
                """);
        String out = Session.run(dir, """
                join Ref 4
                join Bob
                """ + Session.stats("Bob") + """
                Bob /optool
                Bob click 13
                Ref /optool
                Ref click 11
                Ref /optool
                Ref click 10
                Ref click 15
                """);
        assertTrue(out.contains("31: Device: Windows / PC"), out);
        assertTrue(out.contains("10: Club: Lions | contract 0 matches | GK"), out);
        assertTrue(out.contains("Points 110"), out);
        assertTrue(out.contains("[Bob menu] Referee Match Panel"), out);
        assertTrue(out.contains("10: Lions | $100000 | approved | players 2"), out);
        assertTrue(out.contains("[Ref] Budgets enabled"), out);
    }

    @Test void aJoiningPlayerGetsTheControlsConfig() throws Exception {
        String out = Session.run(dir, "join Ref 2\njoin Bob\n");
        // Both players, op or not, receive the same CONFIG packet carrying the default key
        // settings.
        assertTrue(out.contains("[Ref packet] CONFIG|70,267,266,268,269,78,77,71,75,69,82,90,88,294,295,100,80"), out);
        assertTrue(out.contains("[Bob packet] CONFIG|70,267,266,268,269,78,77,71,75,69,82,90,88,294,295,100,80"), out);
    }
}
