package app.util;

/**
 * Measures milliseconds since the last lap; it starts on construction.
 */
public final class Stopwatch
{
    private long lapStart = System.currentTimeMillis();
    private int lapTime = 0;

    public void lap()
    {
        long now = System.currentTimeMillis();
        // Narrowed to int: a lap longer than Integer.MAX_VALUE ms, about 24.8 days, wraps
        // negative.
        this.lapTime = (int) (now - this.lapStart);
        this.lapStart = now;
    }

    public int getTimeSinceLap()
    {
        // Read-only; unlike lap(), it does not start a new lap.
        return (int) (System.currentTimeMillis() - this.lapStart);
    }

    /**
     * The length of the lap that the last lap() closed.
     */
    public int getLapTime()
    {
        return this.lapTime;
    }
}
