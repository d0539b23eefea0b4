/*
 * Wraps one font entry from a React Native configuration map, read through the keys font, fontWeb,
 * fileName and src, and resolves a Typeface from the font value once, at construction. The font,
 * fontWeb and fileName getters fall back to an empty string when no map was given, so a null
 * config still builds a Typeface from an empty font name.
 */
package com.rennotra;

import android.content.Context;
import android.graphics.Typeface;

import com.lorsavan.SharedFunctions;
import com.facebook.react.bridge.ReadableMap;

public class FontModel {

    private Typeface typeface;
    private ReadableMap configFromReactNative;

    public FontModel(Context context, ReadableMap confiFromReactNative, SharedFunctions.Fontstyle fontstyle){
        // The map has to be stored before getFont is called on the next line, because getFont
        // reads this field.
        this.configFromReactNative = confiFromReactNative;
        this.typeface = SharedFunctions.getTypefaceFromConfiguration(context, fontstyle, getFont());
    }

    public String getFont(){
        if(configFromReactNative != null)
            return configFromReactNative.getString("font");
        else
            return "";
    }

    public String getFontWeb(){
        if(configFromReactNative != null)
            return configFromReactNative.getString("fontWeb");
        else
            return "";
    }

    public String getFileName(){
        if(configFromReactNative != null)
            return configFromReactNative.getString("fileName");
        else
            return "";
    }

    public String getWebSrc(){
        return configFromReactNative.getString("src");
    }

    public Typeface getTypeface() {
        return typeface;
    }

}
