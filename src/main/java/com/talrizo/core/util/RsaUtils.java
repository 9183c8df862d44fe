/*
 * Wraps the RSA helpers with fixed key strings, converting text as UTF-8 and using raw bytes
 * without Base64. Null input or any failure gives null.
 */
package com.talrizo.core.util;

public class RsaUtils {
    
    private static final String privateKey = "YOUR_RSA_PRIVATE_KEY";
    private static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD8g9ltfbzW3acKg42oXvHDXptzoRLrZujS5005PpYZLl8tY7O4T97x85fXmDlbS4ET2YdXU8VQtiZ2ZbppBWRCBIrwhNDWMlmEIi3UQfsucDS1uariKa4Jdk61ocHzTn3k3t7A/8QCWVJkhb2FmbOFAtaAE+VCOcpN/YobsgV5mwIDAQAB";
    
	
	public static String decryptToString(final byte[] data) {
        if (data != null) {
            try {
				// Decrypts with the private key string, then decodes the plaintext as UTF-8.
				return new String(CollectionUtil.rsaDecrypt(privateKey, data, false), "utf-8");
			} catch (Exception ex) {
				return null;
			}
        }
		return null;
	}
	
    public static byte[] encryptToBytes(final String s) {
        if (s != null) {
            try {
                return CollectionUtil.rsaEncrypt(publicKey, s.getBytes("utf-8"), false);
            }
			catch (Exception ex) {
				return null;
			}
        }
		return null;

	}
}
