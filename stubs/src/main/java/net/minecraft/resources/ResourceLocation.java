/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }
    @Override public String toString() { return namespace + ":" + path; }
}
