package app.zoom;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Matrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomStateTest {

  private static float[] applied(ZoomState state, float scale, float dx, float dy) {
    Matrix m = new Matrix();
    m.setScale(scale, scale);
    m.postTranslate(dx, dy);
    float[] v = new float[9];
    state.applyMatrix(m, null, false).getValues(v);
    return v;
  }

  @Test
  public void keepsPanAndZoomInsideContentAndBounds() {
    ZoomState state = new ZoomState();
    state.setContentSize(1000, 500);
    state.setBounds(0, 0, 0, 0);

    float[] v = applied(state, 2, -5000, 0);   // panned far past the right edge
    assertEquals(2f, v[Matrix.MSCALE_X], 0f);
    assertEquals(-1000f, v[Matrix.MTRANS_X], 0f);

    v = applied(state, 0.5f, 300, 0);         // zoomed out and pulled right
    assertEquals(1f, v[Matrix.MSCALE_X], 0f);
    assertEquals(0f, v[Matrix.MTRANS_X], 0f);

    state.setMarginX(10);                     // the margin (in dp) lets it go that far past
    v = applied(state, 1, 300, 0);
    assertEquals(10 * Resources.getSystem().getDisplayMetrics().density, v[Matrix.MTRANS_X], 1e-4f);

    state.setBounds(0, 0, 50, 100);           // right and bottom are gaps from the content edges
    assertEquals(950f, state.getRight(), 0f);
    assertEquals(475f, state.getCenter().x, 0f);
    assertEquals(200f, state.getCenter().y, 0f);
  }
}
