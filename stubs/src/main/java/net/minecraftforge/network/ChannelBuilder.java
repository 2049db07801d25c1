/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.network;

import net.minecraft.resources.ResourceLocation;

public class ChannelBuilder {
    private final ResourceLocation name;
    private ChannelBuilder(ResourceLocation name) { this.name = name; }
    public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }
    public ChannelBuilder networkProtocolVersion(int version) { return this; }
    /** Clients without the channel may still connect. */
    public ChannelBuilder optional() { return this; }
    public SimpleChannel simpleChannel() { SimpleChannel c = new SimpleChannel(name); SimpleChannel.CHANNELS.put(name.toString(), c); return c; }
}
