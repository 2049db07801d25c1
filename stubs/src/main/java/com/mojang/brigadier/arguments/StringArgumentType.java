/* Stand-in for Brigadier (the command library Minecraft ships, not served here): only what Real-Football calls. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** word(): an unquoted string, 0-9 A-Z a-z _ - . + only; greedyString(): the rest of the line. */
public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;
    private StringArgumentType(boolean greedy) { this.greedy = greedy; }
    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
    @Override public boolean greedy() { return greedy; }
    @Override public String parse(String word) throws CommandSyntaxException {
        if (greedy) return word;
        int end = 0;
        while (end < word.length() && allowed(word.charAt(end))) end++;
        if (end < word.length()) throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", end);
        return word;
    }
    private static boolean allowed(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || "_-.+".indexOf(c) >= 0; }
}
