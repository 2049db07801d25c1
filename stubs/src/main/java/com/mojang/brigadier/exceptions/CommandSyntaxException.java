/* Stand-in for Brigadier (the command library Minecraft ships, not served here): only what Real-Football calls. */
package com.mojang.brigadier.exceptions;

/** A refused command line: the reason, then the line up to where it went wrong, as the game shows them. */
public class CommandSyntaxException extends Exception {
    private final String reason; private final int offset; private String context = "";
    public CommandSyntaxException(String reason) { this(reason, 0); }
    /** offset: where in the word it went wrong. */
    public CommandSyntaxException(String reason, int offset) { super(reason, null, false, false); this.reason = reason; this.offset = offset; }
    public CommandSyntaxException at(String input, int cursor) {
        int end = Math.min(cursor + offset, input.length()); int start = Math.max(0, end - 10);
        context = (start > 0 ? "..." : "") + input.substring(start, end) + "<--[HERE]";
        return this;
    }
    public String getReason() { return reason; }
    public String getContext() { return context; }
    @Override public String getMessage() { return context.isEmpty() ? reason : reason + "\n" + context; }
}
