/*
 * Clickable "...收起" span on the expanded text: a tap swaps the view back to the collapsed
 * SpannableString, clears the view's click listener and schedules CollapseRestorer to put it back
 * 20 ms later.
 */
package com.sd.huolient.base;

import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class CollapseSpan extends ClickableSpan {

    public final MySpannableTextView outer;
    public final TextView textView;
    public final SpannableString span;
    public final View.OnClickListener clickListener;

    public CollapseSpan(final MySpannableTextView outer, final TextView textView, final SpannableString span, final View.OnClickListener clickListener) {
        this.outer = outer;
        this.textView = textView;
        this.span = span;
        this.clickListener = clickListener;
    }


    @Override
    public void onClick(View widget) {
        textView.setText(span);
        // While the listener is cleared, a click on the view reaches no listener; the restorer
        // reinstates it unless it is null.
        textView.setOnClickListener(null);
        new Handler().postDelayed(new CollapseRestorer(this), 20);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(0xff043569);
        ds.setAntiAlias(true);
        ds.setUnderlineText(false);
    }
}
