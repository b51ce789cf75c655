package com.lanlabex.gh_everyware;

import javax.swing.SpinnerNumberModel;

/**
 * Defines a spinner number model specific to the context of the rotor positioning.
 */
public class IntegerRotorSpinnerModel extends SpinnerNumberModel {
    /* The principle step size for rollover */
    public static int stepSize = 1;

    /**
     * Constructor that initializes the maximum and minimum value of the spinner to
     * the implied 360 and 0 degrees.
     */
    public IntegerRotorSpinnerModel() {
        // Headings span 0 to 360, and the wrap logic treats 360 and 0 as the same heading.
        setMaximum(360);
        setMinimum(0);
        setStepSize(stepSize);
    }

    /**
     * Overrides the increment behavior to act as a rollover mechanism for positioning.
     * @return The next value in the sequence.
     */
    @Override
    public Object getNextValue() {
        // stepSize is static and shared by every instance. It is reapplied on each step, so a
        // change takes effect on the next spin.
        setStepSize(stepSize);
        int max = ((Number) getMaximum()).intValue();
        int min = ((Number) getMinimum()).intValue();
        int n = ((Number) getValue()).intValue() + getStepSize().intValue();
        // With step 1: 359 gives 360, which equals max and returns 0, while 360 returns 1. With
        // step 5: 358 gives 363 and returns 5.
        if (n > max) {
            return new Integer(min + getStepSize().intValue());
        }
        if (n == max) {
            return new Integer(min);
        }
        return new Integer(n);
    }

    /**
     * Overrides the decrement behavior that acts as a rollover mechanism.
     * @return The previous value in the sequence.
     */
    @Override
    public Object getPreviousValue() {
        setStepSize(stepSize);
        int max = ((Number) getMaximum()).intValue();
        int min = ((Number) getMinimum()).intValue();
        int n = ((Number) getValue()).intValue() - getStepSize().intValue();
        // With step 1, 0 returns 359. With step 5, 2 gives -3 and returns 355.
        if (n < min) {
            return new Integer(max - getStepSize().intValue());
        }
        return new Integer(n);
    }
}
