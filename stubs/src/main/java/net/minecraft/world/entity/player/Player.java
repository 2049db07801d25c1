/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name; private final Inventory inventory = new Inventory(this);
    protected Player(Level level, UUID uuid, String name) { super(level, uuid); this.name = name; }
    @Override public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    @Override protected double width() { return 0.6; }
    @Override protected double height() { return 1.8; }
}
