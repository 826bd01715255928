/*
 * Holds app configuration read through Gson: each field is bound to a JSON key by @SerializedName,
 * so renaming a Java field keeps the mapping, but changing a key string breaks it. Beside plain
 * accessors for purchase texts, image names, quotes, fonts and styles, getRandomQuote picks one
 * quote uniformly from the loaded list.
 */
package com.calsalin.instaquote.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Random;

public class Config {

    @SerializedName("iap")
    private ArrayList<BackgroundPack> iap;

    @SerializedName("quotes")
    private ArrayList<Quote> quotes;

    @SerializedName("fonts")
    private ArrayList<Font> fonts;

    @SerializedName("styles")
    private ArrayList<Style> styles;

    @SerializedName("IAPVersionName")
    private String IAPVersionName;

    @SerializedName("IAPTitleText")
    private String IAPTitleText;

    @SerializedName("IAPBuyButtonText")
    private String IAPBuyButtonText;

    @SerializedName("IAPImageNames")
    private ArrayList<String> IAPImageNames;

    /**
     * This is a primitive int, so when nothing sets it, it stays at 0; the list and string fields
     * stay null instead.
     */
    @SerializedName("IAPWaterMarkPromptDaysInterval")
    private int IAPWaterMarkPromptDaysInterval;

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it alter
     * this config; the other list getters behave the same way.
     */
    public ArrayList<BackgroundPack> getIap() {
        return iap;
    }

    public void setIap(ArrayList<BackgroundPack> iap)
    {
        this.iap = iap;
    }

    public String getIAPVersionName() {
        return IAPVersionName;
    }

    public void setIAPVersionName(String IAPVersionName) {
        this.IAPVersionName = IAPVersionName;
    }

    public String getIAPBuyButtonText() {
        return IAPBuyButtonText;
    }

    public void setIAPBuyButtonText(String IAPBuyButtonText) {
        this.IAPBuyButtonText = IAPBuyButtonText;
    }

    public String getIAPTitleText() {
        return IAPTitleText;
    }

    public void setIAPTitleText(String IAPTitleText) {
        this.IAPTitleText = IAPTitleText;
    }

    public ArrayList<String> getIAPImageNames() {
        return IAPImageNames;
    }

    public void setIAPImageNames(ArrayList<String> IAPImageNames) {
        this.IAPImageNames = IAPImageNames;
    }
    public int getIAPWaterMarkPromptDaysInterval() {
        return IAPWaterMarkPromptDaysInterval;
    }

    public void setIAPWaterMarkPromptDaysInterval(int IAPWaterMarkPromptDaysInterval) {
        this.IAPWaterMarkPromptDaysInterval = IAPWaterMarkPromptDaysInterval;
    }

    public ArrayList<Quote> getQuotes()
    {
        return quotes;
    }

    public void setQuotes(ArrayList<Quote> quotes)
    {
        this.quotes = quotes;
    }

    public ArrayList<Font> getFonts()
    {
        return fonts;
    }

    public void setFonts(ArrayList<Font> fonts)
    {
        this.fonts = fonts;
    }

    public ArrayList<Style> getStyles()
    {
        return styles;
    }

    public void setStyles(ArrayList<Style> styles) { this.styles = styles; }

    /**
     * Returns null when quotes is null or empty, so callers must check the result. Otherwise
     * nextInt(size) gives an index in [0, size), for example 0 to 2 for three quotes.
     */
    public Quote getRandomQuote() {
        Quote q = null;

        if (this.quotes != null && !this.quotes.isEmpty()) {
            // A fresh Random is created on every call, so the sequence of picks cannot be
            // reproduced.
            Random randomGenerator = new Random();
            q = this.quotes.get(randomGenerator.nextInt(this.quotes.size()));
        }
        return q;
    }
}
