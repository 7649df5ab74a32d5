/*
 * List row that shows one feed section as a fixed-width card: a header strip with the section's
 * icon, then entries, each with a title, host and favicon, up to the entry limit. Rows and
 * dividers are reused between binds, and children past the last one used are hidden rather than
 * removed. Section data comes from the adapter's data dictionary under the key of the SiteIconInfo
 * at the bound position. Favicons, title colours and icon bitmaps arrive later through background
 * tasks and their callbacks.
 */
package app.speeddial;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adblock.MultiKindHolder;
import app.async.ViewProxy;
import app.autofill.BackgroundTask;
import app.bookmark.ActionClickListener;
import app.browser.overlay.MultiLongClickHandler;
import app.browser.overlay.OverlayLayer;
import app.appcache.ResultCallback;
import app.json.Dict;
import app.json.DictArray;
import app.feed.BitmapLoadTask;
import app.feed.FeedManager;
import app.feed.FeedManagerHolder;
import app.feed.SiteIconInfo;
import app.feed.TabLongClickListener;
import app.feed.TextColorCallback;
import app.http.AppUtils;
import app.http.ExecutorHolder;
import app.http.ExecutorConfig;
import app.http.ViewUtils;
import app.http.ViewUtils2;
import app.media.AppController;
import app.media.Constants;

import java.util.HashSet;

public final class SiteItemHolder extends DefaultLinearHolder {
    public final TopSitesAdapter holder;
    public final ImageView icon;
    public final FrameLayout iconFrame;
    public final LinearLayout listLayout;

    /**
     * Child 0 of listLayout is the 56 dp icon strip; bind places entries and dividers after it.
     */
    public SiteItemHolder(TopSitesAdapter topSitesAdapter) {
        this.listLayout = new LinearLayout(AppUtils.appContext);
        this.iconFrame = new FrameLayout(AppUtils.appContext);
        this.icon = new ImageView(AppUtils.appContext);
        this.holder = topSitesAdapter;
        FixedWidthCardView fixedWidthCardView = new FixedWidthCardView(AppUtils.appContext);
        fixedWidthCardView.setPreventCornerOverlap(false);
        ViewUtils2.wrapParams();
        ViewGroup viewGroup = this.container;
        LinearLayout.LayoutParams wrapParams = ViewUtils2.wrapParams();
        ViewUtils2.setMargins(wrapParams, 16, 4, 16, 4);
        viewGroup.addView(fixedWidthCardView, wrapParams);
        this.listLayout.setOrientation(LinearLayout.VERTICAL);
        fixedWidthCardView.addView(this.listLayout, -1, -2);
        ViewUtils.setPaddingDp(this.iconFrame, 16, 0, 0, 0);
        this.listLayout.addView(this.iconFrame, -1, AppUtils.dpToPx(56));
        this.iconFrame.addView(this.icon, ViewUtils2.createLayoutParams(19));
    }

