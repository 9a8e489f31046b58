// Stand-in for Brigadier (Mojang command library): a command that cannot be parsed or run. See README "Stand-ins".
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final int CONTEXT = 10;

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /**
     * Gives the String passed in, while Brigadier's returns a Message and its constructors take an
     * exception type.
     */
    public String getRawMessage() {
        return super.getMessage();
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return super.getMessage();
        }
        int end = Math.min(input.length(), cursor);
        int start = Math.max(0, end - CONTEXT);
        return super.getMessage() + " at position " + cursor + ": "
                + (start > 0 ? "..." : "") + input.substring(start, end) + "<--[HERE]";
    }
}
