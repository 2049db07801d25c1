/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.network.chat;

public final class Component {
    private final String text;
    private Component(String text) { this.text = text; }
    public static Component literal(String text) { return new Component(text); }
    public String getString() { return text; }
    @Override public String toString() { return text; }
}
