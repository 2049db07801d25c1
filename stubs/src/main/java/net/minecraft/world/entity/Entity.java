/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Position, facing and velocity of a thing in a level; nothing moves it but the code that sets them (no physics). */
public abstract class Entity {
    private final UUID uuid; private Level level;
    private double x, y, z; private float yRot, xRot; private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed, shiftKeyDown, noGravity, invisible;
    public boolean hurtMarked;

    protected Entity(Level level, UUID uuid) { this.level = level; this.uuid = uuid; }
    protected abstract double width();
    protected abstract double height();

    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    /**
     * Minecraft gives the custom name or the entity type's name here; this stub gives the Java
     * class name.
     */
    public Component getName() { return Component.literal(getClass().getSimpleName()); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    /**
     * In Minecraft the axes named in the relative set are offsets from the current position or
     * rotation; this stub ignores that set, always moves to the absolute values and returns true.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yRot, float xRot, boolean setCamera) {
        this.level = level; snapTo(x, y, z, yRot, xRot); return true;
    }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /** The unit vector the entity faces: yaw 0 is +Z, yaw 90 is -X, pitch 90 is straight down. */
    public Vec3 getViewVector(float partialTicks) {
        double p = Math.toRadians(xRot), yw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yw) * Math.cos(p), -Math.sin(p), Math.cos(yw) * Math.cos(p));
    }
    public double distanceToSqr(Entity other) { double dx = x - other.x, dy = y - other.y, dz = z - other.z; return dx * dx + dy * dy + dz * dz; }
    public AABB getBoundingBox() { double w = width() / 2; return new AABB(x - w, y, z - w, x + w, y + height(), z + w); }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; level.removeEntity(this); }
}
