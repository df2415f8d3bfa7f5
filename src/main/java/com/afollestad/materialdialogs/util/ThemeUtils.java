/*
 * Helpers that read values from a Context's theme and resources, and tune colors, for dialog code.
 * Most theme readers obtain a one-entry TypedArray for a single attribute, read index 0 with a
 * default, and recycle it in a finally block, so the array is released even when reading fails.
 * createColorStateList turns a plain color into an enabled/disabled pair, and both
 * color-state-list readers use it when they find a raw color. The keyboard helpers cast the
 * DialogInterface to MaterialDialog and do nothing when the dialog has no input field.
 */
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.ArrayRes;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class ThemeUtils {

    @ColorInt
    public static int getDividerColor(Context context) {
        // Picks black or white from the lightness of the theme's primary text color. isColorDark
        // is true for dark colors, so dark text gives a black divider.
        int nameColor = resolveColor(context, android.R.attr.textColorPrimary);
        nameColor = isColorDark(nameColor) ? Color.BLACK : Color.WHITE;
        return adjustAlpha(nameColor, 0.3f);
    }

    /**
     * Scales only the alpha channel and keeps RGB as is; e.g. alpha 255 with factor 0.3 gives
     * round(76.5) = 77.
     */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr) {
        return resolveColor(context, attr, 0);
    }

    /**
     * Returns fallBackColor when the theme does not define the attribute; the two-argument
     * overload passes 0.
     */
    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr, int fallBackColor) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallBackColor);
        } finally {
            a.recycle();
        }
    }

    /**
     * A raw color value gets wrapped into a two-state list through createColorStateList. Anything
     * else is read as a state list, and def is returned when nothing resolves.
     */
    public static ColorStateList resolveColorStateList(Context context, @AttrRes int attr, ColorStateList def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            TypedValue tv = a.peekValue(0);
            //检测传入的值是否为null
            if (tv == null)
                return def;
            //颜色值
            if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return createColorStateList(context, tv.data);
            }
            // Covers attributes that reference a color state list resource rather than holding a
            // plain color.
            ColorStateList stateList = a.getColorStateList(0);
            if (stateList != null)
                return stateList;
            return def;
        } finally {
            a.recycle();
        }
    }

    /**
     * Resolves the resource with references followed. A plain color becomes a two-state list, and
     * a state-list resource is loaded directly.
     */
    public static ColorStateList getColorStateList2(Context context, @ColorRes int res) {
        final TypedValue value = new TypedValue();
        context.getResources().getValue(res, value, true);
        //颜色值
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return createColorStateList(context, value.data);
        }else {
            // Context.getColorStateList exists only from API 23, so API 22 and below use the
            // Resources method.
            if (Build.VERSION.SDK_INT <= 22)
                return context.getResources().getColorStateList(res);
            return context.getColorStateList(res);
        }
    }

    @ColorInt
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, @ColorRes int res) {
        return ContextCompat.getColor(context, res);
    }

    /**
     * If the attribute does not resolve, the fresh TypedValue keeps a null string and null is
     * returned.
     */
    public static String resolveString(Context context, @AttrRes int attr) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, outValue, true);
        return (String) outValue.string;
    }

    /**
     * Encodes gravity as the integers resolveGravity decodes; START and any other value map to 0.
     */
    private static int gravityToInt(GravityEnum e) {
        switch (e) {
            default:
                return 0;
            case CENTER:
                return 1;
            case END:
                return 2;
        }
    }

    /**
     * The default is encoded with gravityToInt, so a missing attribute returns def, and any
     * unknown integer falls to START.
     */
    public static GravityEnum resolveGravity(Context context, @AttrRes int attr, GravityEnum def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            switch (a.getInt(0, gravityToInt(def))) {
                case 1:
                    return GravityEnum.CENTER;
                case 2:
                    return GravityEnum.END;
                default:
                    return GravityEnum.START;
            }
        } finally {
            a.recycle();
        }
    }

    public static Drawable resolveDrawable(Context context, @AttrRes int attr) {
        return resolveDrawable(context, attr, (Drawable) null);
    }

    /**
     * def replaces the drawable only when the theme yields none; the public overload passes null,
     * so it may return null.
     */
    private static Drawable resolveDrawable(Context context, @AttrRes int attr, Drawable def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable d = a.getDrawable(0);
            return d == null && def != null ? def : d;
        } finally {
            a.recycle();
        }
    }

    /**
     * Returns -1 when the attribute is absent, so callers can tell it apart from a real size.
     */
    public static int getDimensionPixelSize(Context context, @AttrRes int attr) {
        return getDimensionPixelSize(context, attr, -1);
    }

    private static int getDimensionPixelSize(Context context, @AttrRes int attr, int defValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, defValue);
        } finally {
            a.recycle();
        }
    }

    public static boolean resolveBoolean(Context context, @AttrRes int attr, boolean defValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, defValue);
        } finally {
            a.recycle();
        }
    }

    public static boolean resolveBoolean(Context context, @AttrRes int attr) {
        return resolveBoolean(context, attr, false);
    }

    /**
     * Weights RGB by perceived brightness and inverts it. White gives lightness 0 (not dark), gray
     * 127 gives about 0.502 (dark), and gray 128 gives about 0.498 (not dark).
     */
    public static boolean isColorDark(@ColorInt int color) {
        double lightness = 1.0 - ((0.299 * Color.red(color)) + (0.587 * Color.green(color)) + (0.114 * Color.blue(color))) / 255.0;
        return lightness >= 0.5;
    }

    public static void setBackground(View v, Drawable d) {
        // View.setBackground was added in API 16 (JELLY_BEAN); older devices need the deprecated
        // setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
    }

    /**
     * The dialog must be a MaterialDialog, or the cast throws.
     */
    public static void showKeyboard(@NonNull DialogInterface dialog, @NonNull final MaterialDialog.Builder builder) {
        final MaterialDialog md = (MaterialDialog) dialog;
        if (md.getInputEditText() == null) return;
        // Posting defers the focus and IME request until the field's pending view work has run,
        // rather than calling them during the show callback.
        md.getInputEditText().post(new Runnable() {
            @Override
            public void run() {
                md.getInputEditText().requestFocus();
                final InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(md.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Uses the window token of the focused view, or else the dialog's root view, and skips hiding
     * when neither is attached to a window.
     */
    public static void hideKeyboard(@NonNull DialogInterface dialog, @NonNull final MaterialDialog.Builder builder) {
        final MaterialDialog md = (MaterialDialog) dialog;
        if (md.getInputEditText() == null) return;
        final InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View windowToken = md.getCurrentFocus();
            IBinder iBinder;
            if (windowToken != null) {
                iBinder = windowToken.getWindowToken();
            } else {
                iBinder = md.getView().getWindowToken();
            }
            if (iBinder != null) {
                imm.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    /**
     * A widgetColor of 0 is replaced by the theme's primary text color. Disabled uses 40% of the
     * color's alpha, e.g. alpha 255 becomes 102.
     */
    public static ColorStateList createColorStateList(Context context, int widgetColor) {
        int defaultColor = resolveColor(context, android.R.attr.textColorPrimary);
        if (widgetColor == 0) widgetColor = defaultColor;
        final int fabDisabled = adjustAlpha(widgetColor, 0.4f);
        // ColorStateList picks the first matching spec, and the empty spec matches every state, so
        // the disabled entry must come first or it never applies.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // Disabled
                new int[]{} // Enabled
        };
        final int[] colors = new int[]{
                fabDisabled, // Disabled
                widgetColor, // Enabled
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Returns null for resource id 0. Entries that are not colors become 0, and the TypedArray is
     * recycled after copying.
     */
    public static int[] getColorArray(@NonNull Context context, @ArrayRes int colorResArray) {
        if (colorResArray == 0) return null;
        TypedArray typedArray = context.getResources().obtainTypedArray(colorResArray);
        int[] choiceColors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            choiceColors[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        return choiceColors;
    }

    /**
     * A null or empty array returns false; otherwise each element's equals is tested against item.
     */
    public static <T> boolean contains(@NonNull T item, @Nullable T[] arr) {
        if (arr == null || arr.length == 0)
            return false;
        for (T i : arr) {
            if (i.equals(item)) return true;
        }
        return false;
    }
}
