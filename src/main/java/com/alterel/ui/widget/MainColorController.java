package com.alterel.ui.widget;

/**
 * Colour of the main screen for a score (0-100): red for a low score, orange in the middle,
 * green for a good one, blended in between. With fixed colours on, only the three
 * plain colours are used.
 */
public class MainColorController {
    public static final int[] RgbBackBottomGreen = {46, 125, 50};
    public static final int[] RgbBackOrange = {245, 142, 32};
    public static final int[] RgbBackRed = {229, 57, 53};

    private boolean mUseFixColor = false;

    public void setUseFixColor(boolean fix) {
        mUseFixColor = fix;
    }

    public int[] getRGB(int goal) {
        goal = Math.max(0, Math.min(100, goal));
        if (mUseFixColor) {
            return (goal >= 80 ? RgbBackBottomGreen : goal >= 50 ? RgbBackOrange : RgbBackRed).clone();
        }
        if (goal >= 80) {
            return RgbBackBottomGreen.clone();
        } else if (goal >= 50) {
            return blend(RgbBackOrange, RgbBackBottomGreen, (goal - 50) / 30f);
        }
        return blend(RgbBackRed, RgbBackOrange, goal / 50f);
    }

    public static int[] blend(int[] from, int[] to, float f) {
        int[] rgb = new int[3];
        for (int i = 0; i < 3; i++) {
            rgb[i] = Math.round(from[i] + (to[i] - from[i]) * f);
        }
        return rgb;
    }
}
