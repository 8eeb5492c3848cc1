package app.settings;

import java.io.Serializable;

public class ValueTriplet implements Serializable {

    /**
     * Resolved defaults: first 0, second 100, third 0. The constructor's size, orientation and
     * settings fill first, second and third.
     */
    private int first = Defaults.DEFAULT_SIZE;
    private int second = Defaults.DEFAULT_ORIENTATION;
    private int third = Defaults.DEFAULT_ENTRY_SIZE;

    public ValueTriplet() {
    }

    public ValueTriplet(int size, int orientation, int settings) {
        this.first = size;
        this.second = orientation;
        this.third = settings;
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

    public void setSecond(int orientation) {
        this.second = orientation;
    }

    public void setThird(int value) {
        this.third = value;
    }

    public void setFirst(int size) {
        this.first = size;
    }
}
