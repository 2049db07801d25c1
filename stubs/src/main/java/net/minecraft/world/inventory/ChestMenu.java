/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** A chest menu over a container; the host's own item moving on a click is not played here. */
public class ChestMenu {
    public final int containerId; private final MenuType<?> type; private final Container container; private final int rows;
    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) { this.type = type; this.containerId = containerId; this.container = container; this.rows = rows; }
    public Container getContainer() { return container; }
    public int getRowCount() { return rows; }
    public void clicked(int slot, int button, ClickType clickType, Player player) { }
}
