/**
 * Loads a stage on its own thread. The constructor shows scene 9, registers itself as the global
 * loader, stops sounds and starts itself. run loads the stage, sets progress to 100, clears the
 * loader and then runs the task.
 */
public final class LoaderThread extends Thread {
    public GameCanvas host;
    public int stage = -1;
    public int task = -1;
    public int progress = 0;

    public LoaderThread(GameCanvas host, int stage, int task) {
        GameCanvas.setScene(9);
        GameCanvas.loader = this;
        GameMidlet.stopAllSounds();
        this.host = host;
        this.stage = stage;
        this.task = task;
        // Fields are set before start so run sees them.
        this.start();
    }

    public void run() {
        synchronized (this) {
            host.loadStage(stage);
            progress = 100;

            try {
                // Keeps progress at 100 for half a second while the loader is still registered.
                Thread.sleep(500L);
            } catch (Exception ignored) {
            }

            GameCanvas.loader = null;
            // A task of -1 skips the command and resumeGame.
            if (task != -1) {
                GameMidlet.handleAction(task, 0);
                host.resumeGame();
            }

        }
    }
}
