package app.analytics;

/**
 * Interface for changing the state of the screen to blank.
 */
interface ScreenBlanker {
    /**
     * Blank the screen.
     */
    void blankScreen();

    /**
     * Unblank the screen.
     */
    void unblankScreen();

    /**
     * Cleans up the blanker's resources.
     */
    void dispose();
}
