import java.io.DataInputStream;

/**
 * Sprite groups. Group g has its frame data in resource 0x03000020 + g and its image in
 * 0x02000020 + g. The data is a byte animation count, then per animation a byte frame count and
 * per frame the shorts dx, dy, width, height, srcX, srcY and duration (ms).
 */
public class SpriteLoader {
	public static short[][][][] frames = new short[8][][][];
	public static Sprite2[] images = new Sprite2[8];
	/** Bit p of palettes[g] is set once palette p of group g is loaded. */
	public static int[] palettes = new int[8];

	public static void load(int group, int palette) {
		palettes[group] |= 1 << palette;
		if (frames[group] != null) {
			return;
		}
		try {
			DataInputStream in = ResourceLoader.readRecord(0x03000020 + group);
			short[][][] anims = new short[in.readUnsignedByte()][][];
			for (int a = 0; a < anims.length; a++) {
				anims[a] = new short[in.readUnsignedByte()][7];
				for (int f = 0; f < anims[a].length; f++) {
					for (int k = 0; k < 7; k++) {
						anims[a][f][k] = in.readShort();
					}
				}
			}
			in.close();
			images[group] = new Sprite2(ResourceLoader.readResource(0x02000020 + group));
			frames[group] = anims;
		} catch (Exception e) {
		}
	}
}
