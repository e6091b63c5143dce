package com.beldelix.cnbc.animation;

/**
 * This evaluator can be used to perform type interpolation between integer
 * values that represent ARGB colors.
 */
public class ArgbEvaluator implements TypeEvaluator {

    /**
     * This function returns the calculated in-between value for a color
     * interpolation animation between two values, <code>startValue</code>
     * and <code>endValue</code>, given a <code>fraction</code> value representing
     * the elapsed fraction of the animation.
     *
     * 
     * @param fraction   The elapsed fraction of the animation.
     * @param startValue The value that represents the start of the interpolation. In this
     *                   case, an int value corresponding to the starting color packed into
     *                   an int, where each of the 4 bytes in the int represent a component
     *                   of the color.
     * @param endValue   The value that represents the end of the interpolation. In this
     *                   case, an int value corresponding to the ending color packed into
     *                   an int, where each of the 4 bytes in the int represent a component
     *                   of the color.
     * @return An interpolated value in the same format as the startValue and endValue.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // A non-Integer argument throws ClassCastException, and null throws NullPointerException
        // on unboxing.
        int startInt = (Integer) startValue;
        // Alpha is not masked, so the arithmetic shift leaves it sign-extended; the << 24 below
        // keeps only its low byte.
        int startA = (startInt >> 24);
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24);
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is start plus the truncated product. Example: red 0 to 255 at fraction 0.5
        // gives 0 + (int) 127.5 = 127. The four results are ORed back into one int.
        return (int) ((startA + (int) (fraction * (endA - startA))) << 24) |
                (int) ((startR + (int) (fraction * (endR - startR))) << 16) |
                (int) ((startG + (int) (fraction * (endG - startG))) << 8) |
                (int) ((startB + (int) (fraction * (endB - startB))));
    }
}
