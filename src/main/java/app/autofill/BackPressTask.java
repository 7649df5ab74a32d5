/*
 * Closes UrlEntryFragment through the activity's back handling, then posts the fragment's
 * resultCallback, if one was set, as BackgroundTask kind 1 on the UI thread. Kind 0 is used after
 * saving and kind 1 after deleting; both branches run the same steps.
 */
package app.autofill;

import app.adblock.BackgroundTask;
import app.adblock.ScrollWebView;
import app.http.ViewUtils2;

public final class BackPressTask implements Runnable
{
    public final int kind;
    public final
    UrlEntryFragment fragment;


    public BackPressTask(UrlEntryFragment fragment, int kind)
    {
        this.kind=kind;
        this.fragment=fragment;
    }


    @Override
    public final void run()
    {
        switch(kind)
        {
            case 0:{
                final
                UrlEntryFragment fragment=this.fragment;
                fragment.getActivity().onBackPressed();
                ScrollWebView callback=fragment.resultCallback;
                // A fragment opened without a resultCallback skips the post.
                if(null!=callback)
                    ViewUtils2.runOnUiThread(new BackgroundTask(1, callback));
                break;
            }
            default:{
                final
                UrlEntryFragment fragment=this.fragment;
                fragment.getActivity().onBackPressed();
                ScrollWebView callback2=fragment.resultCallback;
                if(null!=callback2)
                    ViewUtils2.runOnUiThread(new BackgroundTask(1, callback2));
            }
        }
    }
}
