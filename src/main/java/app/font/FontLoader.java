/*
 * Looks up a Typeface by identifier in typefaceCache, and otherwise gets a holder from K.c.a,
 * turns its index and font array into an integer status, and only on status 0 builds the typeface
 * with F.g.a.m and caches it. Every outcome is a K.g around either the Typeface or the status.
 */
package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import app.gesture.MultiStore;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class FontLoader {

    public static final r.f_2
            typefaceCache = new r.f_2(16);

    public static final Object loadLock;

    public static final r.k_2
            requestLock;

    public static final ThreadPoolExecutor
            loaderExecutor;

    static {
        final K.k_2 ltf = new K.k_2();

        // With core size 0, at most one thread and an unbounded queue, tasks run one at a time,
        // and the idle thread ends after 10 s.
        loaderExecutor = new ThreadPoolExecutor(0, 1, 10000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), ltf);

        loaderExecutor.allowCoreThreadTimeOut(true);

        loadLock = new Object();

        requestLock = new r.k_2();

    }

    public static K.g loadFont(final String identifier, final Context context, final K.d_2 requestHolder, final int weight) {

        Typeface typeface = (Typeface) typefaceCache.a(identifier);

        if (typeface != null) return new K.g(typeface);

        final MultiStore prov;

        try {

            prov = K.c.a(context, requestHolder);

        } catch (PackageManager.NameNotFoundException ex) {

            return new K.g(-1);

        }

        int resultCode;

        final K.i_2[] fonts = (K.i_2[]) prov.target;

        // For index 0, the first font with a nonzero e decides: a negative e becomes -3 and a
        // positive one is kept. So e values [0, 2, -1] give 2, [0, -5] give -3, all zeros give 0,
        // and a null or empty array gives 1. Index 1 gives -2, and any other index gives -3.
        switch (prov.index) {
            case 0:
                if (fonts != null && fonts.length != 0) {
                    resultCode = 0;
                    for (K.i_2 font : fonts) {
                        final int code = font.e;
                        if (code != 0) {
                            if (code < 0) {
                                resultCode = -3;
                            } else {
                                resultCode = code;
                            }
                            break;
                        }
                    }
                } else {
                    resultCode = 1;
                }
                break;
            case 1:
                resultCode = -2;
                break;
            default:
                resultCode = -3;
                break;
        }

        if (resultCode != 0) return new K.g(resultCode);

        typeface = F.g.a.m(context, fonts, weight);

        if (typeface != null) {

            typefaceCache.b(identifier, typeface);

            return new K.g(typeface);

        }

        // Nothing is cached when F.g.a.m returns null, so a later call for the same identifier
        // tries again.
        return new K.g(-3);

    }

}
