/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A player's click on an entity or a block; a cancelled one reports its cancellation result instead. */
public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand; private final BlockPos pos; private InteractionResult cancellationResult = InteractionResult.PASS;
    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) { super(player); this.hand = hand; this.pos = pos; }
    public InteractionHand getHand() { return hand; }
    public BlockPos getPos() { return pos; }
    public Level getLevel() { return getEntity().level(); }
    public InteractionResult getCancellationResult() { return cancellationResult; }
    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;
        public EntityInteract(Player player, InteractionHand hand, Entity target) { super(player, hand, target.blockPosition()); this.target = target; }
        public Entity getTarget() { return target; }
    }
    public static class RightClickBlock extends PlayerInteractEvent { public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) { super(player, hand, pos); } }
    public static class LeftClickBlock extends PlayerInteractEvent { public LeftClickBlock(Player player, BlockPos pos) { super(player, InteractionHand.MAIN_HAND, pos); } }
}
