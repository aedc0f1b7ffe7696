package com.drarerex.frame.provider.utils;

import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import java.util.Locale;

public final class TextUtilsFrame {

    private TextUtilsFrame() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    /**
     * @return true when the text holds more than white space.
     */
    public static boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean hasText(String text) {
        return isValid(text);
    }

    /**
     * @return the text without leading and trailing white space; null stays null.
     */
    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    public static boolean containsIgnoreCase(String text, String query) {
        return text != null && query != null && text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }

    public static String join(String delimiter, String... parts) {
        return TextUtils.join(delimiter, parts);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * @param style a {@link Typeface} style for the whole text, or null for none
     */
    public static CharSequence coloredSpan(String text, @ColorInt int color, Integer style) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style != null) {
            spannable.setSpan(new StyleSpan(style), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * @return the text with every match of the query, in any case, set in bold.
     */
    public static CharSequence highlightQuery(String text, String query) {
        if (!isNotEmpty(text) || !isValid(query)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerQuery = query.trim().toLowerCase(Locale.getDefault());
        for (int start = lowerText.indexOf(lowerQuery); start >= 0; start = lowerText.indexOf(lowerQuery, start + lowerQuery.length())) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + lowerQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Shows the text in the view, or hides the view when there is no text.
     */
    public static void setTextOrGone(CharSequence text, TextView textView) {
        textView.setText(text);
        textView.setVisibility(isNotEmpty(text) ? View.VISIBLE : View.GONE);
    }

    public static void setTextToView(String text, TextView textView) {
        setTextOrGone(text, textView);
    }

    /**
     * @return a short count: 999, 1.2K, 3.4M.
     */
    public static String formatCount(Long count) {
        long value = count == null ? 0 : count;
        if (value < 1000) {
            return String.valueOf(value);
        }
        int exponent = (int) (Math.log(value) / Math.log(1000));
        double scaled = value / Math.pow(1000, exponent);
        if (scaled >= 999.95 && exponent < 6) {
            exponent++;
            scaled = value / Math.pow(1000, exponent);
        }
        return String.format(Locale.US, "%.1f%c", scaled, "KMGTPE".charAt(exponent - 1));
    }

    /**
     * Compares dotted version names part by part as numbers ("1.10" is newer than "1.9").
     *
     * @return 1 when the first is newer, -1 when it is older, 0 when they are equal
     */
    public static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int a = i < firstParts.length ? parseVersionPart(firstParts[i]) : 0;
            int b = i < secondParts.length ? parseVersionPart(secondParts[i]) : 0;
            if (a != b) {
                return a > b ? 1 : -1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
