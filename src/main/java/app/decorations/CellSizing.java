package app.decorations;

/**
 * Size limits a message cell is bound with.
 */
public final class CellSizing {

    /**
     * Only a holder for Specs; never instantiated.
     */
    private CellSizing() {
    }

    /**
     * Filled by the adapter for each bind: the row position and the room the cell may take, in
     * pixels.
     */
    public static class Specs {
        public boolean oddPosition;
        public int position;
        /**
         * Of these fields, the text bubble reads only maxWidth.
         */
        public int maxWidth;
        public int maxHeight;
    }
}
