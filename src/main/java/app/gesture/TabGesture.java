/*
 * Base for gestures that navigate the active tab or switch to a neighbouring tab in the active
 * group. BackForwardGesture passes kind 0 and ForwardBackGesture passes kind 1. The timeout is
 * fixed at 1000, and the dead zone comes from the subclass. onStart and onEnd are final and switch
 * only on kind: subclasses decide where and when the gesture fires, while this class decides what
 * it does and which image ends up on host.
 */
package app.gesture;

import app.browser.overlay.OverlayLayer;

import com.seldetra.sleipnir.tab.Tab;
import com.seldetra.sleipnir.tab.TabGroup;
import com.seldetra.sleipnir.tab.TabManager;

public abstract class TabGesture extends PagingGesture
{
    // 0 = go back, 1 = go forward, 2 = tab after the active one, other = tab before it
    public final int kind;

    public TabGesture(OverlayLayer overlayLayer, float f, int kind2)
    {
        // f becomes the dead zone passed to PagingGesture; the timeout is always 1000.
        super(overlayLayer, f, 1000L);
        kind = kind2;
    }

    @Override
    public final void onStart()
    {
        Object object;
        Object object2;
        switch (this.kind)
        {
            case 0:
                object = TabManager.instance.getActiveTab();
                ((Tab) object).goBack();
                break;
            case 1:
                object = TabManager.instance.getActiveTab();
                ((Tab) object).goForward();
                break;
            case 2:
                object2 = TabManager.instance;
                object = ((TabManager) object2).activeGroup;
                object2 = ((TabManager) object2).getActiveTab();
                
                // When the active tab is not in the active group, nothing is selected.
                if (((TabGroup) object).tabs.indexOf(object2) < 0)
                    object2 = null;
                else
                {
                    // Looks up the neighbour at index + 1. Nothing is selected when getTab returns
                    // null.
                    object2 = ((TabGroup) object).getTab(((TabGroup) object).tabs.indexOf(object2) + 1);
                }
                if (object2 != null)
                {
                    ((Tab) object2).select();
                    break;
                }
                break;
            // Mirrors case 2 with index − 1; when the active tab is first in the group, this asks
            // getTab for index -1.
            default:
                object2 = TabManager.instance;
                object = ((TabManager) object2).activeGroup;
                object2 = ((TabManager) object2).getActiveTab();
                
                if (((TabGroup) object).tabs.indexOf(object2) < 0)
                    object2 = null;
                else
                    object2 = ((TabGroup) object).getTab(((TabGroup) object).tabs.indexOf(object2) - 1);
                if (object2 != null)
                {
                    ((Tab) object2).select();
                    break;
                }
                break;
        }
    }

    @Override
    public final void onEnd()
    {
        switch (this.kind)
        {
            case 0:
                // Each kind sets a distinct image resource id on host, and kind 3 and above share
                // one.
                host.setImage(2131231006);
                break;
            case 1:
                host.setImage(2131231007);
                break;
            case 2:
                host.setImage(2131231011);
                break;
            default:
                host.setImage(2131231013);
                break;
        }
    }
}
