// Stand-in for Minecraft (net.minecraft): the singleplayer server, one level and its task queue.
package net.minecraft.client.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class IntegratedServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ServerLevel overworld = new ServerLevel();
    private final PlayerList playerList = new PlayerList();

    /** Queues a task for the server's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** One server tick: the queued tasks, then the level. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        overworld.tick();
    }
}
