/*
 * Delays autocomplete filtering until typing pauses and shows an optional progress bar in the
 * meantime. Each performFiltering call shows the indicator, drops any pending message and posts a
 * new one, so only the last keystroke within mAutoCompleteDelay milliseconds reaches the real
 * filter through the handler. onFilterComplete hides the indicator when results arrive.
 */
package com.brirelin.ecotm.customView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * An implementation of AutoCompleteTextView that delays filtering and supports a 'loading' indicator.
 * The indicator is shown when a filter is requested and hidden when filtering completes.
 *
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

	private static final int MESSAGE_TEXT_CHANGED = 100;
	/**
	 * With keystrokes 500 ms apart, no filter runs until 750 ms after the last one.
	 */
	private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

	private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
	private ProgressBar mLoadingIndicator;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Only the text travels in the message; arg1 is left at 0, so the original keyCode is
			// not passed on.
			DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};

	public DelayAutoCompleteTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingIndicator(final ProgressBar progressBar) {
		mLoadingIndicator = progressBar;
	}

	public void setAutoCompleteDelay(final int autoCompleteDelay) {
		mAutoCompleteDelay = autoCompleteDelay;
	}

	@Override
	protected void performFiltering(final CharSequence text, final int keyCode) {

		if (mLoadingIndicator != null) {
			mLoadingIndicator.setVisibility(View.VISIBLE);
		}
		mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text),
				mAutoCompleteDelay);
	}

	@Override
	public void onFilterComplete(final int count) {

		if (mLoadingIndicator != null) {
			mLoadingIndicator.setVisibility(View.GONE);
		}
		super.onFilterComplete(count);
	}
}
