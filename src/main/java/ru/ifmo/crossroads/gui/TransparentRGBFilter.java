/*
 * Image filter that makes each pixel whose color is near a key color fully transparent and every
 * other pixel fully opaque, keeping its RGB channels.
 */
package ru.ifmo.crossroads.gui;

import java.awt.image.RGBImageFilter;

public class TransparentRGBFilter extends RGBImageFilter {

    private int pixel;
    private int delta;

    public TransparentRGBFilter(int pixel, int delta) {
        // The key's alpha bits are dropped so that only RGB enters the distance.
        this.pixel = pixel & 0x00FFFFFF;
        this.delta = delta;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        rgb &= 0x00FFFFFF;
        // Sum of per-channel differences; colors close to the key pixel become fully transparent
        int dist = Math.abs((rgb & 0x000000FF) - (pixel & 0x000000FF))
                + Math.abs(((rgb & 0x0000FF00) >> 8) - ((pixel & 0x0000FF00) >> 8))
                + Math.abs(((rgb & 0x00FF0000) >> 16) - ((pixel & 0x00FF0000) >> 16));
        // The comparison is strict, so a delta of 0 leaves every pixel opaque.
        int alpha = dist < delta ? 0 : 0xFF;

        return (alpha << 24) | rgb;
    }

}
