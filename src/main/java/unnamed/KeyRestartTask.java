/*
 * Runs as a repeating timer task that retries the rate key login and counts its attempts in
 * manager.state. A successful fetch restarts the rate server unless the manager is suspended or
 * the count has reached 6. A failure keeps the task scheduled until the count reaches 5, then
 * posts event 3014. Either outcome resets the count and cancels the task.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Timer task that retries the rate key login, counting attempts in manager.state.
 */
final class KeyRestartTask extends TimerTask {
	private ConnectionManager manager;
           
	private KeyRestartTask(ConnectionManager manager, byte unused) {
		this.manager = manager;
	}

	public final void run() {
		boolean result = false;
		try {
			manager.state++;
			manager.log(new StringBuffer()
			        .append("Restarting Key connection: ")
			        .append(Integer.toString(manager.state + 1)).toString());
			LoginWorker r = new LoginWorker(
			        ConnectionManager.getSharedInstance(),
			        ConnectionManager.getUserIdOf(manager),
			        ConnectionManager.getPasswordOf(manager));
			result = r.fetchRates();
		} catch (Exception e) {
			manager.log(new StringBuffer().append("GetRatesAuthKey error: ").append(e.getMessage()).toString());
		}
		
		if (result) {
			if (!manager.suspended && manager.state < 6) {
				ConnectionManager.getSharedInstance().startRateServer();
			}
		} else {
			// Starting from state 0, the fifth failed run brings state to 5 and falls through to
			// post the event; earlier failures return here and wait for the next timer tick.
			if (manager.state < 5) return;
			manager.postEvent(3014, null);
		}
		manager.state = 0;
		cancel();
	}

	KeyRestartTask(ConnectionManager manager) {
	    this(manager, (byte) 0);
    }
}
