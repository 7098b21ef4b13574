/**
 * A bowling pin, in fractions of the screen: where it stands, where it was set up, its step each
 * frame, and how far it has fallen.
 */
public final class Pin {
    float x;
    float y;
    float dx;
    float dy;
    float homeX;
    float homeY;
    // -1 while standing, then the frames 0 to 4 of its fall; 4 once it is down
    int frame;
    // The row of BowlingCanvas.pinImages for the direction it falls in
    int row;
    // Swept off the lane after a roll
    boolean cleared;

    final void init(float x, float y, float dx, float dy) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.homeX = x;
        this.homeY = y;
        this.frame = -1;
        this.cleared = false;
    }
}
