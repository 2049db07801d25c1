/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** A level on the server; it counts the particles sent, by kind, until the stand-in server reads them. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    public final Map<String, Integer> particlesSent = new TreeMap<>();
    public ServerLevel(MinecraftServer server, ResourceLocation dimension, int minY) { super(dimension, minY); this.server = server; }
    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> players() { List<ServerPlayer> out = new ArrayList<>(); for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p); return out; }
    public Entity getEntity(UUID id) { for (Entity e : entities) if (e.getUUID().equals(id)) return e; return null; }
    /** The entity joins unless a listener cancels its join event, as the game does. */
    @Override public boolean addFreshEntity(Entity entity) { return !MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)) && super.addFreshEntity(entity); }
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { particlesSent.merge(particle.kind(), count, Integer::sum); return count; }
}
