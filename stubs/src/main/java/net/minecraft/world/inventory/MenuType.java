/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.inventory;

public record MenuType<T>(String name) {
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("generic_9x6");
}
