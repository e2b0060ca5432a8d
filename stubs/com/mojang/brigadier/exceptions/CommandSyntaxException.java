// Stand-in for Mojang's brigadier command library: the error raised when command input cannot be parsed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
