/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item lying in the world. */
public class ItemEntity extends Entity {
    private final ItemStack item; public boolean neverPickUp, unlimitedLifetime;
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) { super(level, UUID.randomUUID()); this.item = item; setPos(x, y, z); }
    public ItemStack getItem() { return item; }
    @Override public Component getName() { return item.getHoverName(); }
    public void setNeverPickUp() { neverPickUp = true; }
    public void setUnlimitedLifetime() { unlimitedLifetime = true; }
    @Override protected double width() { return 0.25; }
    @Override protected double height() { return 0.25; }
}
