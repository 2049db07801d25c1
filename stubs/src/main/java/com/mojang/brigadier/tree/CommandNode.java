/* Stand-in for Brigadier (the command library Minecraft ships, not served here): only what Real-Football calls. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** A literal (no type) or a typed argument, with its children and the command run when the line ends here. */
public class CommandNode<S> {
    private final String name; private final ArgumentType<?> type; private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Predicate<S> requirement = s -> true;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) { this.name = name; this.type = type; this.command = command; }
    public CommandNode<S> requires(Predicate<S> requirement) { this.requirement = requirement; return this; }
    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children; }
    public CommandNode<S> getChild(String name) { for (CommandNode<S> c : children) if (c.name.equals(name)) return c; return null; }
    public void addChild(CommandNode<S> node) { CommandNode<S> old = getChild(node.name); if (old != null) children.remove(old); children.add(node); }
}