    @Override
    public final void bind(int i) {
        TopSitesAdapter adapter = this.holder;
        // Position 0 is the header row, so adapter position i maps to items index i - 1.
        SiteIconInfo info = (SiteIconInfo) adapter.items.get(i - 1);
        ViewGroup listLayout = this.listLayout;
        View iconFrame = this.iconFrame;
        ImageView imageView = this.icon;
        Dict dict = adapter.data;
        boolean z = adapter.compact;
        String str2 = info.key;
        Dict dictByKey = ViewUtils2.getDict(str2, dict);
        DictArray array = ViewUtils2.getArray("entries", dictByKey);
        String string = ViewUtils2.getString(dictByKey, "url", null);
        // The strip's click and long-click handlers use the section URL; with no url both
        // listeners are cleared, so a reused row keeps no stale handler.
        iconFrame.setBackgroundColor(info.textColor);
        OverlayLayer owner = adapter.owner;
        iconFrame.setOnClickListener(string == null ? null : new ActionClickListener(owner, 4, string));
        iconFrame.setOnLongClickListener(string == null ? null : new MultiLongClickHandler(owner, string));
        int intValue;
        // The icon resource is backgroundColor when the adapter is compact and that value is
        // nonzero, otherwise iconRes.
        if (!z || (intValue = info.backgroundColor) == 0) {
            intValue = info.iconRes;
        }
        imageView.setImageResource(intValue);
        ViewProxy viewProxy = new ViewProxy();
        String favicon = ViewUtils2.getString(dictByKey, "favicon", null);
        int mode = ExecutorConfig.poolSize;
        // The section favicon loads on the shared executor; viewProxy is handed both to its
        // callback and to each entry's icon callback below.
        ExecutorHolder.executor.submit(new BitmapLoadTask(info, favicon, true)).setWaiter(new ResultCallback(5, viewProxy));
        // The number of entries tried is the smaller of the array size, taken as 0 when the array
        // is missing, and the configured entry limit; skipped entries still count toward it.
        int min = Math.min(array == null ? 0 : array.items.size(), Constants.defaultInstance.getEntryLimit());
        HashSet hashSet = new HashSet();
        // i3 is the next child index to fill, starting at 1 after the icon strip. Trace: the first
        // entry fills child 1, and i3 becomes 2. The second entry puts a divider at 2 and its row
        // at 3, leaving i3 at 4. So the layout runs strip, row, divider, row.
        int i3 = 1;
        for (int i4 = 0; i4 < min; i4++) {
            Dict dictAt = ViewUtils2.getDictAt(array, i4);
            String string2 = ViewUtils2.getString(dictAt, "title", null);
            String string3 = ViewUtils2.getString(dictAt, "url", null);
            String string4 = ViewUtils2.getString(dictAt, "favicon", null);
            int entryMode = ExecutorConfig.poolSize;
            MultiKindHolder iconProxy = ExecutorHolder.executor.submit(new BitmapLoadTask(info, string4, false));
            AppController appController = SiteIconInfo.DEFAULT_FLAGS;
            if (string2 != null && string3 != null) {
                String host = Uri.parse(string3).getHost();
                // Entries without a host and repeated URLs are skipped.
                if (host != null && hashSet.add(string3)) {
                    View childAt;
                    // A divider goes before every row except the first; an existing child at that
                    // index is shown again, otherwise a 2 dp view is added.
                    if (i3 > 1) {
                        childAt = listLayout.getChildAt(i3);
                        i3++;
                        if (childAt == null) {
                            childAt = new View(AppUtils.appContext);
                            childAt.setBackgroundColor(-2763306);
                            listLayout.addView(childAt, -1, AppUtils.dpToPx(2));
                        } else {
                            childAt.setVisibility(View.VISIBLE);
                        }
                    }
                    childAt = listLayout.getChildAt(i3);
                    int i5 = i3 + 1;
                    // A row is inflated only when no child exists yet at this index; a reused
                    // child is made visible again.
                    if (childAt == null) {
                        childAt = appController.inflateView(2131493104);
                        listLayout.addView(childAt, -1, -2);
                    } else {
                        childAt.setVisibility(View.VISIBLE);
                    }
                    TextView textView2 = (TextView) childAt.findViewById(2131296934);
                    textView2.setTextColor(-16777216);
                    textView2.setText(string2);
                    FeedManager feedManager = FeedManagerHolder.instance;
                    // The title colour is applied later through TextColorCallback, from a task
                    // queued on the feed manager's ioQueue with the entry URL.
                    feedManager.ioQueue.submit(new BackgroundTask(feedManager, 5, string3)).setWaiter(new TextColorCallback(textView2, 0));
                    TextView textView3 = (TextView) childAt.findViewById(2131296484);
                    if (host.startsWith("www.")) {
                        host = host.substring(4);
                    }
                    textView3.setText(host);
                    ImageView findViewById = (ImageView) childAt.findViewById(2131296533);
                    // For the YAHOO_JP_BURST_RANKING section every row shows the nameRes image;
                    // other sections clear the image and hand it to the entry favicon's callback.
                    if (str2.equals("YAHOO_JP_BURST_RANKING")) {
                        findViewById.setImageResource(info.nameRes);
                    } else {
                        findViewById.setImageDrawable(null);
                        iconProxy.setWaiter(new app.feed.ResultCallback(viewProxy, findViewById, 0));
                    }
                    View view = childAt;
                    view.setOnClickListener(new app.autofill.ActionClickListener(owner, string3, textView2, 2));
                    view.setOnLongClickListener(new TabLongClickListener(owner, string3, textView2));
                    i3 = i5;
                }
            } else {
                // An entry missing its title or URL throws only in debug builds and is otherwise
                // skipped.
                appController.getClass();
                AppController.throwIfDebug("");
            }
        }
        // Children left over from an earlier bind with more entries are hidden from i3 onward.
        while (i3 < listLayout.getChildCount()) {
            listLayout.getChildAt(i3).setVisibility(View.GONE);
            i3++;
        }
    }
}
