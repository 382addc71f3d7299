/*
 * Stand-in for the cfca vendor jar's repackaged BouncyCastle provider (not served by any registry):
 * a JCA provider named "BC" offering the algorithms of the published BouncyCastle provider
 * (bcprov-jdk18on), whose entries it copies.
 */
package cfca.sadk.org.bouncycastle.jce.provider;

import java.security.Provider;
import java.util.Map;

public class BouncyCastleProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public BouncyCastleProvider() {
		super("BC", "1.0", "BouncyCastle Security Provider (cfca stand-in)");
		Provider bc = new org.bouncycastle.jce.provider.BouncyCastleProvider();
		for (Map.Entry<Object, Object> e : bc.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}
}
