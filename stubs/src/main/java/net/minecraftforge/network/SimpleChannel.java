/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * A mod channel with one registered message kind. Every message crosses as bytes through the mod's own encoder
 * and decoder: server-to-player messages reach that player's client, and a client's bytes reach the mod's
 * consumer with that player as sender.
 */
public class SimpleChannel {
    static final Map<String, SimpleChannel> CHANNELS = new HashMap<>();
    private final ResourceLocation name;
    private BiConsumer<Object, FriendlyByteBuf> encoder;
    private Function<FriendlyByteBuf, Object> decoder;
    private BiConsumer<Object, CustomPayloadEvent.Context> consumer;

    SimpleChannel(ResourceLocation name) { this.name = name; }
    public static SimpleChannel byName(String name) { return CHANNELS.get(name); }
    public ResourceLocation getName() { return name; }
    public <M> MessageBuilder<M> messageBuilder(Class<M> type) { return new MessageBuilder<>(); }

    public void send(Object message, PacketDistributor.PacketTarget target) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        encoder.accept(message, buf);
        target.player().receive(decoder.apply(buf));
    }

    /** Bytes sent on this channel by a player's client. */
    public void receiveFromClient(ServerPlayer sender, FriendlyByteBuf buf) {
        CustomPayloadEvent.Context ctx = new CustomPayloadEvent.Context(sender);
        consumer.accept(decoder.apply(buf), ctx);
    }

    public class MessageBuilder<M> {
        private BiConsumer<M, FriendlyByteBuf> enc; private Function<FriendlyByteBuf, M> dec; private BiConsumer<M, CustomPayloadEvent.Context> use;
        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> e) { enc = e; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> d) { dec = d; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> c) { use = c; return this; }
        @SuppressWarnings("unchecked")
        public void add() {
            encoder = (m, b) -> enc.accept((M) m, b); decoder = b -> dec.apply(b); consumer = (m, c) -> use.accept((M) m, c);
        }
    }
}
