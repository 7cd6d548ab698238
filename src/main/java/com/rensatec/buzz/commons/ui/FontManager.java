package com.rensatec.buzz.commons.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.rensatec.buzz.commons.tools.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is on charge of manage Typefaces
 */
public class FontManager {

	private static final String TAG = "FontManager";

    /**
     * Font style based on resources under Assets
     */
	public enum FontStyles {

        /**
         * STAG_SANS reuses the Book file for BOLD, so NORMAL and BOLD resolve to the same asset
         * path and share one cached Typeface. Its ITALIC slot holds the Light file.
         */
        STAG_SANS("fonts/StagSansApp-Book.ttf","fonts/StagSansApp-Book.ttf","fonts/StagSansApp-Light.ttf"),
		HELVETICA_NEUE("fonts/HelveticaNeueLTStd-Roman.otf","fonts/HelveticaNeueLTStd-Md.otf","fonts/HelveticaNeueLTStd-Lt.otf");

        private String pathNormal, pathBold, pathItalic;

        FontStyles(String pathNormal, String pathBold, String pathItalic) {
            this.pathNormal = pathNormal;
            this.pathBold = pathBold;
            this.pathItalic = pathItalic;
        }

        /**
         * NORMAL, and any value not listed, maps to the normal path. A null style throws in the
         * switch.
         */
        private String getPathForStyle(FontTextStyles fontStyle) {
            String pathToReturn;
            switch (fontStyle) {
                case NORMAL:
                default:
                    pathToReturn = pathNormal;
                    break;
                case BOLD:
                    pathToReturn = pathBold;
                    break;
                case ITALIC:
                    pathToReturn = pathItalic;
                    break;
            }
            // An entry may leave its bold or italic path empty or null. That style then falls back
            // to the normal file.
            if (TextUtils.isEmpty(pathToReturn)) {
                pathToReturn = pathNormal;
            }
            return pathToReturn;
        }
	}

	/**
	 * Default Font that the application must use to set the Typeface
	 */
	public static final FontStyles DEFAULT_FONT = FontStyles.HELVETICA_NEUE;

    /**
	 * Font is bold
	 */
	public static final int FONT_BOLD_STYLE = 1;
	
	/**
	 * Font is bold italic
	 */
	public static final int FONT_BOLD_ITALIC = 2;

    /**
     * Text styles available for a font
     */
    public static enum FontTextStyles {
        NORMAL,
        BOLD,
        ITALIC
    }

	/**
	 * Cache hashmap to use loaded FONT, the key is the FONT assets path
	 */
	private Map<String, Typeface> loadedTypeFaces = new HashMap<String, Typeface>();

	/**
	 * Asset manager to load Assets of the Application
	 */
	private AssetManager assetManager;

	/**
	 * Default constructor
	 * 
	 * @param assetManager
	 *            Asset manager of the {@link android.content.Context}
	 */
	public FontManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	/**
	 * Get typeFace object based on a FontStyles
	 *
	 * @param fontStyles Font to returned
     * @param style Font style needed
	 * @return Typeface object obtained for getted style
	 */
	public Typeface getTypeFace(FontStyles fontStyles, FontTextStyles style) {
		Typeface typeface;

        String fontPath = fontStyles.getPathForStyle(style);
        // The cache is keyed by asset path, not by font and style, so styles that share a file get
        // the same instance.
        typeface = loadedTypeFaces.get(fontPath);

		if (typeface == null) {

            Tools.logLine(TAG, "Creating typeface from assets");

			// Creating a Typeface from assets is costly, so each path is loaded once. If creation
			// throws, nothing is cached and the next call tries again.
			typeface = Typeface.createFromAsset(assetManager, fontPath);
			this.loadedTypeFaces.put(fontPath, typeface);
		}

		return typeface;
	}

}
