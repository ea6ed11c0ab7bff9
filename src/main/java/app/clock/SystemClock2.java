/*
 * Implements Clock by returning System.currentTimeMillis, and hands out one shared instance that
 * getInstance creates on its first call.
 */
package app.clock;

public class SystemClock2 implements Clock {

    private static SystemClock2 instance = null;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private SystemClock2() {
    }

    public static SystemClock2 getInstance() {
        if (instance == null){
            instance = new SystemClock2();
        }
        return instance;
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
