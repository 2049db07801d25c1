/* Stand-in for Forge's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean cancel) { canceled = cancel; }
}
