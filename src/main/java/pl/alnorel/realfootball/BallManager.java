/*
 * Keeps footballs as snowball item entities named with "Football", set never to be picked up and
 * never to despawn. It holds two maps keyed by entity UUID: one for live entities and one for ball
 * types. Balls come in through spawn, track or handleLoad. kick scales a velocity by the ball's
 * type, and tick drops dead balls and adds the type's vertical change every tick.
 */
package pl.alnorel.realfootball;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks RealFootball balls: renamed snowball item entities that are never picked up and never despawn.
 */
public final class BallManager {
    private static final Logger LOG = LoggerFactory.getLogger("RealFootball");
    /**
     * Only these names pass valid; power, gravity and describe give any other name the classic
     * values.
     */
    public static final String[] BALL_TYPES = {"classic", "futsal", "light", "beach"};

    /** uuid -> ball type. */
    private final Map<UUID, String> types = new HashMap<>();
    /**
     * Live entity references, iterated by tick; forget removes entries here but leaves the type in
     * types.
     */
    private final Map<UUID, ItemEntity> balls = new HashMap<>();
    private String defaultType = "classic";

    public String defaultType(){return defaultType;}
    public void setDefaultType(String t){defaultType = t;}
    /**
     * An unknown UUID reads as "classic".
     */
    public String typeOf(UUID id){String t = types.get(id); return t == null ? "classic" : t;}
    /**
     * Multiplier applied by kick, matched case-insensitively; a light kick of (1, 0.5, 0) becomes
     * (1.25, 0.625, 0).
     */
    static double power(String t){return switch(t == null ? "classic" : t.toLowerCase(Locale.ROOT)){case "futsal" -> 0.80; case "light" -> 1.25; case "beach" -> 1.10; default -> 1.0;};}
    /**
     * Added to the y velocity each tick by tick; futsal loses 0.010 per tick on top of normal
     * gravity, while light and beach partly offset it.
     */
    static double gravity(String t){return switch(t == null ? "classic" : t.toLowerCase(Locale.ROOT)){case "futsal" -> -0.010; case "light" -> 0.008; case "beach" -> 0.004; default -> 0.0;};}
    public static String describe(String t){return switch(t == null ? "classic" : t.toLowerCase(Locale.ROOT)){case "futsal" -> "heavy, weaker kicks, drops faster"; case "light" -> "light, strong kicks, floats a bit"; case "beach" -> "beach ball, strong kicks, slow fall"; default -> "classic ball";};}
    /**
     * Exact, case-sensitive match, so "Light" is invalid here even though power("Light") gives
     * 1.25.
     */
    public static boolean valid(String t){for(String b:BALL_TYPES) if(b.equals(t)) return true; return false;}

    public ItemEntity spawn(Level world, Vec3 at){
        ItemStack stack = new ItemStack(Items.SNOWBALL);
        // matches looks for "Football" in this name, which is how the ball is recognised again
        // after loading.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("⚽ Football"));
        ItemEntity ball = new ItemEntity(world, at.x, at.y, at.z, stack);
        ball.setNeverPickUp();
        ball.setUnlimitedLifetime();
        ball.setNoGravity(false);
        world.addFreshEntity(ball);
        balls.put(ball.getUUID(), ball);
        // The type is fixed at spawn; a later setDefaultType leaves existing balls alone, and only
        // applyType changes them.
        types.put(ball.getUUID(), defaultType);
        LOG.info("[RealFootball] Football spawned at {}, {}, {} ({}).", at.x, at.y, at.z, defaultType);
        return ball;
    }

    /**
     * putIfAbsent keeps a type already recorded for this UUID; a new one gets "classic", not
     * defaultType.
     */
    public void track(ItemEntity e){if(e != null){balls.put(e.getUUID(), e); types.putIfAbsent(e.getUUID(), "classic");}}
    public boolean isBall(Entity e){return matches(e);}

    public static boolean matches(Entity e){
        if(!(e instanceof ItemEntity item)) return false;
        ItemStack s = item.getItem();
        if(s.getItem() != Items.SNOWBALL) return false;
        Component n = s.get(DataComponents.CUSTOM_NAME);
        return n != null && n.getString().contains("Football");
    }

    public void handleLoad(Entity e, ServerLevel w){if(matches(e)){ItemEntity i=(ItemEntity)e;i.setNeverPickUp();i.setUnlimitedLifetime();track(i);}}
    public Collection<ItemEntity> all(){return balls.values();}
    public void forget(UUID id){balls.remove(id);}
    /**
     * Setting hurtMarked flags the new motion to be sent to clients.
     */
    public void kick(Entity ball, Vec3 velocity){if(ball != null){ball.setDeltaMovement(velocity.scale(power(typeOf(ball.getUUID()))));ball.hurtMarked = true;}}

    public void tick(MinecraftServer server){
        // Iterates over a copy so forget can remove from the map inside the loop.
        for(ItemEntity b : all().toArray(new ItemEntity[0])){
            if(b.isRemoved() || !b.isAlive()){ forget(b.getUUID()); continue; }
            double g = gravity(typeOf(b.getUUID()));
            // Classic balls have 0 and are skipped.
            if(g != 0) b.setDeltaMovement(b.getDeltaMovement().x, b.getDeltaMovement().y + g, b.getDeltaMovement().z);
        }
    }

    /**
     * Writes t as given over every recorded type, including UUIDs that forget already removed from
     * balls; the count returned is the size of types.
     */
    public int applyType(String t){for(UUID id:types.keySet().toArray(new UUID[0])) types.put(id,t); return types.size();}
}
