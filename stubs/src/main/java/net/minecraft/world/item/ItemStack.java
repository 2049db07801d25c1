/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

/** An item with its data components (custom name, dyed colour). */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);
    private final Item item; private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    public ItemStack(Item item) { this.item = item; }
    public Item getItem() { return item; }
    @SuppressWarnings("unchecked") public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T set(DataComponentType<? super T> type, T value) { @SuppressWarnings("unchecked") T old = (T) components.put(type, value); return old; }
    public Component getHoverName() { Component name = get(DataComponents.CUSTOM_NAME); return name != null ? name : Component.literal(item == Items.AIR ? "" : item.name()); }
}
