/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air");
    public static final Block COBWEB = new Block("cobweb");
    public static final Block GRASS_BLOCK = new Block("grass_block");
    public static final Block GRAY_CONCRETE = new Block("gray_concrete");
    public static final Block GREEN_CONCRETE = new Block("green_concrete");
    public static final Block LIGHT_GRAY_CONCRETE = new Block("light_gray_concrete");
    public static final Block OAK_FENCE = new Block("oak_fence");
    public static final Block QUARTZ_BLOCK = new Block("quartz_block");
    public static final Block WHITE_CONCRETE = new Block("white_concrete");
    public static final Block WHITE_STAINED_GLASS = new Block("white_stained_glass");
    public static final Block YELLOW_WOOL = new Block("yellow_wool");
}
