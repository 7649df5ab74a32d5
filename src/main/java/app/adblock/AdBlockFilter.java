/*
 * Keeps the ad-blocking state: a fixed list of host names, many of them ad servers, and a counter,
 * blockCount, kept in a preference so it outlives the process. The constructor reads the saved
 * count. It then registers a task with taskId 0 in the main activity's onPauseTasks, and that task
 * writes blockCount back to the same preference. FilterHolder creates the single instance, and the
 * ad-block settings screen reads its count.
 */
package app.adblock;

import android.content.SharedPreferences;

import app.http.StringPref;
import app.media.AppController;
import app.media.Constants;

public final class AdBlockFilter {
    /**
     * Shared app controller. The constructor reaches mainActivity through it, so mainActivity must
     * already be set when FilterHolder first builds the filter.
     */
    public static final AppController appInstance = AppController.INSTANCE;

    /**
     * Host names handed to a ScrollWebView when the filter is built; the list is fixed in code,
     * not read from storage.
     */
    public final ScrollWebView blockedHosts = new ScrollWebView(new String[]{
            "ad.adpon.jp",
            "ad-move.jp",
            "ssend.microad.jp",
            "sp.ads.jlisting.jp",
            "ad.adlantis.jp",
            "i.adimg.net",
            "amoad.com",
            "uuid.adlantis.jp",
            "auone-net.jp",
            "ameba.d.ad-cloud.jp",
            "accesstrade.net",
            "ca-mpr.jp",
            "trafficgate.net",
            "microad.jp",
            "adultadworld.com",
            "ero-advertising.com",
            "blogads.com",
            "doubleclick.net",
            "clicksor.com",
            "adbrite.com",
            "clickbank.net",
            "infolinks.com",
            "valueclickmedia.com",
            "cpxinteractive.com",
            "ias.rakuten.co.jp",
            "clip.livedoor.com",
            "advertising.com",
            "adsta.jp",
            "i-mobile.co.jp",
            "searchteria.co.jp",
            "affiliate-b.com",
            "a8.net",
            "click.livedoor.com",
            "adingo.jp",
            "nend.net",
            "inmobi.com",
            "inmobi-jp.com",
            "unthem.com",
            "impact-ad.jp",
            "ad.yieldmanager.com",
            "ad-v.jp",
            "cyberwing.co.jp",
            "clcount.com",
            "ad.maist.jp",
            "axia-hakusan.com",
            "bypass.jp",
            "adresult-sp.jp",
            "i2i.jp",
            "i2ad.jp",
            "msads.net",
            "d2c.ne.jp",
            "trax-ad.jp",
            "adserving.jp",
            "adm.shinobi.jp",
            "potalcom.sakura.ne.jp",
            "socdm.com",
            "formulas.jp",
            "focas.jp",
            "ad-stir.com",
            "aimg.fc2.com",
            "media-rep.com",
            "red.st-hatena.com",
            "sprout-ad.com",
            "axad.shinobi.jp",
            "medibaad.com",
            "smaad.jp",
            "moba8.net",
            "gmossp-sp.jp",
            "jpmispot.goldspotmedia.com",
            "yads.yahoo.co.jp",
            "mb-click.jp",
            "advg.jp",
            "ladsp.com",
            "openx.net",
            "adjust-net.jp",
            "openxmarket.jp",
            "rtb.kau.li",
            "ox-d.openx.jp",
            "ad.adlantis.jp",
            "a.geniee.jp",
            "genieessp-a.com",
            "genieessp.jp",
            "genieesspv.jp",
            "image-ad.jp",
            "zimg.jp",
            "zucks.net",
            "ap.valuecommerce.com",
            "ane.yahoo.co.jp",
            "xml.affiliate.rakuten.co.jp",
            "static.affiliate.rakuten.co.jp",
            "amazon-adsystem.com",
            "prf.hn",
            "adtdp.com",
            "sankei2ad.durasite.net",
            "sankei2img.durasite.net",
            "ov.yahoo.co.jp",
            "assets.gunosy.com",
            "mtburn.com",
            "fout.jp",
            "ad.turn.com",
            "rossoad.com",
    });

    /**
     * Count shown on the ad-block settings screen; it starts from the stored value.
     */
    public long blockCount;

    public AdBlockFilter() {
        final StringPref pref = Constants.defaultInstance.blockedCountPref;
        String key = (String) pref.key;
        // getLong returns the 0L default when the key has never been written, so a first run
        // starts the count at zero.
        blockCount = ((SharedPreferences) pref.preferences).getLong(key, 0L);
        // The task keeps a reference to this filter, so each run stores whatever blockCount holds
        // at that moment, not the value read above.
        appInstance.mainActivity.onPauseTasks.add(new BackgroundTask(0, this));
    }
}
