// Stand-in of Brigadier (not served here): a command's action.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    // run: executes the command, returning its result count
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
