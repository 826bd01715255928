package com.calsalin.instaquote.objects;

/**
 * One word of a quote, with the line it was typed on, where QuoteView drew it and whether it is
 * punched.
 */
public class Word {

	private String word;
	private int line;
	private int renderLine;
	private int wordX;
	private int wordY;
	private int width;
	private boolean pressed;

	public Word(String word, int line) {
		this.word = word;
		this.line = line;
	}

	public String getWord(boolean upperCase) {
		return upperCase ? word.toUpperCase() : word;
	}

	public String getWordWithSpace(boolean upperCase) {
		return getWord(upperCase) + " ";
	}

	public int getLine() {
		return line;
	}

	public int getRenderLine() {
		return renderLine;
	}

	public void setRenderLine(int renderLine) {
		this.renderLine = renderLine;
	}

	public int getWordX() {
		return wordX;
	}

	public void setWordX(int wordX) {
		this.wordX = wordX;
	}

	public int getWordY() {
		return wordY;
	}

	public void setWordY(int wordY) {
		this.wordY = wordY;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isPressed() {
		return pressed;
	}

	/**
	 * Toggles the punch: a tap punches the word, a second tap or a drag drops it.
	 */
	public void setPressed() {
		this.pressed = !this.pressed;
	}
}
