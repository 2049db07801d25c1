/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.entity.decoration;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public boolean noBasePlate;
    public ArmorStand(Level level, double x, double y, double z) { super(level, UUID.randomUUID()); setPos(x, y, z); }
    public void setNoBasePlate(boolean noBasePlate) { this.noBasePlate = noBasePlate; }
    @Override protected double width() { return 0.5; }
    @Override protected double height() { return 1.975; }
}
