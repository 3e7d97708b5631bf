package unnamed;

import java.util.TimerTask;

/**
 * Timer task that retries the rate key login, counting attempts in session.state.
 */
final class KeyRestartTask extends TimerTask {
	private ConnectionManager session;
           
	private KeyRestartTask(ConnectionManager session, byte unused) {
		this.session = session;
	}

	public final void run() {
		boolean result = false;
		try {
			session.state++;
			session.log(new StringBuffer()
			        .append("Restarting Key connection: ")
			        .append(Integer.toString(session.state + 1)).toString());
			LoginWorker r = new LoginWorker(
			        ConnectionManager.getSharedInstance(),
			        ConnectionManager.getUserIdOf(session),
			        ConnectionManager.getPasswordOf(session));
			result = r.fetchRates();
		} catch (Exception e) {
			session.log(new StringBuffer().append("GetRatesAuthKey error: ").append(e.getMessage()).toString());
		}
		
		if (result) {
			// On success the rate server is restarted unless the session is suspended or state has
			// reached 6.
			if (!session.suspended && session.state < 6) {
				ConnectionManager.getSharedInstance().startRateServer();
			}
		} else {
			// On failure the timer keeps running until state reaches 5, then posts event 3014 once
			// and stops.
			if (session.state < 5) return;
			session.postEvent(3014, null);
		}
		session.state = 0;
		cancel();
	}

	KeyRestartTask(ConnectionManager session) {
	    this(session, (byte) 0);
    }
}
