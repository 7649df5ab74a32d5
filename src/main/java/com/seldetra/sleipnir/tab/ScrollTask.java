/*
 * Two scroll jobs for GroupActivity. Kind 0 scrolls the group list to a point in proportion to the
 * active group's index; any other kind takes one auto-scroll step while dragging and reposts
 * pendingScroll so the steps continue.
 */
package com.seldetra.sleipnir.tab;

import app.http.AppUtils;
import app.media.AppController;
import app.media.Constants;

public final class ScrollTask implements Runnable
{
    public final int kind;
    public final GroupActivity activity;

    public ScrollTask(final GroupActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final GroupActivity activity = this.activity;
        switch (this.kind) {
            default: {
                final float scrollFraction = activity.scale;
                final double fraction = scrollFraction;
                float speed;
                // Auto-scroll only while the drag position is in the top or bottom quarter
                if (0.0 <= fraction && fraction < 0.25) {
                    // Scale 0.1 gives speed (0.1-0.25)*4 = -0.6, and -0.6*0.6*50 ms = -18 px, so
                    // the view scrolls up; scale 0.9 gives +18 px down.
                    speed = (scrollFraction - 0.25f) * 4.0f;
                }
                else if (!(1.0 >= fraction) || !(fraction > 0.75)) {
                    speed = 0.0f;
                }
                else {
                    speed = (scrollFraction - 0.75f) * 4.0f;
                }
                final long currentTimeMillis = System.currentTimeMillis();
                // The step scales with the time since the last step, and startDelay is reset only
                // when a step is taken, so the speed holds per millisecond whatever the post
                // interval.
                final long elapsed = currentTimeMillis - activity.startDelay;
                final int i = (int)(Math.abs(speed) * speed * elapsed);
                if (i != 0) {
                    activity.scrollView.scrollBy(0, i);
                    activity.startDelay = currentTimeMillis;
                    activity.scrollView.post(activity.pendingScroll);
                }
                return;
            }
            case 0: {
                final int size = TabManager.instance.groups.size();
                final TabManager instance = TabManager.instance;
                final TabGroup activeGroup = instance.activeGroup;
                final int index = instance.groups.indexOf(activeGroup);
                final int lastIndex = size - 1;
                // Index 0 maps to 1, the far end, and the last index maps to 0; for example, 5
                // groups with index 1 give (4-1)/4 = 0.75.
                final float position = (float)(lastIndex - index) / lastIndex;
                final AppController logger = TabGroup.logger;
                final int dimenPx = AppUtils.getDimenPx(2131165335);
                int itemHeightRes;
                if (Constants.defaultInstance.compactMode.getValue()) {
                    itemHeightRes = 2131165997;
                }
                else {
                    itemHeightRes = 2131165993;
                }
                // Per item, one dimension plus another chosen by compact mode, times the group
                // count, minus the view's height, gives the scroll range that position is applied
                // to.
                final int distance = (AppUtils.getDimenPx(itemHeightRes) + dimenPx) * size - activity.scrollView.getHeight();
                activity.scrollView.smoothScrollTo(0, (int)(distance * position));
                return;
            }
        }
    }
}
