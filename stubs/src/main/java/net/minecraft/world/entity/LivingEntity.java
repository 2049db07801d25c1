/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float yBodyRot, yHeadRot; public int swings;
    protected LivingEntity(Level level, UUID uuid) { super(level, uuid); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    /**
     * Minecraft keeps one instance per effect and merges a repeat into it; this stub appends on
     * every call, so the same effect can be listed twice.
     */
    public boolean addEffect(MobEffectInstance effect) { effects.add(effect); return true; }
    public List<MobEffectInstance> getActiveEffects() { return effects; }
    public void swing(InteractionHand hand, boolean updateSelf) { swings++; }
    public void setYBodyRot(float rot) { yBodyRot = rot; }
    public void setYHeadRot(float rot) { yHeadRot = rot; }
}
