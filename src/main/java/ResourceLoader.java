import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The resources in the jar. Resource id is the file /res/ plus its eight hex digits, with .png for
 * images (kind 0x02), .mid for MIDI (0x0B), .mp3 for MPEG (0x0A) and .bin for the rest. Strings
 * (kind 0x21, and 0) come from /res/strings_CODE.txt, one "id=text" a line, "\n" for a line
 * break; /res/languages.txt lists "code name" a line.
 */
public class ResourceLoader {
	public static int[] resourceTable;
	public static String[] languageNames;
	public static String[] languageCodes;
	public static int languageIndex = -1;
	public static boolean loading;
	public static int progress;
	private static Hashtable strings = new Hashtable();
	private static Hashtable cache = new Hashtable();

	/**
	 * Reads the language list and the chosen language from record store 3; without a choice the
	 * first language's strings are loaded and languageIndex stays -1.
	 */
	public static void init() {
		String[] lines = split(new String(readFile("/res/languages.txt")));
		languageCodes = new String[lines.length];
		languageNames = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			int space = lines[i].indexOf(' ');
			languageCodes[i] = lines[i].substring(0, space);
			languageNames[i] = lines[i].substring(space + 1).trim();
		}
		languageIndex = -1;
		byte[] saved = InputMapper.readRecord(3, 1);
		String code = saved == null ? languageCodes[0] : new String(saved);
		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i].equals(code)) {
				languageIndex = saved == null ? -1 : i;
			}
		}
		loadStrings(code);
	}

	public static void setLanguage(String code) {
		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i].equals(code)) {
				languageIndex = i;
			}
		}
		InputMapper.writeRecord(3, 1, code.getBytes());
		loadStrings(code);
	}

	private static void loadStrings(String code) {
		try {
			String[] lines = split(new String(readFile("/res/strings_" + code + ".txt"), "UTF-8"));
			strings.clear();
			for (int i = 0; i < lines.length; i++) {
				int eq = lines[i].indexOf('=');
				strings.put(Integer.valueOf(lines[i].substring(0, eq)), TextUtil.replace(lines[i].substring(eq + 1), "\\n", "\n"));
			}
		} catch (Exception e) {
		}
	}

	private static String[] split(String text) {
		java.util.Vector v = new java.util.Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.length() > 0) {
				v.addElement(line);
			}
			start = end + 1;
		}
		return TextUtil.toArray(v);
	}

	public static String getString(int id) {
		String s = (String) strings.get(new Integer(id));
		return s == null ? "" : s;
	}

	private static byte[] readFile(String path) {
		InputStream in = ResourceLoader.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	public static String fileName(int id) {
		String hex = Integer.toHexString(id);
		while (hex.length() < 8) {
			hex = "0" + hex;
		}
		int kind = id >>> 24;
		return "/res/" + hex + (kind == 0x02 ? ".png" : kind == 0x0B ? ".mid" : kind == 0x0A ? ".mp3" : ".bin");
	}

	/**
	 * The bytes of a resource, from the loaded ones or the jar; null when there is none.
	 */
	public static byte[] readResource(int id) {
		byte[] data = (byte[]) cache.get(new Integer(id));
		return data != null ? data : readFile(fileName(id));
	}

	public static byte[] getData(int id) {
		return readResource(id);
	}

	public static InputStream openResourceStream(int id) {
		byte[] data = readResource(id);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	public static DataInputStream readRecord(int id) {
		InputStream in = openResourceStream(id);
		return in == null ? null : new DataInputStream(in);
	}

	public static int[] readIntArray(int id) {
		try {
			return StreamUtil.readIntArray(readRecord(id));
		} catch (Exception e) {
			return new int[0];
		}
	}

	/**
	 * Keeps the given resources in memory; progress counts them.
	 */
	public static void loadAll(int[] ids) {
		progress = 0;
		for (int i = 0; i < ids.length; i++) {
			byte[] data = readFile(fileName(ids[i]));
			if (data != null) {
				cache.put(new Integer(ids[i]), data);
			}
			progress++;
		}
	}

	public static void unload(int id) {
		cache.remove(new Integer(id));
	}

	public static void onSoundLoaded(int id) {
		if (loading) {
			progress++;
		}
	}
}
