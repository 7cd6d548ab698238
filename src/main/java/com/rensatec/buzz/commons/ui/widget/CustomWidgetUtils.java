package com.rensatec.buzz.commons.ui.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.BuzzApplication;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.FontManager;
import com.rensatec.buzz.commons.ui.base.BaseActivity;

/**
 * Buzz theme toolkit
 * <p/>
 */
public class CustomWidgetUtils {
    private static final String TAG = "CustomWidgetUtils";

    /**
     * This method verifies if the View is not in Edit Mode and obtains the corresponding TypeFaces in order to be shown on the custom view.
     *
     * @param context  The current {@link android.content.Context}.
     * @param attrs    An AttributeSet containing the configuration.
     * @param defStyle An int containing style's configuration.
     * @param myTextView A {@link android.view.View} containing the current view.
     * @return A {@link android.graphics.Typeface} containing the corresponding font style.
     */
    public static Typeface onInitTypeface(final View myTextView, final Context context,
                                          final AttributeSet attrs, final int defStyle) {

        // Returns null in edit mode, when attrs is null, or when no FontManager can be reached.
        // The text style defaults to NORMAL.
        if (!myTextView.isInEditMode()) {
            FontManager.FontStyles fontStyle = null;
            FontManager.FontTextStyles textStyle = FontManager.FontTextStyles.NORMAL;

            if (attrs != null) {
                final TypedArray a = context.obtainStyledAttributes(attrs,
                        R.styleable.CustomTypeface, defStyle, 0);

                if (a != null) {
                    try {
                        // android:textStyle is read straight from the attribute set, where 1 is
                        // bold and 2 italic. Bold plus italic (3) stays NORMAL.
                        final int textStyleInt = attrs.getAttributeIntValue(
                                "http://schemas.android.com/apk/res/android", "textStyle", 0);

                        //Let's set the corresponding style that we used in our custom XML file
                        if (1 == textStyleInt) {
                            textStyle = FontManager.FontTextStyles.BOLD;
                        } else if (2 == textStyleInt) {
                            textStyle = FontManager.FontTextStyles.ITALIC;
                        }

                        // valueOf throws for a null or unknown name, and the catch then falls back
                        // to the default font.
                        fontStyle = FontManager.FontStyles.valueOf(a.getString(0));

                    } catch (final Throwable ignore) {
                        //Simply set default
                        fontStyle = FontManager.DEFAULT_FONT;
                    } finally {
                        // The TypedArray is recycled on every path, including after an exception.
                        a.recycle();
                    }
                } else {
                    fontStyle = FontManager.DEFAULT_FONT;
                }
            }

            if (fontStyle != null) {
                final FontManager manager = getFontManager(context);

                if (manager != null) {
                    // Obtain the corresponding typeface.
                    return manager.getTypeFace(fontStyle, textStyle);
                }
            }
        }

        return null;
    }

