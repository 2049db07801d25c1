/* Stand-in for Brigadier (the command library Minecraft ships, not served here): only what Real-Football calls. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/** Registers literal trees and runs a typed line through them, word by word; a greedy argument takes the rest of the line. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) { CommandNode<S> node = command.build(); root.addChild(node); return node; }

    public CommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root; int cursor = 0;
        while (true) {
            int space = input.indexOf(' ', cursor);
            String word = space < 0 ? input.substring(cursor) : input.substring(cursor, space);
            CommandNode<S> next = null; CommandSyntaxException argError = null;
            // Children are tried in registration order, and the first literal name match or
            // successful argument parse wins. Brigadier instead prefers a matching literal over
            // arguments and otherwise parses every argument child and keeps the best result.
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getType() == null) { if (child.getName().equals(word)) { next = child; break; } continue; }
                if (child.getType().greedy()) word = input.substring(cursor);
                try { args.put(child.getName(), child.getType().parse(word)); next = child; break; }
                catch (CommandSyntaxException e) { argError = e.at(input, cursor); }
            }
            if (next == null) {
                if (argError != null) throw argError;
                throw node == root ? new CommandSyntaxException("Unknown or incomplete command, see below for error").at(input, input.length())
                    : new CommandSyntaxException("Incorrect argument for command").at(input, cursor);
            }
            node = next; cursor += word.length();
            if (cursor >= input.length()) break;
            cursor++;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error").at(input, input.length());
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
