/*
 * Stand-in for the cfca vendor jar's repackaged ByteUtils (not served by any registry): hex text to
 * bytes and back, delegating to the published BouncyCastle hex codec.
 */
package cfca.sadk.org.bouncycastle.pqc.math.linearalgebra;

import org.bouncycastle.util.encoders.Hex;

public final class ByteUtils {

	private ByteUtils() {
	}

	public static byte[] fromHexString(String s) {
		return Hex.decode(s);
	}

	public static String toHexString(byte[] input) {
		return Hex.toHexString(input);
	}
}
