/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect effect, int duration, int amplifier) {
    @Override public String toString() { return effect.name() + " " + (amplifier + 1) + " for " + duration + " ticks"; }
}
