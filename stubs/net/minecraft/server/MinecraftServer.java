// Stand-in for Minecraft: the integrated server of the one game.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Level level;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Level level) {
        this.level = level;
    }

    /**
     * Single level; Minecraft's getLevel takes a dimension key.
     */
    public Level getLevel() {
        return level;
    }

    public PlayerList m_6846_() {
        return playerList;
    }
}
