/*
 * Text view that, once laid out, shortens long text to about three lines ending in a clickable
 * "...更多" and lets the reader switch to the full text ending in "...收起". findCollapseIndex
 * measures where the cut goes, and applyExpandableText builds both SpannableStrings and links them
 * through ExpandSpan and CollapseSpan, which swap the view's text on tap. Only the two-argument
 * constructor schedules this, through post, so that the view has a width by then.
 */
package com.sd.huolient.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.common.CommonUtils;

public class MySpannableTextView extends AppCompatTextView {


    public MySpannableTextView(Context context) {
        super(context, null);
    }

    public MySpannableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        post(() -> {
            setupExpandable();
        });
    }

    /**
     * Lays the text out at the given width with this view's line spacing. If it needs more than
     * maxLines lines, it starts at the first character of line maxLines and steps back until the
     * removed characters are at least as wide as "...更多", returning that index; otherwise it
     * returns -1.
     */
    private int findCollapseIndex(TextView textView, String text, int textWidth, int maxLines) {
        TextPaint textPaint = textView.getPaint();
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, this.getLineSpacingMultiplier(), this.getLineSpacingExtra(), false);
        if (staticLayout.getLineCount() > maxLines) {
            int lineByOffset = staticLayout.getLineStart(maxLines);
            float unit = textPaint.measureText("...更多");
            int sumedSpendWidth = 0;
            // 从第maxLines行起点向前回退，直到腾出足够放下"...更多"的宽度
            float spendWidth = 0;
            // Steps back one character at a time until the removed characters are at least as wide
            // as the suffix, or the start of the text is reached.
            while (spendWidth < unit && sumedSpendWidth < lineByOffset) {
                sumedSpendWidth++;
                spendWidth = textPaint.measureText(text, lineByOffset - sumedSpendWidth, lineByOffset);
            }
            return lineByOffset - sumedSpendWidth;

        }
        return -1;
    }

    private void setupExpandable() {
        applyExpandableText(getText().toString(), 140, this, new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void applyExpandableText(String first, final int CONTENT_MIN_SHOW_LEN, final TextView textView, final OnClickListener onClickListener) {
        System.currentTimeMillis();
        if (textView == null) {
            return;
        }
        int viewWidth = textView.getWidth();
        // 根据宽度和最大行数确定出差值处
        CollapseSpan expandableSpan;
        // A zero width, as before layout, falls back to 1000 px for measuring.
        int integer = findCollapseIndex(textView, first, viewWidth == 0 ? 1000 : viewWidth, 3); // 3 max line
        if (integer >= 0 || first.length() > CONTENT_MIN_SHOW_LEN) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());// 必须设置，否则span无法点击
            // endIndex is the cut point capped at CONTENT_MIN_SHOW_LEN: 200-character text that
            // fits three lines is cut at 140, a cut found at 90 stays 90, and one found at 160
            // becomes 140. In every case it is below first.length(), so charAt stays in range.
            int endIndex = integer > CONTENT_MIN_SHOW_LEN || integer < 0 ? CONTENT_MIN_SHOW_LEN : integer;
            String expandText = first.substring(0, endIndex);
            if (first.charAt(endIndex) == '\n') {
                expandText = first.substring(0, endIndex);
            } else if (endIndex > 12) {
                expandText = first.substring(0, endIndex);
            }
            int endPosTemp = expandText.length();

            String showingContent = CommonUtils.concat(expandText, "...", "更多");
            SpannableString spannableString1 = new SpannableString(showingContent);
            String contentWhenShowAll = CommonUtils.concat(first, "...", "收起");
            SpannableString spannableString = new SpannableString(contentWhenShowAll);
            // Both spans hold the same SpannableString objects, so the ExpandSpan set on
            // spannableString1 afterwards is present when CollapseSpan shows that string again.
            expandableSpan = new CollapseSpan(this, textView, spannableString1, onClickListener);
            spannableString.setSpan(expandableSpan, first.length(), contentWhenShowAll.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ExpandSpan(this, textView, spannableString, onClickListener), endPosTemp, showingContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString1);
        } else {
            textView.setText(first);
        }

    }
}
