/*
 * Turns HTML or spanned text into text whose URL spans are replaced by press-aware clickable
 * spans, which report the link's index and URL to a SpanClickListener. Text comes from XML
 * attributes (a format mask filled with anchors built from comma-separated names and links) or
 * from the setText overloads, optionally with leading image spans. A shared movement method tracks
 * which span is pressed across touch events and toggles its colours and selection. Two flags tie
 * link clicks to the view's own clicks: a link click swallows the next wrapped view click, and a
 * long click blocks link clicks until the next ACTION_DOWN.
 */
package com.dorrorel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LinksClickableTextView extends EllipsizeExtendTextView {

    /**
     * Raw text before link processing, kept so setSpanClickListener can rebuild the spans with a
     * new listener.
     */
    private CharSequence mText;
    private static final int DEFAULT_LINK_COLOR = 0xFF0088FF;
    private static final int DEFAULT_LINK_BACKGROUND_COLOR = 0x00000000; // transparent
    /**
     * The four colours are copied into each TouchableSpan when it is created, so existing spans
     * keep the colours they were built with.
     */
    private int mLinkColor;
    private int mPressedLinkColor;
    private int mLinkBackgroundColor;
    private int mPressedLinkBackgroundColor;
    private boolean mUnderline;
    /**
     * Set by a link click, then read and cleared by the wrapper installed in setOnClickListener.
     */
    private boolean mLinksClicked;
    // set when a long click happens so that the following link click is ignored
    private boolean mLongClickPerformed = false;

    public LinksClickableTextView(Context context) {
        super(context);
        init(context, null);
    }

    public LinksClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinksClickableTextView);
            mLinkColor = typedArray.getColor(R.styleable.LinksClickableTextView_lctLinkColor, DEFAULT_LINK_COLOR);
            // Defaults to the normal link colour, so pressing changes no colour unless this
            // attribute is set.
            mPressedLinkColor = typedArray.getColor(R.styleable.LinksClickableTextView_lctPressedLinkColor, mLinkColor);
            mLinkBackgroundColor = typedArray.getColor(R.styleable.LinksClickableTextView_lctLinkBackgroundColor, DEFAULT_LINK_BACKGROUND_COLOR);
            mPressedLinkBackgroundColor = typedArray.getColor(R.styleable.LinksClickableTextView_lctPressedLinkBackgroundColor, DEFAULT_LINK_BACKGROUND_COLOR);
            mUnderline = typedArray.getBoolean(R.styleable.LinksClickableTextView_lctUnderline, false);

            // The mask is a format string, and its specifiers are filled with the anchors built
            // from the names and links.
            String mask = typedArray.getString(R.styleable.LinksClickableTextView_lctTextMask);

            if (mask != null) {
                String textNames = typedArray.getString(R.styleable.LinksClickableTextView_lctTextNames);
                String textLinks = typedArray.getString(R.styleable.LinksClickableTextView_lctLinks);

                if (textNames != null && textLinks != null) {
                    // Splitting on commas means names and links cannot contain commas. Names
                    // "Terms,Privacy" with two links and the mask "Read %1$s and %2$s" become two
                    // anchors substituted in order.
                    String[] names = textNames.split(",");
                    String[] links = textLinks.split(",");

                    // Pairs are matched by index, so the counts must agree or an
                    // IllegalArgumentException is thrown.
                    if (names.length != links.length) {
                        throw new IllegalArgumentException("在格式化字符串时,名字和链接数量必须相同!");
                    }
                    List<Object> argumentList = new ArrayList<>();
                    for (int i = 0; i < names.length; i++) {
                        argumentList.add(addLink(names[i], links[i]));
                    }
                    mask = String.format(Locale.getDefault(), mask, argumentList.toArray());
                }
            }

            // A mask with no names or links is still used, unformatted.
            if (mask != null) {
                mText = mask;
                // The mask is a String, not Spanned, so attachListener parses it as HTML. No
                // listener is attached yet, so a tap only sets mLinksClicked until
                // setSpanClickListener is called.
                setText(attachLink(mask, null));
            }
            typedArray.recycle();
        }
        // This runs with or without attrs. The movement method is what routes touches to the
        // clickable spans.
        setLinksClickable(true);
        setMovementMethod(ClickableLinkMovementMethod.getInstance());
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // A wrapper is registered even when l is null, and it clears mLinksClicked after every
        // view click. Only the single click that follows a link tap is swallowed.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null)
                    if (!mLinksClicked)
                        l.onClick(LinksClickableTextView.this);
                mLinksClicked = false;
            }
        });
    }

    public void setText(CharSequence text, SpanClickListener spanClickListener) {
        mText = text;
        setText(attachLink(text, spanClickListener));
    }

    public void setText(CharSequence text, List<Integer> drawableIds, SpanClickListener spanClickListener) {
        // A null or empty list takes the path with no images.
        if (drawableIds == null || drawableIds.size() == 0) {
            setText(text, spanClickListener);
        } else {
            mText = text;
            // mText keeps only the text, not the image prefix.
            setText(parseForeImg(attachLink(text, spanClickListener), drawableIds));
        }
    }

    /**
     * Prepends "#%i%#  " for each drawable and covers it with a CenteredImageSpan. Two ids give
     * "#%0%#  #%1%#  text", with spans 0-5 and 7-12; the text's own spans are kept. drawableIds
     * must not be null.
     */
    public CharSequence parseForeImg(CharSequence text, List<Integer> drawableIds) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < drawableIds.size(); i++) {
            builder.append("#%");
            builder.append(i);
            builder.append("%#  ");
        }
        String imgPlaceHolder = builder.toString();
        // The placeholders sit at the start, so their offsets in imgPlaceHolder are the same as in
        // spanBuilder.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(imgPlaceHolder).append(text);
        for (int i = 0; i < drawableIds.size(); i++) {
            // Each placeholder is unique within the prefix: "#%1%#" never matches inside "#%10%#",
            // because the closing "%" must follow the 1 directly.
            String placeHolder = "#%" + i + "%#";
            CenteredImageSpan centeredImageSpan = new CenteredImageSpan(getContext(), drawableIds.get(i));
            spanBuilder.setSpan(centeredImageSpan, imgPlaceHolder.indexOf(placeHolder), imgPlaceHolder.indexOf(placeHolder) + placeHolder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanBuilder;
    }


    public SpannableStringBuilder attachLink(CharSequence text, final SpanClickListener spanClickListener) {
        // Delegates to attachListener; Spanned input keeps its spans and is not parsed as HTML.
        return attachListener(text, spanClickListener);
    }

    private SpannableStringBuilder attachListener(CharSequence text, final SpanClickListener spanClickListener) {
        SpannableStringBuilder textBuilder;
        if (text instanceof Spanned) {
            textBuilder = attachClickableLink((Spanned) text, spanClickListener);
        } else {
            // Plain text is treated as HTML: line breaks become <br/>, and spaces become &nbsp; unless it contains links
            CharSequence sequence;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Spaces become &nbsp; so runs of spaces survive HTML parsing. This is skipped
                // when an anchor is present, which needs the space before href. Only the "<font
                // color" tag gets its space back.
                if (text.toString().contains("<a href")) {
                    // Without the &nbsp; step, HTML parsing collapses runs of spaces in text that
                    // has an anchor.
                    sequence = text.toString().replace("\n", "<br/>");
                } else {
                    sequence = text.toString().replace("\n", "<br/>").replace(" ", "&nbsp;");
                    if (sequence.toString().contains("<font&nbsp;color")) {
                        sequence = sequence.toString().replace("<font&nbsp;color", "<font color");
                    }
                }
                // The N+ overload with legacy mode; the branch below is otherwise identical but
                // uses the single-argument form available on older versions.
                textBuilder = attachClickableLink(Html.fromHtml(sequence.toString(), Html.FROM_HTML_MODE_LEGACY), spanClickListener);
            } else {
                if (text.toString().contains("<a href")) {
                    sequence = text.toString().replace("\n", "<br/>");
                } else {
                    sequence = text.toString().replace("\n", "<br/>").replace(" ", "&nbsp;");
                    if (sequence.toString().contains("<font&nbsp;color")) {
                        sequence = sequence.toString().replace("<font&nbsp;color", "<font color");
                    }
                }
                textBuilder = attachClickableLink(Html.fromHtml(sequence.toString()), spanClickListener);
            }
        }
        return textBuilder;
    }

    public void setSpanClickListener(SpanClickListener spanClickListener) {
        // Rebuilds the spans from the stored text, so the new listener replaces the old one. With no
        // stored text (no mask and no setText with a listener) there are no links to rebuild.
        if (mText != null) setText(attachLink(mText, spanClickListener));
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Ignore invalid selection ranges
        if (selStart == -1 || selEnd == -1) {
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reset the text to clear a leftover selection when a new touch starts
        if (getSelectionStart() != getSelectionEnd() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            CharSequence text = getText();
            setText(null);
            setText(text);
        }
        // Each new gesture clears the long-click flag, so a long click blocks link clicks only
        // within its own gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLongClickPerformed = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // The flag is set before super, so a span click later in the same gesture sees it and does
        // nothing.
        mLongClickPerformed = true;
        return super.performLongClick();
    }

    @Override
    public boolean performLongClick(float x, float y) {
        mLongClickPerformed = true;
        return super.performLongClick(x, y);
    }

    private SpannableStringBuilder attachClickableLink(Spanned spanned, SpanClickListener clickListener) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);

        // The loop index becomes the position reported to the listener, following the order in
        // which getSpans returns the URL spans.
        URLSpan[] urlSpans = strBuilder.getSpans(0, strBuilder.length(), URLSpan.class);
        for (int i = 0; i < urlSpans.length; i++)
            strBuilder = attachClickableLink(strBuilder, i, urlSpans[i], clickListener);

        return strBuilder;
    }

    private SpannableStringBuilder attachClickableLink(SpannableStringBuilder strBuilder,
                                                       final int position,
                                                       final URLSpan span,
                                                       final SpanClickListener clickListener) {
        // Start, end and flags are read before the URLSpan is removed, and the new span reuses
        // them so it covers the same range and behaves the same on edits.
        final int spanStart = strBuilder.getSpanStart(span);
        final int spanEnd = strBuilder.getSpanEnd(span);
        final int spanFlag = strBuilder.getSpanFlags(span);

        ClickableSpan theNewSpan = new TouchableSpan(mLinkColor, mPressedLinkColor,
                mLinkBackgroundColor, mPressedLinkBackgroundColor) {
            @Override
            public void onClick(View widget) {
                if (!mLongClickPerformed) {
                    mLinksClicked = true;
                    if (clickListener != null) {
                        // The removed URLSpan is still captured here, so its URL can be read after
                        // removal.
                        clickListener.onClick(widget, position, span.getURL());
                    }
                }
            }
        };

        strBuilder.setSpan(theNewSpan, spanStart, spanEnd, spanFlag);
        // URLSpan is itself a ClickableSpan that opens its URL, so removing it leaves only the new
        // span for LinkMovementMethod to click.
        strBuilder.removeSpan(span);

        return strBuilder;
    }

    /**
     * One instance is shared by every view of this class, so mPressedSpan refers to the span
     * pressed by the latest ACTION_DOWN in any of them.
     */
    private static class ClickableLinkMovementMethod extends LinkMovementMethod {
        private static ClickableLinkMovementMethod sSingleton;
        private TouchableSpan mPressedSpan;

        public static ClickableLinkMovementMethod getInstance() {
            if (sSingleton == null) {
                sSingleton = new ClickableLinkMovementMethod();
            }
            return sSingleton;
        }

        @Override
        public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPressedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    // Selecting the span's range highlights it while the finger is down.
                    Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan),
                            spannable.getSpanEnd(mPressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                TouchableSpan touchedSpan = getPressedSpan(textView, spannable, event);
                // Leaving the span cancels the press. Moving back onto it does not press it again,
                // so the release then clicks nothing.
                if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                // For the release and any other action, super runs only while a span is still
                // pressed. LinkMovementMethod clicks a span on ACTION_UP.
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(false);
                    super.onTouchEvent(textView, spannable, event);
                }
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }
            // Every event handed to this method is reported as consumed.
            return true;
        }

        private TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

            // Converts view coordinates into layout coordinates. A touch at x = 50 with 10px total
            // left padding and scrollX 0 gives 40.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            // The result is the nearest character offset on that line. A touch past the end of a
            // line maps to the line's last offset.
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length query also returns spans that start or end at off, so at a boundary
            // between two spans the first one returned wins.
            TouchableSpan[] touchedSpans = spannable.getSpans(off, off, TouchableSpan.class);
            TouchableSpan touchedSpan = null;
            if (touchedSpans.length > 0) {
                touchedSpan = touchedSpans[0];
            }
            return touchedSpan;
        }
    }

    /**
     * It does not call super, so ClickableSpan's default colour and underline are not applied.
     * Underlining follows mUnderline, which attrs default to false.
     */
    private abstract class ClickableNoUnderlineSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(mUnderline);
        }
    }

    /**
     * This is an inner class, so each span holds its view's mUnderline through the parent's
     * updateDrawState.
     */
    public abstract class TouchableSpan extends ClickableNoUnderlineSpan {
        private boolean mPressed;
        private int mNormalTextColor;
        private int mPressedTextColor;
        private int mNormalBackgroundColor = 0;
        private int mPressedBackgroundColor = 0;

        TouchableSpan(int normalTextColor, int pressedTextColor,
                      int normalBackgroundColor, int pressedBackgroundColor) {
            mNormalTextColor = normalTextColor;
            mPressedTextColor = pressedTextColor;
            mNormalBackgroundColor = normalBackgroundColor;
            mPressedBackgroundColor = pressedBackgroundColor;
        }

        /**
         * Only the flag changes here; the colours switch at the next redraw through
         * updateDrawState.
         */
        void setPressed(boolean isSelected) {
            mPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mPressed ? mPressedTextColor : mNormalTextColor);
            // The attribute default is 0, which draws no background.
            ds.bgColor = mPressed ? mPressedBackgroundColor : mNormalBackgroundColor;
        }
    }

    public static String addLink(String text, String url) {
        // The output contains "<a href", so text built from it keeps its plain spaces in
        // attachListener.
        return "<a href= '" + url + "'>" + text + "</a>";
    }

    /**
     * position is the URL span's index in the order getSpans returned; url comes from the replaced
     * URLSpan.
     */
    public interface SpanClickListener {
        void onClick(View widget, int position, String url);
    }
}
