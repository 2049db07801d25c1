/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Keeps the blocks set in it (counted by kind until read) and its entities. */
public abstract class Level {
    private final ResourceKey<Level> dimension; private final int minY;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    public final Map<String, Integer> blocksSet = new TreeMap<>();

    protected Level(ResourceLocation dimension, int minY) { this.dimension = new ResourceKey<>(dimension); this.minY = minY; }
    public ResourceKey<Level> dimension() { return dimension; }
    public int getMinY() { return minY; }
    /**
     * Always returns true and updates no neighbours here, unlike Minecraft, whose setBlock returns
     * false when the position is outside the build height or the state is unchanged.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { blocks.put(pos, state); blocksSet.merge(state.getBlock().name(), 1, Integer::sum); return true; }
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public boolean addFreshEntity(Entity entity) { if (entities.contains(entity)) return false; entities.add(entity); return true; }
    public void removeEntity(Entity entity) { entities.remove(entity); }
    public List<Entity> getEntities() { return entities; }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }
}
