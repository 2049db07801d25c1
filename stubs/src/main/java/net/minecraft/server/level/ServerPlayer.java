/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

/**
 * A connected player: name, offline-mode UUID from the name, permission level, the chat and action-bar lines
 * they are sent, the menu they have open and the packets their client receives, each shown as it comes.
 */
public class ServerPlayer extends Player {
    private final MinecraftServer server; private int permission; private int menuIds;
    public ChestMenu containerMenu; public String menuTitle;
    public final List<String> messages = new ArrayList<>();
    public final List<Object> packets = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, String name, int permission) {
        super(server.overworld(), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server; this.permission = permission;
    }
    public MinecraftServer getServer() { return server; }
    public boolean hasPermissions(int level) { return permission >= level; }
    public int getPermissionLevel() { return permission; }
    public void sendSystemMessage(Component message, boolean overlay) {
        messages.add(message.getString());
        server.show("[" + getName().getString() + (overlay ? " actionbar] " : "] ") + message.getString());
    }
    public OptionalInt openMenu(MenuProvider provider) {
        closeContainer();
        containerMenu = provider.createMenu(++menuIds, getInventory(), this);
        menuTitle = plain(provider.getDisplayName().getString());
        StringBuilder sb = new StringBuilder("[" + getName().getString() + " menu] " + menuTitle);
        Container c = containerMenu.getContainer();
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack st = c.getItem(i); String label = plain(st.getHoverName().getString());
            if (!label.isBlank()) sb.append("\n  ").append(i).append(": ").append(label);
        }
        server.show(sb.toString());
        return OptionalInt.of(menuIds);
    }
    public void closeContainer() { containerMenu = null; menuTitle = null; }
    /** The player's client receives a message on a mod channel. */
    public void receive(Object message) {
        packets.add(message);
        String data = String.valueOf(message);
        if (message instanceof Record r) try { data = String.valueOf(r.getClass().getRecordComponents()[0].getAccessor().invoke(r)); } catch (ReflectiveOperationException ignored) { }
        server.show("[" + getName().getString() + " packet] " + data);
    }
    /** Text as the client shows it: the formatting codes (§ and a character) are not printed. */
    static String plain(String s) { return s.replaceAll("§.", ""); }
}
