/*
 * String helpers: fill numbered placeholders, replace substrings, copy a Vector into a String
 * array, and read loose boolean text. format does its work through replace.
 */
import java.util.Vector;

public class TextUtil {

	/**
	 * Puts args[i] in place of each "%is": "%0s of %1s" with {"1", "3"} gives "1 of 3".
	 */
	public static String format(String text, String[] args) {
		if (text == null || args == null) {
			return text;
		}
		for (int i = 0; i < args.length; i++) {
			// A null argument blanks its placeholder instead of inserting "null".
			text = replace(text, "%" + i + "s", args[i] == null ? "" : args[i]);
		}
		return text;
	}

	public static String replace(String text, String from, String to) {
		if (text == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		int start = 0;
		int found;
		// The search resumes after each match, so matches never overlap: replacing "aa" in "aaa"
		// gives one replacement and leaves the last "a".
		while ((found = text.indexOf(from, start)) != -1) {
			out.append(text.substring(start, found)).append(to);
			start = found + from.length();
		}
		return out.append(text.substring(start)).toString();
	}

	public static String[] toArray(Vector v) {
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	public static boolean isTrue(String s) {
		// Accepts true or yes in any case, or exactly "1"; null and all other text give false.
		return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1"));
	}
}
