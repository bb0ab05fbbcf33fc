/*
 * Treats a PointF as a 2D vector and returns the signed angle in degrees from one vector to
 * another. Both arguments are normalized in place first, so both are modified.
 */
package app.image;

import android.graphics.PointF;

// to get the angle based on rotation
public class AnglePoint extends PointF
{
    public void normalize() {
        final float magnitude = (float) Math.sqrt(this.x * this.x + this.y * this.y);
        this.x /= magnitude;
        this.y /= magnitude;
    }

    public static float angleBetween(AnglePoint a, AnglePoint b) {
        a.normalize();
        b.normalize();
        // 57.29577951308232 is 180/π. For a=(1,0) and b=(0,1) this gives 90; in general the result
        // lies between -360 and 360. A zero-length vector becomes NaN in normalize.
        return (float) ((Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x)) * 57.29577951308232);
    }
}
