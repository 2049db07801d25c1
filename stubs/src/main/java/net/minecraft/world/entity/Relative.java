/* Stand-in for Minecraft's class of this name (the host, which can't be had here): only what Real-Football calls and the stand-in server needs. */
package net.minecraft.world.entity;

public enum Relative { X, Y, Z, Y_ROT, X_ROT }
