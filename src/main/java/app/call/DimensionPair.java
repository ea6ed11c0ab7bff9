/*
 * Immutable width and height pair returned as a call's frame size.
 */
package app.call;

public class DimensionPair {
    public final int width;
    public final int height;

    public DimensionPair(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
