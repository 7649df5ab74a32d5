/*
 * Keeps the user's quick-access sites, each a Dict with name and url, in dalvatra.json under the
 * app files directory, and draws them as a grid of tiles. load reads or seeds the list. padRows
 * trims trailing empty entries and re-pads to whole rows plus one spare empty row. save writes the
 * list out, and addSite and drag drops run padRows then save before redrawing. buildTiles makes
 * one row layout per grid row and returns each entry paired with its tile, which showTiles and
 * showEditableTiles wire to click, long-click and drag handlers. The class also copies its file
 * out and back in as a BackupFileHandler.
 */
package app.dalvatra;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldetra.sleipnir.FilteredImageView;
import com.seldetra.sleipnir.aboutblank.LinearLayoutForAboutBlank;

import app.appcache.BackupFileHandler;
import app.appcache.BackupManager;
import app.autofill.BackgroundTask;
import app.bookmark.BookmarkDialogListener;
import app.bookmark.DialogResultHandler;
import app.bookmark.DispatchClickListener;
import app.favicon.DatabaseHolder;
import app.favicon.FaviconFetchCallable;
import app.favicon.GroupedActionRunnable;
import app.favicon.HistoryDatabase;
import app.http.AppUtils;
import app.http.DragStateListener;
import app.http.ExecutorHolder;
import app.http.FileUtils;
import app.http.ViewUtils2;
import app.json.Dict;
import app.json.DictArray;
import app.json.JsonEntry;
import com.seldetra.sleipnir.RaisedButton;
import app.media.AppController;
import app.media.AppSettings;
import app.media.Constants;
import app.pass.settings.NavigationClickListener;
import app.history.HistoryDatabaseHolder;
import app.dialog.AlertDialogBuilder;
import app.dialog.AlertParams;
import androidx.core.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class DalvaTraManager implements BackupFileHandler
{
	/**
	 * Assigned in the static block below; used to inflate the edit dialog and the suggestion rows.
	 */
	public static final AppController ui;
	
	/**
	 * Runnables run before the editable tiles are drawn and after addSite; as a raw HashSet it
	 * gives no fixed run order.
	 */
	public final HashSet listeners;
	public final File storageFile;
	/**
	 * Entries as Dicts with name and url; after padRows the list ends in empty placeholder
	 * entries, and save writes those too.
	 */
	public DictArray siteList;
	/**
	 * Rows needed to hold every entry up to the last real site, set by padRows; buildTiles draws
	 * this many rows, plus one in edit mode.
	 */
	public int rowCount;
	
	/**
	 * Reads the file at once, so AppUtils.appContext must already be set when the first instance
	 * is built.
	 */
	public DalvaTraManager() {
		final File filesDir = AppUtils.appContext.getFilesDir();
		this.storageFile = new File(filesDir, "dalvatra.json");
		this.listeners = new HashSet();
		this.load();
	}
	
	/**
	 * Read afresh by every grid computation, so it follows the current tablet state rather than a
	 * cached value.
	 */
	public static int getColumnCount() {
		return AppUtils.isTablet() ? 6 : 3;
	}
	public static Dict createSite(final String name, final String url) {
		final Dict site = new Dict();
		site.putString("name", name);
		site.putString("url", url);
		return site;
	}
	
	public final void load() {
		final File hostFile = this.storageFile;
		// getArray gives null when the file yields no elements array; that case seeds three
		// default sites from string resources and saves them at once.
		this.siteList = ViewUtils2.getArray("elements", ViewUtils2.readJson(hostFile));
		if (this.siteList == null) {
			this.siteList = new DictArray();
			final Context appContext = AppUtils.appContext;
			final String firstName = appContext.getString(2131821318);
			final Context appContext2 = AppUtils.appContext;
			final String firstUrl = appContext2.getString(2131821319);
			final Dict firstSite = createSite(firstName, firstUrl);
			siteList.add(firstSite);
			final Context appContext3 = AppUtils.appContext;
			final String secondName = appContext3.getString(2131820885);
			final Context appContext4 = AppUtils.appContext;
			final String secondUrl = appContext4.getString(2131820886);
			final Dict secondSite = createSite(secondName, secondUrl);
			this.siteList.add(secondSite);
			final Context appContext5 = AppUtils.appContext;
			final String thirdName = appContext5.getString(2131820941);
			final Context appContext6 = AppUtils.appContext;
			final String thirdUrl = appContext6.getString(2131821417);
			final Dict thirdSite = createSite(thirdName, thirdUrl);
			this.siteList.add(thirdSite);
			this.save();
		}
		// Runs on both paths, so a loaded list always ends with exactly one spare row of empties.
		this.padRows();
	}
	/**
	 * The file holds version 1 and the padded elements array; load copes with the padding because
	 * padRows trims trailing empties before re-padding.
	 */
	public final void save() {
		final Dict root = new Dict();
		root.putNumber("version", 1);
		root.put("elements", this.siteList);
		ViewUtils2.writeDict(this.storageFile, root);
	}
	// Removes trailing entries whose url is empty
	public final void trimEmptySites() {
		// Only the tail is trimmed and only the url is checked: a named entry with an empty url is
		// dropped, while empty slots between real sites, which drag swaps leave behind, stay. An
		// empty list just ends the loop.
		while (this.siteList.items.size() > 0) {
			final DictArray siteList = this.siteList;
			final int lastIndex = -1 + siteList.items.size();
			final Object obj = ViewUtils2.getDictAt(siteList, lastIndex);
			final Dict site = (Dict)obj;
			final String url = ViewUtils2.getString(site, "url", "");
			if (!TextUtils.isEmpty((CharSequence)url)) {
				break;
			}
			final DictArray siteList2 = this.siteList;
			final int lastIndex2 = -1 + siteList2.items.size();
			siteList2.items.remove(lastIndex2);
		}
	}
	// Fills the list with empty entries up to one spare row
	public final void padRows() {
		this.trimEmptySites();
		final int totalCount = this.siteList.items.size();
		final int colCount = getColumnCount();
		// Ceiling division: with 3 columns and 4 sites, (3 + 4 - 1) / 3 = 2 rows; the target is 3
		// rows, so 5 empties are appended to reach 9. An empty list gives 0 rows and a spare row
		// of 3 empties.
		this.rowCount = (colCount + totalCount - 1) / getColumnCount();
		final int targetCount = this.rowCount + 1;
		final int rows = getColumnCount() * targetCount;
		while (this.siteList.items.size() < rows) {
			final Dict emptySite = createSite("", "");
			this.siteList.add(emptySite);
		}
	}
	
	/**
	 * Browsing view: filled tiles open their url on click and in a new tab on long press. Empty
	 * tiles open the edit dialog on click and get no long-click handler. The mode 0 refresh task
	 * goes to the tiles so edits redraw this same container.
	 */
	public final void showTiles(final LinearLayoutForAboutBlank blank) {
		final BlankRefreshTask refresh = new BlankRefreshTask(this, blank, 0);
		final ArrayList pairs = this.buildTiles(blank, false, refresh);
		final Iterator iter = pairs.iterator();
		while (iter.hasNext()) {
			final Pair pair = (Pair)iter.next();
			final Object e = pair.first;
			final Dict entry = (Dict)e;
			final String url = ViewUtils2.getString(entry, "url", "");
			final Object v = pair.second;
			final LinearLayout tile = (LinearLayout)v;
			final SiteClickHandler onClick = new SiteClickHandler(this, url, pair, refresh, 0);
			tile.setOnClickListener(onClick);
			final SiteLongClickHandler onLongClick = (url.length() != 0) ? new SiteLongClickHandler(0, url) : null;
			tile.setOnLongClickListener(onLongClick);
		}
		// Appended below the tile rows: a frame holding the add button, 600dp wide on tablets and
		// sized by ViewUtils2.wrapParams otherwise.
		final ViewGroup headerContainer = new FrameLayout(AppUtils.appContext);
		final LinearLayout.LayoutParams headerLp = AppUtils.isTablet() ? new LinearLayout.LayoutParams(AppUtils.dpToPx(600), -2) : ViewUtils2.wrapParams();
		blank.addView(headerContainer, (ViewGroup.LayoutParams)headerLp);
		final RaisedButton addButton = new RaisedButton(AppUtils.appContext);
		final TextView textView = addButton.getTextView();
		textView.setText(2131820836);
		final NavigationClickListener openEditorListener = new NavigationClickListener(3);
		addButton.setOnClickListener(openEditorListener);
		final FrameLayout.LayoutParams addParams = ViewUtils2.createLayoutParams(5);
		ViewUtils2.setMargins((ViewGroup.MarginLayoutParams)addParams, 16, 12, 16, 12);
		headerContainer.addView(addButton, (ViewGroup.LayoutParams)addParams);
		final View divider = new View(AppUtils.appContext);
		final Configuration config = blank.getContext().getResources().getConfiguration();
		// uiMode & 0x30 keeps the night-mode bits; 32 (0x20) means night mode is on, which picks
		// the first divider colour.
		final int isNightMode = config.uiMode & 0x30;
		final int dividerColor = (isNightMode == 32) ? 2131100418 : 2131100448;
		final int color = AppUtils.getColor(dividerColor);
		divider.setBackgroundColor(color);
		final LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, AppUtils.dpToPx(1));
		ViewUtils2.setMargins((ViewGroup.MarginLayoutParams)dividerParams, 0, 12, 0, 0);
		blank.addView(divider, (ViewGroup.LayoutParams)dividerParams);
	}
	/**
	 * Edit view: runs every listener first, then rebuilds with the spare row shown so sites can be
	 * dragged into it. Each tile gets a SiteDragHandler holding its pair, wired to click, long
	 * press and drag events. Changes redraw through a mode 1 refresh task that calls back here.
	 */
	public final void showEditableTiles(final LinearLayoutForAboutBlank blank) {
		final Iterator iter = this.listeners.iterator();
		Object obj;
		while (iter.hasNext()) {
			obj = iter.next();
			final Runnable runnable = (Runnable)obj;
			runnable.run();
		}
		final BlankRefreshTask refresh = new BlankRefreshTask(this, blank, 1);
		final ArrayList pairs = this.buildTiles(blank, true, refresh);
		final Iterator iter2 = pairs.iterator();
		while (iter2.hasNext()) {
			final Pair pair = (Pair)iter2.next();
			final SiteDragHandler drag = new SiteDragHandler(this, pair, refresh);
			final Object v = pair.second;
			final View tile = (View)v;
			final Object localState = pair.first;
			// This Dict becomes the local state SiteLongClickHandler (mode 2) passes when it
			// starts dragging the tile.
			drag.connection = localState;
			final DispatchClickListener clickDispatch = new DispatchClickListener(13, drag);
			tile.setOnClickListener(clickDispatch);
			final SiteLongClickHandler onLongClick = new SiteLongClickHandler(2, drag);
			tile.setOnLongClickListener(onLongClick);
			final DragStateListener onDrag = new DragStateListener(drag);
			tile.setOnDragListener(onDrag);
		}
	}
	/**
	 * Rebuilds the container row by row, reading entry cols * row + col, and returns (entry, tile)
	 * pairs in grid order. Edit mode draws rowCount + 1 rows to expose the spare row. padRows
	 * leaves (rowCount + 1) * columns entries, which keeps those indices in range while the column
	 * count is the one padRows used.
	 */
	public final ArrayList buildTiles(final LinearLayout blank, final boolean isEditMode, final Runnable refresh) {
		final int pairCount = this.siteList.items.size();
		final ArrayList pairs = new ArrayList(pairCount);
		// Old rows go first; the container's tablet-change listener then gets the same refresh
		// task, so a redraw from there keeps this mode.
		blank.removeAllViews();
		((LinearLayoutForAboutBlank)blank).setIsTabletChangeListener(new TabletRefreshListener(this, refresh));
		int row = 0;
		final int rowSpan = this.rowCount + (isEditMode ? 1 : 0);
		while (row < rowSpan) {
			final Context appContext = AppUtils.appContext;
			final LinearLayout rowLayout = new LinearLayout(appContext);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setPadding(0, 0, 0, AppUtils.dpToPx(4));
			final int dimenPx = AppUtils.getDimenPx(2131165996);
			final int tileWidthPx = getColumnCount() * dimenPx;
			final int gapPx = AppUtils.dpToPx(8);
			final int gapTotal = (getColumnCount() - 1) * gapPx;
			// Tile widths plus one 8dp gap between each neighbour pair: with 3 columns, 3 * tile +
			// 2 * 8dp, matching the spacers added below.
			final int rowW = gapTotal + tileWidthPx;
			final int rowH = -2;
			blank.addView(rowLayout, rowW, rowH);
			int col = 0;
			while (col < getColumnCount()) {
				if (col > 0) {
					final Context appContext2 = AppUtils.appContext;
					final View spacer = new View(appContext2);
					final int spacerWidth = AppUtils.dpToPx(8);
					final int spacerHeight = -1;
					rowLayout.addView(spacer, spacerWidth, spacerHeight);
				}
				final int siteIdx = (getColumnCount() * row) + col;
				final Object obj = ViewUtils2.getDictAt(this.siteList, siteIdx);
				final Dict entry = (Dict)obj;
				final String name = ViewUtils2.getString(entry, "name", "");
				final String url = ViewUtils2.getString(entry, "url", "");
				final Context appContext3 = AppUtils.appContext;
				final LinearLayout tile = new LinearLayout(appContext3);
				tile.setOrientation(LinearLayout.VERTICAL);
				tile.setBackgroundResource(2131230870);
				final Context appContext4 = AppUtils.appContext;
				final FilteredImageView icon = new FilteredImageView(appContext4);
				int iconSize = AppUtils.getDimenPx(2131165994);
				// Empty slot: a 1dp line plus a centred, tinted placeholder. The icon loses that
				// 1dp so icon and line together match a filled tile's icon height.
				if (url.length() == 0) {
					final Context appContext6 = AppUtils.appContext;
					final View leaf = new View(appContext6);
					leaf.setBackgroundResource(2131099698);
					tile.addView(leaf, -1, AppUtils.dpToPx(1));
					final int leafDp = AppUtils.dpToPx(1);
					iconSize -= leafDp;
					final ImageView.ScaleType centerType = ImageView.ScaleType.CENTER;
					icon.setScaleType(centerType);
					icon.setImageResource(2131230914);
					icon.setDefaultColorFilter(2131099699);
				} else {
					// With favicons on, the favicon database is queried and callback mode 1 shows
					// the icon scaled to 16 on its dominant colour. Otherwise a history-database
					// task feeds callback mode 0, which shows a cropped bitmap. Both arrive later,
					// so filled tiles first appear without an image.
					final AppSettings settings = Constants.defaultInstance;
					final boolean useFavicons = settings.useFavicons.getValue();
					if (useFavicons) {
						final HistoryDatabase favicondb = DatabaseHolder.database;
						final FaviconFetchCallable workerCallable = new FaviconFetchCallable(favicondb, url, 2);
						final SiteThumbnailCallback bgResultCb = new SiteThumbnailCallback(1, icon);
						ExecutorHolder.executor.submit(workerCallable).setWaiter(bgResultCb);
					} else {
						final app.history.HistoryDatabase imgmgr = HistoryDatabaseHolder.instance;
						final BackgroundTask workerCallable = new BackgroundTask(imgmgr, 10, url);
						final SiteThumbnailCallback bgResultCb2 = new SiteThumbnailCallback(0, icon);
						imgmgr.executor.submit(workerCallable).setWaiter(bgResultCb2);
					}
				}
				final int thumbWidth = AppUtils.getDimenPx(2131165996);
				final LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(thumbWidth, iconSize);
				// Index 0 puts the icon above the 1dp line an empty tile already holds, so the
				// line sits between icon and name.
				tile.addView(icon, 0, (ViewGroup.LayoutParams)iconLp);
				final Context appContext8 = AppUtils.appContext;
				final TextView nameView = new TextView(appContext8);
				nameView.setText((CharSequence)name);
				nameView.setTextSize(11.0f);
				final int highlight = 2131099703;
				nameView.setTextColor(AppUtils.getColor(highlight));
				nameView.setSingleLine();
				final TextUtils.TruncateAt end = TextUtils.TruncateAt.END;
				nameView.setEllipsize(end);
				final int centerValue = 17;
				nameView.setGravity(centerValue);
				final int leftPad = AppUtils.dpToPx(2);
				final int rightPad = AppUtils.dpToPx(4);
				nameView.setPadding(leftPad, 0, rightPad, 0);
				final int textW = AppUtils.getDimenPx(2131165996);
				final int textH = 0;
				final float textWeight = 1;
				// Zero height with weight 1 lets the name take whatever tile height the icon
				// leaves.
				final LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(textW, textH, textWeight);
				tile.addView(nameView, (ViewGroup.LayoutParams)nameLp);
				final int tileH = AppUtils.getDimenPx(2131166009);
				rowLayout.addView(tile, -2, tileH);
				final Pair pair = new Pair(entry, tile);
				pairs.add(pair);
				++col;
			}
			++row;
		}
		return pairs;
	}
	
	@Override
	public final String getName() {
		return "dalvatra";
	}
	@Override
	public final boolean validate(final File targetFile) {
		final File storageFile = this.storageFile;
		final boolean exists = storageFile.exists();
		if (exists) {
			final File dalvatraFile = this.storageFile;
			final boolean validated = FileUtils.copyFile(dalvatraFile, targetFile);
			return validated;
		}
		return false;
	}
	@Override
	public final boolean restore(final File archive, final ContentResolver cr, final Uri fallbackUri) {
		final File storageFile = this.storageFile;
		BackupManager.copyFrom(archive, cr, fallbackUri, storageFile);
		this.load();
		ViewUtils2.post(new GroupedActionRunnable(15, this));
		return true;
	}
	
	/**
	 * Trims first so the new site lands right after the last real one: with 3 columns, A, B and
	 * one empty become A, B, C, then are padded to 6 entries. It then saves, runs every listener
	 * and shows a toast.
	 */
	public final void addSite(final String name, final String url) {
		this.trimEmptySites();
		final Dict site = createSite(name, url);
		this.siteList.add(site);
		this.padRows();
		this.save();
		final Iterator iter = this.listeners.iterator();
		while (iter.hasNext()) {
			final Runnable runnable = (Runnable)iter.next();
			runnable.run();
		}
		AppUtils.showToast(2131820590, false);
	}
	/**
	 * Returns non-empty urls in list order, skipping placeholders and entries without a url;
	 * duplicates stay.
	 */
	public final ArrayList collectUrls() {
		final int siteCount = this.siteList.items.size();
		final ArrayList urls = new ArrayList(siteCount);
		final Iterator iter = this.siteList.items.iterator();
		Object obj;
		while (iter.hasNext()) {
			obj = iter.next();
			final JsonEntry entry = (JsonEntry)obj;
			final Dict dictEntry = entry.asDict();
			final String url = ViewUtils2.getString(dictEntry, "url", null);
			if ((url != null) && (url.length() > 0)) {
				urls.add(url);
			}
		}
		return urls;
	}
	
	static {
		ui = AppController.INSTANCE;
	}
	
	/**
	 * Edits one entry in place: both fields are pre-filled from the Dict, and a list of open tabs
	 * fills them when a tab is tapped. OK goes to BookmarkDialogListener with the Dict and
	 * onSitesChanged. Cancel has no listener, so it only closes the dialog.
	 */
	public static void showEditDialog(final DalvaTraManager dalvaTra, final Dict item, final Runnable onSitesChanged) {
		final AppController appui = ui;
		final View layout = appui.inflateView(2131493106);
		final View nameEditView = layout.findViewById(2131296936);
		final EditText nameEditText = (EditText)nameEditView;
		final String oldName = ViewUtils2.getString(item, "name", "");
		nameEditText.setText((CharSequence)oldName);
		final View urlEditView = layout.findViewById(2131296961);
		final EditText urlEditText = (EditText)urlEditView;
		final String oldUrl = ViewUtils2.getString(item, "url", "");
		urlEditText.setText((CharSequence)oldUrl);
		final View listView = layout.findViewById(2131296620);
		final ListView suggestionList = (ListView)listView;
		final SuggestedSiteAdapter suggestionAdapter = new SuggestedSiteAdapter();
		suggestionList.setAdapter(suggestionAdapter);
		final SiteListItemClickListener onSuggestionSelect = new SiteListItemClickListener(nameEditText, urlEditText);
		suggestionList.setOnItemClickListener(onSuggestionSelect);
		final AlertDialogBuilder builder = new AlertDialogBuilder(appui.currentActivity());
		final int titleResId = 2131820825;
		builder.setTitle(titleResId);
		final int okLabelResId = 17039370;
		final BookmarkDialogListener onConfirm = new BookmarkDialogListener(dalvaTra, item, nameEditText, urlEditText, onSitesChanged);
		builder.setPositiveButton(okLabelResId, onConfirm);
		final int cancelLabelResId = 17039360;
		final DialogInterface.OnClickListener cancelListener = null;
		builder.setNegativeButton(cancelLabelResId, cancelListener);
		final AlertParams mAlert = (AlertParams)builder.params;
		mAlert.view = layout;
		// The delete button appears only for a slot that already has a url; the length is read
		// after the field was filled, so it reflects the stored url.
		final int urlLen = urlEditText.length();
		if (urlLen > 0) {
			final int deleteLabelResId = 2131820765;
			final DialogResultHandler onRemove = new DialogResultHandler(dalvaTra, item, onSitesChanged, 1);
			builder.setNeutralButton(deleteLabelResId, onRemove);
		}
		builder.show();
	}
}
