/*
 * Resizes an activity's content view to fit the visible window area as the on-screen keyboard
 * appears and disappears. attach registers a global layout listener on the first child of
 * android.R.id.content. On each layout pass, that child's height is set to the visible frame
 * bottom when a large part of the window is covered, and back to the full root height otherwise.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

	private View contentView;

	private FrameLayout.LayoutParams contentParams;

	/**
	 * Starts at 0, so the first layout pass always adjusts. Later passes act only when the bottom
	 * moves, which also stops the requestLayout call from looping.
	 */
	private int lastVisibleBottom;

	/**
	 * The content FrameLayout must already have a child, so attach has to come after
	 * setContentView.
	 */
	private SoftKeyboardResizer(Activity activity) {
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						adjustContentHeight();
					}
				});
		contentParams = (FrameLayout.LayoutParams) contentView
				.getLayoutParams();
	}

	/**
	 * The registered listener keeps the instance alive; no reference is returned.
	 */
	public static void attach(Activity activity) {
		new SoftKeyboardResizer(activity);
	}

	/**
	 * 计算并调节Content的高度
	 */
	private void adjustContentHeight() {
		int visibleBottom = visibleFrameBottom();
		if (visibleBottom != lastVisibleBottom) {
			int heightDiff = contentView.getRootView().getHeight()
					- visibleBottom;

			// Covering more than a quarter of the root height counts as the keyboard being shown.
			// Example: root 1920 and visible bottom 1100 give a diff of 820, which is over 480, so
			// the height becomes 1100. A bottom of 1800 gives a diff of 120, so the height stays
			// 1920.
			if (heightDiff > (contentView.getRootView().getHeight() / 4))
				contentParams.height = contentView.getRootView().getHeight()
						- heightDiff;
			else
				contentParams.height = contentView.getRootView().getHeight();
			contentView.requestLayout();
			lastVisibleBottom = visibleBottom;
		}
	}

	private int visibleFrameBottom() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom;
	}

}
