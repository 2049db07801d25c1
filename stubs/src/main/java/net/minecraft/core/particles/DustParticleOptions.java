/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.core.particles;

/** Coloured dust; its kind names the colour as #RRGGBB. */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override public String kind() { return String.format("dust #%06X", color & 0xFFFFFF); }
}
