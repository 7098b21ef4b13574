/**
 * The bowling ball, in fractions of the screen: its position, its step each frame, and whether it
 * has been thrown.
 */
public final class Ball {
    double x;
    double y;
    double dx;
    double dy;
    boolean rolling;

    final void init(double x, double y, double dx, double dy) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.rolling = false;
    }
}
