package unnamed;

import java.util.TimerTask;

final class TimerRefreshTask extends TimerTask
{
    private ChartCanvas owner;
    
    TimerRefreshTask(final ChartCanvas owner) {
        this.owner = owner;
    }
    
    /**
     * Runs on the Timer's own background thread and forwards each tick to ChartCanvas.refresh with
     * the stored owner.
     */
    public final void run() {
        ChartCanvas.refresh(this.owner);
    }
}
