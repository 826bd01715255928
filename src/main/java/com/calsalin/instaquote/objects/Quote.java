/*
 * Holds a quote's text and author, its Style, layout width and top-left position, plus per-word
 * lists derived from the text and the author. setText and setBy rebuild those lists on every call.
 */
package com.calsalin.instaquote.objects;

import java.util.ArrayList;

public class Quote {
 
	private String text; //The main quote
	private String by; //The person who said the quote
	private boolean customBackground; // true if the user set the background manually
	private Style style; //The styling associated with this quote
	private int layoutWidth; //The view width
	private int x,y; //Coordinates of the top left corner of the text

	private ArrayList<Word> textWords;
	private ArrayList<Word> byWords;

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		if (text != null) {
			textWords = new ArrayList<Word>();
			String[] lines = text.trim().split("\\n");
			for (int i = 0; i < lines.length; i++) {
				String[] words = lines[i].trim().split("\\s");
				for (int j = 0; j < words.length; j++) {
					textWords.add(new Word(words[j],i));
				}
			}
		} else {
			this.textWords = null;
		}
		this.text = text;
	}

	public String getBy() {
		return by;
	}
	
	/**
	 * Uses the same splitting as setText, but fills byWords.
	 */
	public void setBy(String by) {
		if (by != null) {
			byWords = new ArrayList<Word>();
			String[] lines = by.trim().split("\\n");
			for (int i = 0; i < lines.length; i++) {
				String[] words = lines[i].trim().split("\\s");
				for (int j = 0; j < words.length; j++) {
					byWords.add(new Word(words[j],i));
				}
			}
		} else {
			this.byWords = null;
		}
		this.by = by;
		
	}

	/**
	 * Appends "\n - " and the author only when by is non-null and non-empty. For example, text
	 * "Hi" with by "Ann" gives "Hi\n - Ann".
	 */
	public String getFullQuote() {
		return by != null && !by.equalsIgnoreCase("") ? text + "\n - " + by
				: text;
	}

	public int getX() {
		return x;
	}

	public void setX(int positionLeft) {
		this.x = positionLeft;
	}

	public int getY() {
		return y;
	}

	public void setY(int positionTop) {
		this.y = positionTop;
	}

	public boolean hasCustomBackground() {
		return customBackground;
	}

	public void setCustomBackground(boolean customBackground) {
		this.customBackground = customBackground;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}
	
	/**
	 * Returns true when either string is non-empty. Nothing is trimmed, so a whitespace-only
	 * string still counts.
	 */
	public boolean hasText() {
		int textLength = 0;
		if (text != null && !text.equalsIgnoreCase(""))
			textLength += text.length();
		if (by != null && !by.equalsIgnoreCase(""))
			textLength += by.length();
		return textLength > 0 ? true : false;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public void setLayoutWidth(int layoutWidth) {
		this.layoutWidth = layoutWidth;
	}

	public ArrayList<Word> getTextWords() {
		return textWords;
	}

	/**
	 * Replaces the list without touching text, so the two can disagree until setText runs again.
	 */
	public void setTextWords(ArrayList<Word> textWords) {
		this.textWords = textWords;
	}

	public ArrayList<Word> getByWords() {
		return byWords;
	}

	public void setByWords(ArrayList<Word> byWords) {
		this.byWords = byWords;
	}
	
}
