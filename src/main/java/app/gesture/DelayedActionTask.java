/*
 * Runnable that, when run, posts a BackgroundTask to PagerTouchHandler's controller, carrying
 * itself and a code picked from mode. Mode 0 gives 26, mode 1 gives 27, and any other mode gives
 * 28. The owner and callback fields are stored here but are not read in run itself.
 */
package app.gesture;

import app.adblock.BackgroundTask;

import app.http.ResultCallback;

public final class DelayedActionTask implements Runnable
{
    public final int mode;
    public final PagerTouchHandler owner;
    public final ResultCallback callback;

    public DelayedActionTask(PagerTouchHandler pagerTouchHandler, ResultCallback resultCallback, int mode)
    {
        this.mode = mode;
        owner = pagerTouchHandler;
        callback = resultCallback;
    }

    @Override
    public final void run()
    {
        switch(mode) {
        case 0:
            PagerTouchHandler.controller.post(new BackgroundTask(26, this));
            return;
        case 1:
            PagerTouchHandler.controller.post(new BackgroundTask(27, this));
            return;
        default:
            PagerTouchHandler.controller.post(new BackgroundTask(28, this));
            return;
        }
    }
}
