/*
 * Walks a view tree recursively and sets one cached asset font on every TextView while keeping
 * each view's style. Also turns a password into the lower-case hex SHA-1 digest of its UTF-8
 * bytes.
 */
package com.lorvevia.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Shared view helpers: the app's font and the password digest. */
public class ViewUtils {
    /**
     * Loaded at the first TextView met and then reused for the whole process. A tree with no
     * TextView never loads it.
     */
    private static Typeface font;

    /** Gives every text view of the tree the app's font from assets. */
    public static void applyStyle(Context context, View view) {
        if (view instanceof TextView) {
            if (font == null) {
                font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            }
            ((TextView) view).setTypeface(font, ((TextView) view).getTypeface() == null ? Typeface.NORMAL : ((TextView) view).getTypeface().getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyStyle(context, group.getChildAt(i));
            }
        }
    }

    /** SHA-1 of the password, in lower-case hex. */
    public static String encryptPassword(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x prints each byte as two hex digits, negatives included (-1 gives "ff"), so the
            // 20 digest bytes always give 40 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
