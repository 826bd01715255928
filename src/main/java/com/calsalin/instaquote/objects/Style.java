/*
 * Holds the visual settings for drawing a quote. These are the main and "punch" fonts and sizes,
 * line spacing, alignment, colours stored as comma-separated strings, margin, case flags and a
 * user-picked Font. The copy constructor duplicates every field. The stepper methods change size,
 * spacing and margin by step values from Constants. parse turns a colour string into an ARGB that
 * the converted-colour getters pass to Color.argb.
 */
package com.calsalin.instaquote.objects;

import android.graphics.Color;

import com.calsalin.instaquote.helpers.Constants;

public class Style {

    private String fontName;

    private String fontNamePunch;

    private String fontFileName;

    private String fontFileNamePunch;

    private float lineSpacing;

    private int maxFontSize;

    private int maxFontSizePunch;

    private int labelFontSize;

    private String name;

    private String imageName;

    private int textAlignment;

    private String textColor;

    private int customTextColor;

    private String textColorPunch;

    private int textMargin;

    private boolean isSmallCaps;

    private boolean isUppercase;

    private boolean isPro;

    private int customPunchColor;

    //Font last selected by the user in the UI with control panel
    private Font customFont;

    /**
     * Leaves every numeric field at 0, which increaseFontSize treats as an unset size.
     */
    public Style() { }

    /**
     * Copies field by field. customFont ends up pointing at the same Font object, so changing that
     * object through one Style shows in the other. A field added to the class must also be copied
     * here, or copies lose it.
     */
    public Style(Style a_originalStyle) {
        this.fontName = a_originalStyle.fontName;
        this.fontFileName = a_originalStyle.fontFileName;
        this.fontNamePunch = a_originalStyle.fontNamePunch;
        this.fontFileNamePunch = a_originalStyle.fontFileNamePunch;
        this.lineSpacing = a_originalStyle.lineSpacing;
        this.maxFontSize = a_originalStyle.maxFontSize;
        this.maxFontSizePunch = a_originalStyle.maxFontSizePunch;
        this.labelFontSize = a_originalStyle.labelFontSize;
        this.name = a_originalStyle.name;
        this.imageName = a_originalStyle.imageName;
        this.textAlignment = a_originalStyle.textAlignment;
        this.textColor = a_originalStyle.textColor;
        this.customTextColor = a_originalStyle.customTextColor;
        this.textColorPunch = a_originalStyle.textColorPunch;
        this.textMargin = a_originalStyle.textMargin;
        this.isSmallCaps = a_originalStyle.isSmallCaps;
        this.isUppercase = a_originalStyle.isUppercase;
        this.isPro = a_originalStyle.isPro;
        this.customPunchColor = a_originalStyle.customPunchColor;
        this.customFont = a_originalStyle.customFont;
    }

    /**
     * A size of 0 is treated as unset, so the size starts from QUOTE_TEXT_DEFAULT_SIZE before one
     * QUOTE_TEXT_SIZE_STEP is added. Any other size just gains one step. No upper bound is
     * applied.
     */
    public void increaseFontSize() {
        if(this.maxFontSize == 0){
            this.maxFontSize = Constants.QUOTE_TEXT_DEFAULT_SIZE;
            this.maxFontSize+=Constants.QUOTE_TEXT_SIZE_STEP;
        } else {
            this.maxFontSize+=Constants.QUOTE_TEXT_SIZE_STEP;
        }
    }
    
    /**
     * Steps down only while the size is above QUOTE_MIN_TEXT_SIZE. The bound is checked before
     * subtracting, not after, so the result depends on how the step lines up with the minimum.
     */
    public void decreaseFontSize() {
        if(this.maxFontSize > Constants.QUOTE_MIN_TEXT_SIZE){
            this.maxFontSize-=Constants.QUOTE_TEXT_SIZE_STEP;
        }
    }
    /**
     * Ignores QUOTE_MIN_TEXT_SIZE and stops only once the size is 1 or less, so shrinking from
     * here can go lower than decreaseFontSize allows.
     */
    public void decreaseFontSizeFromView() {
            if(this.maxFontSize > 1){
                this.maxFontSize-=Constants.QUOTE_TEXT_SIZE_STEP;
            }
    }
    /**
     * Adds QUOTE_LINE_SPACING_MULTIPLY to the stored value, which getLineSpacingCalculated scales
     * later.
     */
    public void increaseLineSpacing() {
        this.lineSpacing += Constants.QUOTE_LINE_SPACING_MULTIPLY;
    }
    
    /**
     * No floor is applied here, unlike the font-size and margin steppers.
     */
    public void decreaseLineSpacing() {
        this.lineSpacing -= Constants.QUOTE_LINE_SPACING_MULTIPLY;
    }
    
    public void increaseTextMargin() {
        this.textMargin += Constants.QUOTE_TEXT_MARGIN_STEP;
    }

