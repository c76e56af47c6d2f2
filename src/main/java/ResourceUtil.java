public class ResourceUtil {

	public static byte[] applyKey(byte[] data, byte[] key) {
		return key == null ? data : KeyCipher.apply(data, key);
	}

	public static byte[] loadResource(int id) {
		if ((id & 0x1F000000) == 100663296) {
			int index = id & 0x7FFF;
			if ((id & 0xFF0000) == 0) {
				// the table holds the resource id and, two entries later, its key id
				return loadCombinedResource(ResourceLoader.resourceTable[index], ResourceLoader.resourceTable[index + 2]);
			}
		}

		return ResourceLoader.readResource(id);
	}

	public static byte[] loadCombinedResource(int resourceId, int keyId) {
		return applyKey(loadResource(resourceId), ResourceLoader.readResource(keyId));
	}

}
