/*
 * Mutable pair of pixel dimensions returned by DeviceInfo.getScreenSize.
 */
package com.lorvilix.appwall;

/**
 * Pixel width and height of a display.
 */
public final class ScreenSize {
	public int width;
	public int height;
}
