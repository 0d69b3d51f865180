/*
 * Layout that shows two info texts built from HTML string resources. Their links become clickable
 * spans that report the URL to a listener instead of opening it. onFinishInflate finds each text
 * view, sets link movement so spans receive taps, and rewrites the HTML. A text view missing from
 * the layout is simply skipped.
 */
package no.zentelix.sykepleien.android.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.zentelix.sykepleien.android.R;

public class LibraryInfoView extends LinearLayout {

	public interface OnLinkClickListener {
		void onClick(String url);
	}

	private TextView _signInTextView;
	private TextView _learnMoreTextView;
	/**
	 * Read only when a link is tapped, so it can be set after inflation. While it is null, taps on
	 * links do nothing.
	 */
	private OnLinkClickListener _onLinkClickListener;

	public LibraryInfoView(Context context) {
		super(context);
	}

	public LibraryInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LibraryInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLinkClickListener(OnLinkClickListener listener) {
		_onLinkClickListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		_signInTextView = (TextView) findViewById(R.id.textview_signin_info);

		if (_signInTextView != null) {
			// Without LinkMovementMethod, the clickable spans would not receive taps.
			_signInTextView.setMovementMethod(LinkMovementMethod.getInstance());

			String signInInfoText = getResources().getString(
					R.string.library_access_info_1);

			setTextViewHTML(_signInTextView, signInInfoText);
		}

		_learnMoreTextView = (TextView) findViewById(R.id.textview_learn_more);

		if (_learnMoreTextView != null) {
			_learnMoreTextView.setMovementMethod(LinkMovementMethod
					.getInstance());

			String learnMoreText = getResources().getString(
					R.string.library_access_info_2);

			setTextViewHTML(_learnMoreTextView, learnMoreText);
		}
	}

	protected void setTextViewHTML(TextView text, String html) {
		CharSequence sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

		// Collects every URLSpan that Html.fromHtml made from the anchor tags, across the whole
		// text.
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(),
				URLSpan.class);

		for (final URLSpan span : urls) {
			makeLinkClickable(strBuilder, span);
		}

		text.setText(strBuilder);

	}

	protected void makeLinkClickable(SpannableStringBuilder strBuilder,
			final URLSpan span) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		ClickableSpan clickable = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if (_onLinkClickListener != null)
					_onLinkClickListener.onClick(span.getURL());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Links keep the paint's other link styling but lose the underline.
				ds.setUnderlineText(false);
			}
		};
		// The new span copies the link's start, end and flags, so it covers exactly the same text.
		strBuilder.setSpan(clickable, start, end, flags);
		// Removing the URLSpan stops its default behaviour, opening the URL, from also firing on a
		// tap.
		strBuilder.removeSpan(span);
	}
}
