/*
 * Three plain int slots kept as ParamGroup entries, with no range checks in the constructor or
 * setters; as primitives they are never null, unlike the Integer fields elsewhere in this package.
 */
package app.settings;

import java.io.Serializable;

public class ValueTriplet implements Serializable {

    /**
     * Resolved defaults: first 0, second 100, third 0. The constructor's time, brightness and
     * enabled fill first, second and third.
     */
    private int first = Defaults.DEFAULT_SIZE;
    private int second = Defaults.DEFAULT_ORIENTATION;
    private int third = Defaults.DEFAULT_ENTRY_SIZE;

    public ValueTriplet() {
    }

    /**
     * Arguments fill the slots in order: new ValueTriplet(5, 80, 1) gives getFirst 5, getSecond
     * 80, getThird 1.
     */
    public ValueTriplet(int time, int brightness, int enabled) {
        this.first = time;
        this.second = brightness;
        this.third = enabled;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int brightness) {
        this.second = brightness;
    }

    public void setThird(int value) {
        this.third = value;
    }

    public void setFirst(int time) {
        this.first = time;
    }
}
