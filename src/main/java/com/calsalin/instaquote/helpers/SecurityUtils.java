// The hex string InAppBillingActivity passes here hides the app's own billing key. No decoder is written
// for it and no plain key stands in its place: decryptString decodes nothing and throws.
package com.calsalin.instaquote.helpers;

import java.security.GeneralSecurityException;

public class SecurityUtils {

	public static String decryptString(String hex, String seed) throws GeneralSecurityException {
		throw new GeneralSecurityException("The billing key is not decoded here.");
	}
}
