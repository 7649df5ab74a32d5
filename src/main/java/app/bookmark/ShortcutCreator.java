/*
 * Builds a home-screen shortcut that opens url in this app once the page icon arrives as the
 * callback value, which may be null. It draws that icon, or a generic browser image, scaled
 * against half the background width and centred on the launcher background. It then pins the
 * shortcut through ShortcutManager on Oreo and later. On older systems it sends the legacy
 * launcher install broadcast instead.
 */
package app.bookmark;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;

import com.seldetra.sleipnir.R;

import app.http.AppUtils;
import app.http.FileUtils;
import app.http.ThreadSafeCallback;

public final class ShortcutCreator extends ThreadSafeCallback {
	public final String label;
	public final String url;
	
	public ShortcutCreator(String label, String url) {
		this.label = label;
		this.url = url;
	}
	
	@Override
	public final void handle(Object param) {
		Bitmap customIcon = (Bitmap)param;
		ActivityManager am = (ActivityManager)AppUtils.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		int iconSize = am.getLauncherLargeIconSize();
		// The background is rescaled only when the launcher's large icon size exceeds 48dp.
		// Otherwise the decoded resource keeps its own size.
		int i = iconSize > AppUtils.dpToPx(48) ? 1 : 0;
		Bitmap base = BitmapFactory.decodeResource(AppUtils.appContext.getResources(), R.drawable.fav_touch_icon_background);
		if (i != 0 && iconSize > 0) {
			base = FileUtils.scaleBitmap(base, iconSize);
		}
		int width = base.getWidth();
		int height = base.getHeight();
		Bitmap favicon;
		if (customIcon != null) {
			favicon = customIcon;
		} else {
			favicon = BitmapFactory.decodeResource(AppUtils.appContext.getResources(), R.drawable.generic_web_browser);
		}
		// The icon is scaled against half the background width, e.g. a 192 px wide background
		// gives 96.
		favicon = FileUtils.scaleBitmap(favicon, width / 2);
		int iconWidth = favicon.getWidth();
		int iconHeight = favicon.getHeight();
		// Draw the page icon centred on the launcher background
		Rect src = new Rect(0, 0, iconWidth, iconHeight);
		// Centring offsets: a 96x96 icon on a 192x192 background starts at 48,48.
		int offsetX = (width - iconWidth) / 2;
		int offsetY = (height - iconHeight) / 2;
		Rect dst = new Rect(offsetX, offsetY, offsetX + iconWidth, offsetY + iconHeight);
		// decodeResource bitmaps are immutable by default, so a mutable copy is needed before a
		// Canvas can draw on it.
		Bitmap canvas = base.copy(base.getConfig(), true);
		Canvas cv = new Canvas(canvas);
		cv.drawBitmap(favicon, src, dst, null);
		cv.save();
		Context context = BookmarkItem.inflater.currentActivity();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Restricting the intent to this package keeps the URL from opening in another app.
		intent.setPackage(AppUtils.appContext.getPackageName());
		if (FileUtils.isAtLeastOreo()) {
			ShortcutManager sm = (ShortcutManager)context.getSystemService(Context.SHORTCUT_SERVICE);
			// The URL doubles as the shortcut id.
			ShortcutInfo info = new ShortcutInfo.Builder(context, url).setShortLabel(label).setIcon(Icon.createWithBitmap(canvas)).setIntent(intent).build();
			CompatUtils.requestPinShortcut(sm, info);
		} else {
			// Before Oreo, the shortcut is requested through the launcher's install broadcast,
			// with the intent, bitmap and name as extras.
			Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			addIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
			addIntent.putExtra("android.intent.extra.shortcut.ICON", canvas);
			addIntent.putExtra("android.intent.extra.shortcut.NAME", label);
			context.sendBroadcast(addIntent);
		}
	}
}
