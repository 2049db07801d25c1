/* Stand-in for Brigadier (the command library Minecraft ships, not served here): only what Real-Football calls. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    public static DoubleArgumentType doubleArg() { return new DoubleArgumentType(); }
    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }
    @Override public Double parse(String word) throws CommandSyntaxException {
        if (word.isEmpty()) throw new CommandSyntaxException("Expected double");
        // Double.parseDouble here also accepts forms like 1e5 or NaN, which Brigadier's number
        // reader rejects.
        try { return Double.parseDouble(word); } catch (NumberFormatException e) { throw new CommandSyntaxException("Invalid double '" + word + "'"); }
    }
}
