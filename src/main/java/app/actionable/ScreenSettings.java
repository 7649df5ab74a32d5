/*
 * Applies brightness, keep-screen-on and orientation to activity windows, using stored app
 * settings or given values. Each apply method does nothing for a null activity.
 * applyScreenSettings pushes the stored brightness to both the main activity and the current one.
 */
package app.actionable;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;

public abstract class ScreenSettings
{
    public static final AppController DEFAULT_TYPE = AppController.INSTANCE;

    public static int sanitizeOrientation(final int orientation)
    {
        // Only the listed orientation constants pass through; any other value, such as reverse
        // landscape, becomes SCREEN_ORIENTATION_UNSPECIFIED.
        if((ActivityInfo.SCREEN_ORIENTATION_SENSOR == orientation)
            || (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == orientation)
            || (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation)
            || (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == orientation)
            || (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT == orientation)
            || (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == orientation)
        )
        {
            return orientation;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static void applyBrightness(final Activity activity, final boolean manual, final int brightness)
    {
        if(activity == null)
        {
            return;
        }
        final WindowManager.LayoutParams layout = activity.getWindow().getAttributes();

        // Clamps to 1..100 and then scales to the 0..1 window range: 150 becomes 1.0, 0 or -5
        // becomes 0.01, and 50 becomes 0.5.
        int b = brightness;
        if(b <= 0)
        {
            b = 1;
        }
        else if(b >= 100)
        {
            b = 100;
        }
        // When manual is false, -1 hands brightness back to the system.
        layout.screenBrightness = manual ? (b / 100.0f) : -1;
        activity.getWindow().setAttributes(layout);
    }

    public static void applyKeepScreenOn(final Activity activity, final boolean manual)
    {
        if(activity == null)
        {
            return;
        }
        // Either the stored setting or the manual flag keeps the screen on; if both are false, the
        // flag is cleared.
        if(Constants.defaultInstance.keepScreenOn.getValue() || manual)
        {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void applyScreenSettings()
    {
        final AppSettings s = Constants.defaultInstance;
        final boolean manual = s.manualBrightness.getValue();

        final int brightness = s.brightness.getValue();
        applyBrightness(DEFAULT_TYPE.mainActivity, manual, brightness);
        applyBrightness(DEFAULT_TYPE.currentActivity(), manual, brightness);
    }

    public static void applyOrientation(final Activity activity, final int orientation)
    {
        if(activity == null)
        {
            return;
        }

        // -1 means use the stored orientation setting.
        int o = (orientation == -1) ? Constants.defaultInstance.orientation.getValue() : orientation;
        o = sanitizeOrientation(o);
        // The orientation is requested only when it differs, and exceptions from
        // setRequestedOrientation are swallowed.
        if(activity.getRequestedOrientation() != o)
        {
            try
            {
                activity.setRequestedOrientation(o);
            }
            catch(Exception e)
            {
                // ignored
            }
        }
    }

}
