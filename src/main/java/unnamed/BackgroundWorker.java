package unnamed;

/**
 * Background thread that loads a level when a task is submitted.
 * It polls for pending work every 500 ms until a stop is requested.
 */
public final class BackgroundWorker extends Thread {

	public volatile boolean stopRequested = false;
	public volatile boolean taskPending = false;
	public String mapPath = null;
	public LoadingScreen gameState = null;
	public LoadState callback = null;
	public Level gw;
	public boolean loadSaved;

	/**
	 * The thread starts here, after gw exists, and polls from then on.
	 */
	public BackgroundWorker() {
		gw = new Level();
		start();
	}

	public final void requestStop() {
		stopRequested = true;
	}

	/**
	 * The fields are written and then taskPending is set. The worker picks the task up within
	 * about 500 ms.
	 */
	public final void submit(String mapPath, LoadingScreen gameState, LoadState callback, boolean loadSaved) {
		this.mapPath = mapPath;
		this.gameState = gameState;
		this.callback = callback;
		this.loadSaved = loadSaved;
		taskPending = true;
	}

	public final void run() {
		// A stop takes effect within 500 ms. A load already running finishes first.
		while (!stopRequested) {
			if (taskPending) {
				// Cleared first, so a task submitted while this one loads runs next.
				taskPending = false;
				gw.loadLevel(mapPath, gameState, loadSaved);
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
