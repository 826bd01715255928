package com.calsalin.instaquote.objects;

/**
 * A colour split into alpha, red, green and blue, each 0 to 255.
 */
public class ARGB {

	private int a, r, g, b;

	public ARGB(int a, int r, int g, int b) {
		this.a = a;
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public int getA() {
		return a;
	}

	public int getR() {
		return r;
	}

	public int getG() {
		return g;
	}

	public int getB() {
		return b;
	}
}
