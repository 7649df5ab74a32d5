/*
 * Result callback that reads its value as a Boolean and may hide the loading image through the
 * frame's thumbController. Kind 0 always hides it, animated when the value is true. Kind 1 hides
 * it without animation only when the value is false. Any other kind hides it with animation only
 * when the value is true.
 */
package app.browser.overlay;

import com.seldetra.sleipnir.browsing.ContentsFrame;

import app.http.ResultCallback;

public final class BooleanCallback extends ResultCallback {
	public final int kind;
	public final ContentsFrame frame;

	public BooleanCallback(ContentsFrame frame, int kind) {
		this.kind = kind;
		this.frame = frame;
	}

	@Override
	public final void onResult(Object value) {
        // Each branch unboxes value, so a null value throws.
        switch (kind) {
            case 0:
                frame.thumbController.hideOverlay((Boolean) value);
                break;
            case 1:
                if (!(Boolean) value) {
                    frame.thumbController.hideOverlay(false);
                    break;
                }
                break;
            default:
                if ((Boolean) value) {
                    frame.thumbController.hideOverlay(true);
                    break;
                }
                break;
        }
	}
}
