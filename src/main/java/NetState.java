/**
 * Whether the game may reach its server: set from the JAD's online setting, cleared after a
 * failed request.
 */
public class NetState {
	public static boolean connected = false;
}
