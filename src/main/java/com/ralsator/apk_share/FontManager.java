/*
 * Maps a fixed set of font keys to font files in the fonts asset folder and builds a Typeface from
 * the matching file. One shared instance is handed out by getInstance. Each getInstance call
 * replaces the static asset manager that later getFont calls read, so getInstance must run before
 * getFont.
 */
package com.ralsator.apk_share;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontManager {
    /**
     * Keys accepted by getFont. A key need not match its file name: ZAHRA_REGULAR's key has a
     * hyphen, while its file name uses underscores.
     */
    public static final String ROBOTO_LIGHT = "roboto_light";
    public static final String ROBOTO_REGULAR = "roboto_regular";
    public static final String ROBOTO_MEDIUM = "roboto_medium";
    public static final String ZAHRA_REGULAR= "zahra_arabic-regular";
    public static final String ZAHRA_BOLD = "zahra_arabic_bold";
    public static final String CAVIAR_DREAMS= "caviar_dreams";
    public static final String HACEN_ALGERIA = "hacen_algeria";
    public static final String ROUNDED_ELEGANCE = "rounded_elegance";
    public static final String COMFORTAA_LIGHT = "comfortaa_light";
    public static final String COMFORTAA_REGULAR = "comfortaa_regular";



    public static   FontManager instance ;
    private static AssetManager mAssetManager ;
    /**
     * Keeps the result of the last matching getFont call. A key with no case therefore returns the
     * previous typeface, or null before any match.
     */
    private Typeface typeface ;

    public static FontManager getInstance(AssetManager assetManager) {
        mAssetManager = assetManager;
        if (instance == null) {
            instance = new FontManager();

        }
        return instance;

    }
    /**
     * A new Typeface is created from assets on every call, with nothing cached per key. A null
     * fontName throws NullPointerException at the string switch.
     */
    public Typeface getFont(String fontName) {

        switch (fontName) {
            case ROBOTO_LIGHT:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/roboto_light.ttf");
                break;
            case ROBOTO_REGULAR:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/roboto_regular.ttf");
                break;
            case ROBOTO_MEDIUM:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/roboto_medium.ttf");
                break;
            case ZAHRA_REGULAR:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/zahra_arabic_regular.otf");
                break;
            case ZAHRA_BOLD:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/zahra_arabic_bold.otf");
                break;
            case CAVIAR_DREAMS:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/caviar_dreams.ttf");
                break;
            case HACEN_ALGERIA:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/hacen_algeria.ttf");
                break;
            case ROUNDED_ELEGANCE:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/rounded_elegance.ttf");
                break;
            case COMFORTAA_LIGHT:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/comfortaa_light.ttf");
                break;
            case COMFORTAA_REGULAR:
                typeface = Typeface.createFromAsset(mAssetManager, "fonts/comfortaa_regular.ttf");
                break;


        }

        return typeface;
    }


}
