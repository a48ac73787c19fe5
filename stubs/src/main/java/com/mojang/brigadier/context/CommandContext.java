// Stand-in of Brigadier (not served here): what a running command sees.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) { this.source = source; }

    // getSource: who runs the command
    public S getSource() { return source; }
}
