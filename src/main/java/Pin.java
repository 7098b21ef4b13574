/**
 * A bowling pin, in fractions of the screen: where it stands and its step each frame.
 */
public final class Pin {
    float x;
    float y;
    float dx;
    float dy;

    final void init(float x, float y, float dx, float dy) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
    }
}
