/*
 * Reacts to app visibility changes by resuming or pausing the active tab's WebView and the WebView
 * JavaScript timers. Through scripts it pauses playing audio elements and marks them, so a later
 * resume restarts only those. Timers are paused only when the active tab is not loading. Without a
 * view, a temporary WebView is used for the timer calls.
 */
package com.seldetra.sleipnir.tab;

import android.webkit.WebView;

import app.http.FileUtils;
import app.media.SettingListener;

public final class WebViewPauseListener implements SettingListener {

    public final TabManager tabManager;

    public WebViewPauseListener( TabManager tabManager  ) {
        this.tabManager = tabManager;
    }

    @Override
    public final void onStateChanged(boolean visible ) {
        // Requires an active tab; the method works on that tab's model and its view.
        WebTab tab = tabManager.getActiveTab().model;
        if (visible) {
            // Timers are global to all WebViews, so a fresh instance is enough to resume them
            if (tab.view==null) {
                WebView timerView = new WebView( WebTab.app.mainActivity );
                timerView.resumeTimers();
                timerView.destroy();
            }
            else {
                tab.view.webView.resumeTimers();
            }
            if (tab.view!=null) {
                // Resumes the view only when one exists; tabs without a view get only the timer
                // resume.
                tab.view.webView.onResume();

                if ( FileUtils.isAtLeastKitKat() ) {
                    // Restarts only the audio elements that carry the marker attribute, removing
                    // the attribute first. Audio the user had paused stays paused. This runs only
                    // from KitKat, where evaluateJavascript is available.
                    String js = "(function() {\n" +
                                "  try {\n" +
                                "    let a = document.getElementsByTagName(\"audio\");\n" +
                                "    if (a && a.length > 0) {\n" +
                                "      for ( let i in a ) {\n" +
                                "        let audio = a[i];\n" +
                                "        let isPausedBySleipnir =  audio.getAttribute( \"audio-paused-by-sleipnir\");\n" +
                                "        if (isPausedBySleipnir == \"true\") {\n" +
                                "          audio.removeAttribute( \"audio-paused-by-sleipnir\");\n" +
                                "          audio.play();\n" +
                                "        }\n" +
                                "      }\n" +
                                "    }\n" +
                                "  } catch (e) {\n" +
                                "  }\n" +
                                "})();";
                    // A null callback discards the script's result.
                    tab.view.evaluateScript(null, js );
                }
            }
        }
        else {
            if (tab.view!=null) {
                tab.view.webView.onPause();

                if ( FileUtils.isAtLeastKitKat() ) {
                    // Pauses each playing audio element and marks it; elements that were already
                    // paused get no mark. Errors are caught inside the page.
                    String js =
                            "(function() {\n" +
                            "  try {\n" +
                            "    let a = document.getElementsByTagName(\"audio\");\n" +
                            "    if (a && a.length > 0) {\n" +
                            "      for ( let i in a ) {\n" +
                            "        let audio = a[i];\n" +
                            "        if (! audio.paused) {\n" +
                            "          audio.pause();\n" +
                            "          audio.setAttribute( \"audio-paused-by-sleipnir\", \"true\" );\n" +
                            "        }\n" +
                            "      }\n" +
                            "    }\n" +
                            "  } catch (e) {\n" +
                            "  }\n" +
                            "})();";
                    tab.view.evaluateScript(null, js );
                }
            }
            // While the tab is still loading, the timers are left running.
            if ( !tab.isLoading() ) {
                if ( tab.view == null ) {
                    // No view to call through, so a throwaway WebView pauses the global timers,
                    // just as on resume.
                    WebView timerView = new WebView( WebTab.app.mainActivity );
                    timerView.pauseTimers();
                    timerView.destroy();
                }
                else {
                    tab.view.webView.pauseTimers();
                }
            }
        }
    }

}
