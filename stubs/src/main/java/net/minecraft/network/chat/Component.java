// Stand-in of Minecraft 1.20.1 (not available here): a chat text.
package net.minecraft.network.chat;

public interface Component {
    // literal: a plain text
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    String getString();
}
