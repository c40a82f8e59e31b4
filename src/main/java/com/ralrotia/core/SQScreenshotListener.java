package com.ralrotia.core;

import android.graphics.Bitmap;

/**
 * The game hands the SDK its current picture for the float's screenshot entry.
 */
public interface SQScreenshotListener {
	/**
	 * MoveView reads the returned bitmap's width and height, so this must not return null.
	 */
	public Bitmap createScreenshot();
}
