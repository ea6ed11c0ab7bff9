/*
 * Keeps a running sum over a circular buffer of the last size samples, and once the buffer has
 * wrapped subtracts each sample as it is overwritten.
 */
package com.ixsarix.uniphone;

public class MovingAverage {

    private final int[] window;
    private final int size;
    private boolean filled = false;
    private int index = 0;
    private int sum = 0;

    public MovingAverage(int size) {
        window = new int[size];
        this.size = size;
    }

    public int getAverage() {
        // Before the buffer wraps, this divides by the count so far: with size 4, samples 2 and 4
        // give 6/2 = 3. No samples gives 0, and integer division truncates.
        return (filled || index <= 0) ? sum / size : sum / index;
    }

    public void addSample(final int sample) {
        if(filled) {
            sum -= window[index];
        }

        sum += sample;
        window[index] = sample;
        index += 1;

        if(index == size) {
            index = 0;
            filled = true;
        }
    }
}
