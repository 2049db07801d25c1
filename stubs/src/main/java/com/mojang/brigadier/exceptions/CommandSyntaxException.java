/* Stand-in for Brigadier (the command library Minecraft ships, not served here): only what Real-Football calls. */
package com.mojang.brigadier.exceptions;

/** A refused command line: the reason, and the line up to where it went wrong (the game shows them as two chat lines). */
public class CommandSyntaxException extends Exception {
    private final String reason; private final int offset; private String context = ""; private int position = -1;
    public CommandSyntaxException(String reason) { this(reason, 0); }
    /** offset: where in the word it went wrong. */
    public CommandSyntaxException(String reason, int offset) { super(reason, null, false, false); this.reason = reason; this.offset = offset; }
    public CommandSyntaxException at(String input, int cursor) {
        int end = position = Math.min(cursor + offset, input.length()); int start = Math.max(0, end - 10);
        context = (start > 0 ? "..." : "") + input.substring(start, end) + "<--[HERE]";
        return this;
    }
    public String getReason() { return reason; }
    public String getContext() { return context; }
    /** Brigadier's own form: "reason at position N: ...context<--[HERE]". */
    @Override public String getMessage() { return context.isEmpty() ? reason : reason + " at position " + position + ": " + context; }
}
