package com.alsabex.crypto;

/**
 * The colour that the sign of a 24 h change gives.
 */
public class CryptoCallObject {
	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
