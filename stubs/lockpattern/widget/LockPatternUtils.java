/*
 * Stand-in for the lockpattern library's LockPatternUtils, which is not served from Maven Central.
 * Written from the app's one call: the SHA-1 of a drawn pattern as a hex string.
 */
package lockpattern.widget;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class LockPatternUtils {

	private LockPatternUtils() {
	}

	/** SHA-1 over the cells' grid positions (one byte each, 0..8), as lower-case hex. */
	public static String patternToSha1(List<LockPatternView.Cell> pattern) {
		byte[] bytes = new byte[pattern.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) pattern.get(i).getId();
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
