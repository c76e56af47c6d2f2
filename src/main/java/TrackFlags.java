/**
 * The licence flag of each song the server has granted: flags[i] belongs to songIds[i].
 */
public class TrackFlags {
	public static int[] songIds = new int[0];
	public static byte[] flags = new byte[0];
}
