/*
 * Applies a background result to one image view, with the mode setting how the result is read.
 * Modes 0 and 1 take a Bitmap for site tiles, either a cropped history thumbnail or a favicon
 * scaled to 16 on its dominant colour, and fall back to a tinted placeholder on null. Mode 2 and
 * the default pick one of two drawables, depending on whether a ListItem is present or a
 * ToggleState is enabled.
 */
package app.dalvatra;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.bookmark.ListItem;
import app.http.FileUtils;
import app.http.ThreadSafeCallback;

import com.seldetra.sleipnir.FilteredImageView;

import userscript.ToggleState;

public final class SiteThumbnailCallback extends ThreadSafeCallback
{
	public final int mode;
	public final FilteredImageView view;
	
	public SiteThumbnailCallback(final int mode, final FilteredImageView view) {
		this.mode = mode;
		this.view = view;
	}
	
	@Override
	public final void handle(final Object result) {
		switch (this.mode) {
			case 0: {
				final Bitmap loadedIcon = (Bitmap)result;
				if (loadedIcon == null) {
					this.view.setScaleType(ImageView.ScaleType.CENTER);
					this.view.setImageResource(2131230994);
					this.view.setDefaultColorFilter(2131099698);
					break;
				}
				// Clears the placeholder tint so the real image shows in its own colours.
				this.view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.view.clearColorFilter();
				this.view.setImageBitmap(loadedIcon);
				break;
			}
			
			case 1: {
				final Bitmap loadedIcon = (Bitmap)result;
				this.view.setScaleType(ImageView.ScaleType.CENTER);
				if (loadedIcon != null) {
					final int newSize = 16;
					final Bitmap scaled = FileUtils.scaleBitmap(loadedIcon, newSize);
					this.view.setImageBitmap(scaled);
					this.view.clearColorFilter();
				} else {
					this.view.setImageResource(2131230993);
					this.view.setDefaultColorFilter(2131099698);
				}
				this.view.setBackgroundColor(FileUtils.dominantColor(loadedIcon));
				break;
			}
			
			case 2: {
				//图标
				final int resId = (((ListItem)result == null) ? 2131230932 : 2131230930);
				this.view.setImageResource(resId);
				break;
			}
			
			default: {
				final ToggleState ts = (ToggleState)result;
				final int drawable = (((ts == null) || !ts.enabled) ? 2131230909 : 2131230908);
				this.view.setImageResource(drawable);
				break;
			}
		}
	}
}
