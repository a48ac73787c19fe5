// Stand-in of Minecraft 1.20.1 (not available here): access to the server level behind a world view.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
    // getLevel
    ServerLevel m_6018_();
}
