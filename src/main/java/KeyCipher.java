/**
 * Keyed resources. The shipped resources carry no key, so nothing reaches this.
 */
public class KeyCipher {
	public static byte[] apply(byte[] data, byte[] key) {
		throw new RuntimeException("keyed resources are not supported");
	}
}