    /**
     * When the margin is already 0 or less, this adds a step instead of subtracting one. A
     * decrease from 0 therefore moves the margin up to QUOTE_TEXT_MARGIN_STEP.
     */
    public void decreaseTextMargin() {
        if(this.textMargin > 0){
            this.textMargin -= Constants.QUOTE_TEXT_MARGIN_STEP;
        } else {
            this.textMargin += Constants.QUOTE_TEXT_MARGIN_STEP;
        }
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontNamePunch() {
        return fontNamePunch;
    }

    public void setFontNamePunch(String fontNamePunch) {
        this.fontNamePunch = fontNamePunch;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }
    
    /**
     * Multiplies the stored value by QUOTE_LINE_SPACING_STEP; getLineSpacing returns the unscaled
     * value.
     */
    public float getLineSpacingCalculated() {
        return lineSpacing * Constants.QUOTE_LINE_SPACING_STEP;
    }

    /**
     * Takes an int and widens it to the float field, so fractional values come only through the
     * steppers or the copy constructor.
     */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public int getMaxFontSize() {
        return maxFontSize;
    }

    public void setMaxFontSize(int maxFontSize) {
        this.maxFontSize = maxFontSize;
    }

    public int getMaxFontSizePunch() {
        return maxFontSizePunch;
    }

    public void setMaxFontSizePunch(int maxFontSizePunch) {
        this.maxFontSizePunch = maxFontSizePunch;
    }

    public int getLabelFontSize() {
        return labelFontSize;
    }

    public void setLabelFontSize(int labelFontSize) {
        this.labelFontSize = labelFontSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * getCurrentFontSize and setCurrentFontSize read and write the same maxFontSize field as
     * getMaxFontSize and setMaxFontSize.
     */
    public int getCurrentFontSize() {
        return this.maxFontSize;
    }

    public void setCurrentFontSize(int currentFontSize) {
        this.maxFontSize = currentFontSize;
    }

    public int getTextAlignament() {
        return textAlignment;
    }

    public void setTextAlignment(int textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextColorPunch() {
        return textColorPunch;
    }

    public void setTextColorPunch(String textColorPunch) {
        this.textColorPunch = textColorPunch;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean isPro) {
        this.isPro = isPro;
    }
    
    public boolean isUpperCase() {
        return isUppercase;
    }
    
    public void setUpperCase(boolean uppercase) {
        this.isUppercase = uppercase;
    }
    
    /**
     * Parses textColor again on every call. A null textColor throws NullPointerException in split.
     */
    public int getTextConvertedColor() {
        ARGB argb = parse(this.textColor);
        return Color.argb(argb.getA(),argb.getR(),argb.getG(),argb.getB());
    }
    
    /**
     * Uses the same parsing as getTextConvertedColor, but reads textColorPunch.
     */
    public int getTextPunchConvertedColor() {
        ARGB argb = parse(this.textColorPunch);
        return Color.argb(argb.getA(),argb.getR(),argb.getG(),argb.getB());
    }

    /**
     * Expects "R,G,B" or "R,G,B,A" with no spaces around the numbers. Three parts get alpha 255,
     * and parts beyond the fourth are ignored. Fewer than three parts reach parts[3] and throw
     * ArrayIndexOutOfBoundsException. Non-numeric parts, or spaces around integer parts, throw
     * NumberFormatException.
     */
    public static ARGB parse(String str) {
        ARGB argb = null;
        String[] parts = str.split(",");
        if(parts!=null && parts.length == 3){
             argb = new ARGB(255,Integer.valueOf(parts[0]),Integer.valueOf(parts[1]),Integer.valueOf(parts[2]));
        } else if (parts!=null){
            // A fourth part that contains a dot is read as a 0–1 fraction and scaled, for example
            // "0.5" times 255 gives 127.5, which is truncated to 127. Without a dot the part is
            // read as a 0–255 integer, so "1" means alpha 1, not fully opaque.
            Integer intVal = parts[3].contains(".") ? (int)(Double.valueOf(parts[3]) * 255.0) : Integer.valueOf(parts[3]);
            argb = new ARGB(intVal,Integer.valueOf(parts[0]),Integer.valueOf(parts[1]),Integer.valueOf(parts[2]));
        }
        return argb;
    }

    public int getTextMargin() {
        return textMargin;
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
    }

    public int getCustomTextColor() {
        return customTextColor;
    }
    
    public void setCustomTextColor(int customColor) {
        this.customTextColor = customColor;
    }

    public String getFontFileName() {
        return fontFileName;
    }

    public void setFontFileName(String fontFileName) {
        this.fontFileName = fontFileName;
    }
    
    public String getFontFileNamePunch() {
        return fontFileNamePunch;
    }

    public void setFontFileNamePunch(String fontFileNamePunch) {
        this.fontFileNamePunch = fontFileNamePunch;
    }

    public Font getCustomFont()
    {
        return customFont;
    }

    public void setCustomFont(Font customFont)
    {
        this.customFont = customFont;
    }

    public boolean isSmallCaps() {
        return isSmallCaps;
    }

    public void setSmallCaps(boolean isSmallCaps) {
        this.isSmallCaps = isSmallCaps;
    }

    /**
     * Stored as a packed int, unlike textColorPunch, which goes through parse.
     */
    public int getCustomPunchColor() {
        return customPunchColor;
    }

    public void setCustomPunchColor(int customPunchColor) {
        this.customPunchColor = customPunchColor;
    }
}
