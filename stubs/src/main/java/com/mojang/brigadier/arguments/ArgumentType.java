/* Stand-in for Brigadier (the command library Minecraft ships, not served here): only what Real-Football calls. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one word of the command line into a value; a greedy type reads the rest of the line. */
public interface ArgumentType<T> { T parse(String word) throws CommandSyntaxException; default boolean greedy() { return false; } }
