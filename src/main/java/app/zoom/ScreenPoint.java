package app.zoom;

/**
 * A point on the screen in pixels, as returned by {@link ZoomState#getCenter()}.
 */
public final class ScreenPoint {

    public final float x, y;

    private ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static ScreenPoint of(float x, float y) {
        return new ScreenPoint(x, y);
    }
}
