/**
 * A moving point of an effect, such as a snowflake, in fractions of the screen.
 */
public final class Particle {
    float x;
    float y;
    float dx;
    float dy;
    // Size in pixels; 0 for a particle that has not been placed yet
    int size;

    final void init(float x, float y, float dx, float dy, int size) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.size = size;
    }
}
