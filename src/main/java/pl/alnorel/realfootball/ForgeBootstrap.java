/*
 * Wires the mod into Forge. The constructor prepares the shared RealFootballMod, opens the network
 * channel and then registers listeners that forward lifecycle, tick, command, login, entity,
 * interaction and chat events to it. Interaction listeners cancel vanilla handling whenever the
 * mod answers anything but PASS. Key data travels as one string in KeysMessage: incoming messages
 * reach MOD.onKeys, and sendKeys pushes one to a chosen player.
 */
package pl.alnorel.realfootball;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/** Forge entry point: events, commands and networking. */
@Mod("realfootball")
public class ForgeBootstrap {

    /**
     * The single instance that all listeners share; it is created when the class loads, before the
     * constructor runs.
     */
    public static final RealFootballMod MOD = new RealFootballMod();
    /**
     * Null until the constructor has run openChannel(), so sendKeys must not be called before
     * that.
     */
    public static SimpleChannel CHANNEL;

    public record KeysMessage(String data) {}

    public ForgeBootstrap() {
        // Core setup comes before any listener, so no handler sees an unprepared MOD.
        MOD.bootstrapCore();
        openChannel();

        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((ServerStartedEvent e) -> MOD.onServerStarted(e.getServer()));
        bus.addListener((ServerStoppingEvent e) -> MOD.onServerStopping(e.getServer()));
        bus.addListener((TickEvent.ServerTickEvent.Post e) -> MOD.onEndTick(e.getServer()));
        bus.addListener((RegisterCommandsEvent e) -> MOD.registerCommands(e.getDispatcher()));
        bus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            // Only server-side players are passed on; the interaction listeners below check the
            // same.
            if (e.getEntity() instanceof ServerPlayer sp) MOD.onPlayerJoin(sp);
        });
        bus.addListener((EntityJoinLevelEvent e) -> {
            if (e.getLevel() instanceof ServerLevel sl) MOD.onEntityLoad(e.getEntity(), sl);
        });
        bus.addListener((PlayerInteractEvent.EntityInteract e) -> {
            if (e.getEntity() instanceof ServerPlayer) {
                InteractionResult r = MOD.onUseEntity(e.getEntity(), e.getHand(), e.getTarget());
                // Anything but PASS means the mod handled the click: the result goes to Forge and
                // vanilla handling is cancelled.
                if (r != InteractionResult.PASS) {
                    e.setCancellationResult(r); e.setCanceled(true);
                }
            }
        });
        bus.addListener((PlayerInteractEvent.RightClickBlock e) -> {
            if (e.getEntity() instanceof ServerPlayer sp) {
                InteractionResult r = MOD.terrains.click(sp, e.getLevel(), e.getPos());
                if (r != InteractionResult.PASS) {
                    e.setCancellationResult(r); e.setCanceled(true);
                }
            }
        });
        // Uses the same terrains.click as right clicks; this event has no result to set, so it is
        // only cancelled.
        bus.addListener((PlayerInteractEvent.LeftClickBlock e) -> {
            if (e.getEntity() instanceof ServerPlayer sp
                    && MOD.terrains.click(sp, e.getLevel(), e.getPos()) != InteractionResult.PASS) {
                e.setCanceled(true);
            }
        });
        bus.addListener((ServerChatEvent e) -> {
            // A false return from onChat suppresses the message.
            if (!MOD.onChat(e.getPlayer(), e.getRawText())) e.setCanceled(true);
        });
    }

    private static void openChannel() {
        CHANNEL = ChannelBuilder.named(RealFootballMod.KEY_PACKET)
                .networkProtocolVersion(1)
                .optional() // a client without the mod may still connect
                .simpleChannel();
        // Both encoder and decoder cap the string at 4096 characters.
        CHANNEL.messageBuilder(KeysMessage.class)
                .encoder((msg, buf) -> buf.writeUtf(msg.data(), 4096))
                .decoder(buf -> new KeysMessage(buf.readUtf(4096)))
                .consumerMainThread((msg, ctx) -> {
                    // getSender() is null when the message arrives on a client; then it is only
                    // marked handled.
                    ServerPlayer player = ctx.getSender();
                    if (player != null) MOD.onKeys(player, msg.data());
                    ctx.setPacketHandled(true);
                })
                .add();
    }

    public static void sendKeys(ServerPlayer player, String encodedKeys) {
        CHANNEL.send(new KeysMessage(encodedKeys), PacketDistributor.PLAYER.with(player));
    }
}
