// Stand-in of Minecraft 1.20.1 (not available here): who runs a command, and where its answers go.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;
    /** The answers sent to this source, for the console to print. */
    public final List<String> messages = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, int permissionLevel) {
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    // hasPermission
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    // getServer
    public MinecraftServer m_81377_() { return server; }

    // sendSuccess: an answer to the source (the flag also tells other operators)
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // The broadcast flag is ignored here; in Minecraft a true flag also sends the answer to
        // other operators.
        messages.add(message.get().getString());
    }
}
