/*
 * Holds one player application: the id, submitter, creation time, text and fee never change, while
 * the status, player name and handler fields are updated under the instance's own lock.
 * CommandHandler also locks the same instance while it checks and changes the status, so those
 * calls re-enter one monitor.
 */
package ns.plugins.notetools;

import java.util.UUID;

public class Application {
    /**
     * ONGOING is the only state that done, cancel or reject will act on.
     */
    public enum Status { ONGOING, DONE, REJECT }

    private final String id;
    private final UUID player;
    private String playerName;
    private final long time;
    private final String content;
    private Status status;
    /**
     * The amount charged when the application was filed; it is paid to the handler on done or
     * refunded to the applicant on reject, so later config changes do not affect it.
     */
    private final double fee;
    private UUID handler; // 处理人
    private String handlerName; // 处理人名字

    public Application(String id, UUID player, long time, String content, Status status, double fee) {
        this.id = id;
        this.player = player;
        this.time = time;
        this.content = content;
        this.status = status;
        this.fee = fee;
    }

    public synchronized String getPlayerName() { return playerName; }
    public synchronized void setPlayerName(String playerName) { this.playerName = playerName; }

    public String getId() { return id; }
    public UUID getPlayer() { return player; }
    public long getTime() { return time; }
    public String getContent() { return content; }

    public synchronized Status getStatus() { return status; }
    public synchronized void setStatus(Status s) { this.status = s; }

    public double getFee() { return fee; }

    public synchronized UUID getHandler() { return handler; }
    public synchronized void setHandler(UUID h) { this.handler = h; }

    public synchronized String getHandlerName() { return handlerName; }
    public synchronized void setHandlerName(String n) { this.handlerName = n; }
}
