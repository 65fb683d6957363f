/*
 * Extends SpannableStringBuilder with chained append methods that span the text they just added,
 * constructors that span the whole initial text, and a helper that spans every occurrence of a
 * substring. Every instance span uses the flags held in spanFlags, which setSpanFlags changes for
 * later calls only. The static wrap helpers always use exclusive-exclusive flags.
 */
package app.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * A SpannableStringBuilder that offers more succinct methods for appending
 * text and applying spans.
 */
public class SpannableBuilder extends SpannableStringBuilder {

	/**
	 * Supplies a fresh span object for each match in applySpanToAll, since setting an
	 * already-attached span object moves it instead of adding a second copy.
	 */
	public interface SpanProvider { public Object provideSpan(); }

	private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

	public SpannableBuilder() {
		super("");
	}

	/**
	 * Each span covers the full initial text, so all of them share the range from 0 to length().
	 */
	public SpannableBuilder(CharSequence text, Object... spans) {
		super(text);
		for (Object span : spans) {
			applySpan(span, 0, length());
		}
	}

	public SpannableBuilder(CharSequence text, Object span) {
		super(text);
		applySpan(span, 0, text.length());
	}

	public SpannableBuilder(CharSequence text) {
		super(text);
	}

	private void applySpan(Object span, int start, int end) {
		setSpan(span, start, end, spanFlags);
	}

	public SpannableBuilder applySpanToAll(CharSequence textToSpan, SpanProvider spanProvider) {
		int offset = 0;
		// Searches from just past the previous match, so matches never overlap: in a-b-a with
		// textToSpan a, spans land at offsets 0 and 4, and the search from 5 returns -1, which
		// ends the loop.
		while (offset != -1) {
			offset = toString().indexOf(textToSpan.toString(), offset);
			if (offset != -1) {
				applySpan(spanProvider.provideSpan(), offset, offset + textToSpan.length());
				offset += textToSpan.length();
			}
		}
		return this;
	}

    /** Same as SpannableStringBuilder.append but with return value. */
	@Override
	public SpannableBuilder append(CharSequence text) {
		// The cast holds because SpannableStringBuilder.append returns this builder.
		return (SpannableBuilder) super.append(text);
	}

	/** Same as SpannableStringBuilder.append but with a span. */
	public SpannableBuilder appendSpan(CharSequence text, Object span) {
		append(text);
		// After appending, the new text occupies the last text.length() characters, so that range
		// gets the span.
		applySpan(span, length() - text.length(), length());
		return this;
	}

    public SpannableBuilder appendImage(CharSequence text, ImageSpan span) {
        String imageStr = "." + text;
        append(imageStr);
        // A dot is put before the text and only that one character gets the image span, so the
        // image replaces the dot and the text follows; appending abc at length 5 adds .abc and
        // spans 5 to 6.
        applySpan(span, length() - imageStr.length(), length() - imageStr.length() + 1);
        return this;
    }

	/** Same as SpannableStringBuilder.append but with multiple spans. */
	public SpannableBuilder appendSpans(CharSequence text, Object... spans) {
		append(text);
		for (Object span : spans) {
			// Every span gets the same range, the just-appended text.
			applySpan(span, length() - text.length(), length());
		}
		return this;
	}

	/**
	 * Same behavior as {@link #append}.
	 */
	@Deprecated
	public SpannableBuilder appendText(CharSequence text) { return append(text); }

	/**
	 * @param flags  One of the flags defined in Spanned
	 */
	public void setSpanFlags(int flags) {
		// Spans that are already set keep their old flags.
		spanFlags = flags;
	}

	public static SpannableString wrapWithSpan(CharSequence text, Object span) {
		SpannableString string = new SpannableString(text);
		string.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return string;
	}

	public static SpannableString wrapWithSpans(CharSequence text, Object... spans) {
		SpannableString string = new SpannableString(text);
		for (Object o : spans) {
			string.setSpan(o, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return string;
	}

}