    /**
     * Obtains the FontManager of the BuzzApplication (Application class for Buzz Library) from current Context.
     *
     * @param context Current {@link android.content.Context}.
     * @return {@link com.rensatec.buzz.commons.ui.FontManager} of the application, or null if none is found.
     */
    public static FontManager getFontManager(final Context context) {
        FontManager ret;

        final BuzzApplication app = getBuzzApplication(context);
        if (app != null) {
            ret = app.getFontManager();
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Obtains the BuzzApplication (Application class for Buzz Library) from current Context.
     *
     * @param context Current {@link android.content.Context}.
     * @return {@link com.rensatec.buzz.BuzzApplication} containing the application for Buzz Library.
     */
    private static BuzzApplication getBuzzApplication(final Context context) {
        BuzzApplication ret = null;

        if (context != null) {

            // The application context is tried first, with an Activity's application as the
            // fallback. A null context, or an application that isn't a BuzzApplication, gives
            // null.
            final Context applicationContext = context.getApplicationContext();

            if (applicationContext instanceof BuzzApplication) {
                ret = (BuzzApplication) applicationContext;
            } else {
                if (context instanceof Activity) {
                    final Application app = ((Activity) context).getApplication();

                    if (app instanceof BuzzApplication) {
                        ret = (BuzzApplication) app;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Obtains the font style form Attributes
     *
     * @param context Current {@link android.content.Context}.
     * @param attrs    An AttributeSet containing the configuration.
     * @param defStyle An int containing style's configuration.
     */
    public static FontManager.FontStyles retrieveFontStyle(Context context, AttributeSet attrs, int defStyle) {
        // Null attrs, an empty value or an unknown name all give DEFAULT_FONT. Unknown names are
        // also logged.
        FontManager.FontStyles fontStyle = FontManager.DEFAULT_FONT;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTypeface, defStyle, 0);
            if (a != null) {
                try {
                    String style = a.getString(0);
                    if (!TextUtils.isEmpty(style)) {
                        // The attribute must match a constant name exactly, including case.
                        fontStyle = FontManager.FontStyles.valueOf(style);
                    }

                } catch (Throwable throwable) {
                    Tools.logThrowable(TAG, throwable);
                    fontStyle = FontManager.DEFAULT_FONT;
                } finally {
                    a.recycle();
                }
            }

        }
        return fontStyle;
    }

    /**
     * Obtains the corresponding {@link com.rensatec.buzz.commons.ui.FontManager.FontTextStyles}
     * for the received {@link android.util.AttributeSet}.
     *
     * @param attrs {@link android.util.AttributeSet} to obtain properties from.
     * @return The corresponding {@link com.rensatec.buzz.commons.ui.FontManager.FontTextStyles}.
     */
    public static FontManager.FontTextStyles retrieveTextStyle(final AttributeSet attrs) {
        final FontManager.FontTextStyles textStyle;
        try {

            // Null attrs throws here, so the method logs and returns NORMAL.
            final int textStyleInt = attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android", "textStyle", 0);

            //Let's set the corresponding style that we used in our custom XML file
            textStyle = retrieveTextStyleFromInt(textStyleInt);
        } catch (Throwable throwable) {
            Tools.logThrowable(TAG, throwable);
            return FontManager.FontTextStyles.NORMAL;
        }

        return textStyle;
    }

    /**
     * Obtains the corresponding {@link com.rensatec.buzz.commons.ui.FontManager.FontTextStyles}
     * for the received int.
     *
     * @param textStyleInt An int indicating the text style.
     * @return The corresponding {@link com.rensatec.buzz.commons.ui.FontManager.FontTextStyles}.
     */
    public static FontManager.FontTextStyles retrieveTextStyleFromInt(final int textStyleInt) {
        final FontManager.FontTextStyles textStyle;
        // 1 is bold and 2 italic. Anything else, including 3 for bold plus italic, gives NORMAL.
        if (1 == textStyleInt) {
            textStyle = FontManager.FontTextStyles.BOLD;
        } else if (2 == textStyleInt) {
            textStyle = FontManager.FontTextStyles.ITALIC;
        } else {
            textStyle = FontManager.FontTextStyles.NORMAL;
        }

        return textStyle;
    }

    /**
     * Obtains the corresponding {@link Typeface} for the received {@link com.rensatec.buzz.commons.ui.FontManager.FontStyles}
     * and the received {@link com.rensatec.buzz.commons.ui.FontManager.FontTextStyles}.
     *
     * @param context       Current {@link android.content.Context}.
     * @param fontStyle     {@link com.rensatec.buzz.commons.ui.FontManager.FontStyles} for selecting the font.
     * @param fontTextStyle {@link com.rensatec.buzz.commons.ui.FontManager.FontTextStyles} for selecting the font.
     * @return The corresponding {@link Typeface}.
     */
    public static Typeface retrieveTypeface(final Context context, final FontManager.FontStyles fontStyle,
                                            final FontManager.FontTextStyles fontTextStyle) {
        if (fontStyle != null) {

            // A typeface is found only when the context is a BaseActivity or directly wraps one.
            // Deeper wrapping, a non-activity context or a null font style gives null.
            if (context instanceof BaseActivity) {
                return CustomWidgetUtils.retrieveTypefaceFromContext(context, fontStyle, fontTextStyle);
            } else if (context instanceof ContextWrapper) {
                // Sometimes our context is wrapped with a second layer. Let's unwrap that.
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof BaseActivity) {
                    return CustomWidgetUtils.retrieveTypefaceFromContext(baseContext, fontStyle, fontTextStyle);
                }
            }
        }
        return null;
    }

    /**
     * Obtains the corresponding {@link Typeface} for the received {@link com.rensatec.buzz.commons.ui.FontManager.FontStyles}
     * and the received {@link com.rensatec.buzz.commons.ui.FontManager.FontTextStyles}.
     *
     * @param context       {@link android.content.Context} of this application.
     * @param fontStyle     {@link com.rensatec.buzz.commons.ui.FontManager.FontStyles} for selecting the font.
     * @param fontTextStyle {@link com.rensatec.buzz.commons.ui.FontManager.FontTextStyles} for selecting the font.
     * @return The corresponding {@link Typeface}.
     */
    private static Typeface retrieveTypefaceFromContext(final Context context, final FontManager.FontStyles fontStyle, final FontManager.FontTextStyles fontTextStyle) {
        final FontManager fontManager = CustomWidgetUtils.getFontManager(context);

        if (fontManager != null) {
            // Obtain the corresponding typeface.
            return fontManager.getTypeFace(fontStyle, fontTextStyle);
        }
        return null;
    }
}
