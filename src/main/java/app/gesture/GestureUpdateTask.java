package app.gesture;

import app.media.Constants;

import java.util.Iterator;

/**
 * Mode 0 only queues a mode-1 task on the dispatcher, so the refresh of each gesture's enabled flag
 * runs on the thread that matches the strokes.
 */
public final class GestureUpdateTask implements Runnable
{
    public final int mode;
    public final PagerTouchHandler owner;

    public GestureUpdateTask(PagerTouchHandler pagerTouchHandler, int mode)
    {
        this.mode = mode;
        this.owner = pagerTouchHandler;
    }

    @Override
    public final void run()
    {
        switch(mode)
        {
        case 0:
            PagerTouchHandler handler = owner;
            handler.dispatcher.execute(new GestureUpdateTask(handler, 1));
            return;

        default:
            // The global switch is read once, and each gesture combines it with its own setting.
            boolean flag = Constants.defaultInstance.gesturesEnabled.getValue();
            Iterator iterator = owner.pages.iterator();
            while(iterator.hasNext()) {
                PagingGesture pagingGesture = (PagingGesture)iterator.next();
                pagingGesture.enabled = pagingGesture.isEnabled(flag);
            }
            return;
        }
    }
}
