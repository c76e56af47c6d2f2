/*
 * Static fields for a view rectangle, pause, active, lock and debug flags, plus private cache,
 * listener and pending collections.
 */
import java.util.Hashtable;
import java.util.Vector;

public class SessionState
{
    public static int viewX;

    public static int viewY;

    public static int viewWidth;

    public static int viewHeight;

    public static boolean paused;

    public static boolean active;

    public static boolean locked;

    private static Hashtable cache = new Hashtable();
    /**
     * Starts with capacity 0 and grows by one slot each time it fills.
     */
    private static Vector listeners = new Vector(0, 1);
    private static Vector pending = new Vector(20);

    public static boolean debugMode = false;

    public static final void noop(int dummy)
    {
    }
}
