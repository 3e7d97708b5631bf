package unnamed;

import java.util.TimerTask;

final class TimerRefreshTask extends TimerTask
{
    private TimerHost owner;
    
    TimerRefreshTask(final TimerHost owner) {
        this.owner = owner;
    }
    
    /**
     * Runs on the Timer's own background thread and forwards each tick to TimerHost.onTimer with
     * the stored owner.
     */
    public final void run() {
        TimerHost.onTimer(this.owner);
    }
}
