/*
 * Bridges to the native library loaded in the static initializer, which declares a check that
 * takes a context and an IIdcListener, and an identifier that returns a string. In Java it also
 * offers RSA encryption of text with a Base64-encoded public key. rsaEncrypt builds the key
 * through getPublicKey, encrypts the UTF-8 bytes of the text in chunks, and returns the joined
 * ciphertext as Base64.
 */
package com.talrizo.core.guard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@Keep
public class Idc {
	static{
		// Runs before any native method can be called; if the library cannot be loaded, the class
		// fails to initialize.
		System.loadLibrary("idc");
	}

	public native void check(Context context, IIdcListener listener);
	public native String identifier(Context context);
	private static PublicKey getPublicKey(String publicKey) throws
			NoSuchAlgorithmException, InvalidKeySpecException {
		// The key string is Base64 text of an X.509 encoded key. Bad Base64 raises
		// IllegalArgumentException, and a bad key structure raises InvalidKeySpecException.
		byte[] pKey = Base64.decode(publicKey, Base64.DEFAULT);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pk=keyFactory.generatePublic(keySpec);
		return pk;
	}
	@SuppressLint("TrulyRandom")
    public String rsaEncrypt(String pem, String plainText) throws IOException,
			InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		PublicKey publicKey = getPublicKey(pem);
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		InputStream ins = new ByteArrayInputStream(plainText.getBytes("utf-8"));
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		//按每块最多117字节分段进行RSA加密
		byte[] buf = new byte[117];
		int bufl;
		while ( (bufl = ins.read(buf)) != -1) {
			byte[] block = null;
			// A full read reuses buf as is. A short final read is copied into an exact-length
			// array, so doFinal never sees stale bytes left over from the previous chunk.
			if (buf.length == bufl) {
				block = buf;
			} else {
				block = new byte[bufl];
				for (int i = 0; i < bufl; i++) {
					block[i] = buf[i];
				}
			}
			writer.write(cipher.doFinal(block));
		}
		// Flag 0 is Base64.DEFAULT, so the returned text is wrapped with line breaks.
		return new String(Base64.encode(writer.toByteArray(),0), "utf-8");
	}

}
