/*
 * Static helpers for lists and collections, delimited number parsing, weighted random ordering,
 * phone and email pattern checks, MD5 hex digests, host-and-port extraction from a URI, and
 * chunked RSA encryption and decryption. rsaEncrypt and rsaDecrypt each build their key through a
 * private loader that Base64-decodes the key string. The methods after the loaders mostly delegate
 * to the earlier helpers under other names. No state is shared, so calls can come in any order.
 */
package com.talrizo.core.util;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CollectionUtil {

	/**
	 * Linear scan calling c.equals on each element, so c must be non-null while null elements are
	 * fine; gives the first match or -1.
	 */
	public static final <T> int indexOfItem(List<T> ts, T c) {
		for(int i=0; i<ts.size(); i++) {
			if(c.equals(ts.get(i)))
				return i;
		}
		return -1;
	}

	/**
	 * Appends every collection in argument order into a new LinkedList and keeps duplicates; null
	 * or no arguments give an empty list.
	 */
	public static final <T> Collection<T> mergeCollections(Collection<T>... cs) {
		List<T> l = new LinkedList<T>();
		if(cs!=null&&cs.length>0) {
			for(Collection<T> c : cs) {
				l.addAll(c);
			}
		}
		return l;
	}
	
	public static final List<Integer> parseIntList(String desc, String splitter) {
		List<Integer> result = new ArrayList<Integer>();
		if(desc!=null) {
			// split takes splitter as a regular expression, so "." or "|" need escaping; trailing
			// empty pieces are dropped.
			String[] ori = desc.split(splitter);
			if(ori!=null&&ori.length>0) {
				for(String s : ori) {
					try {
						// Unparsable pieces are skipped silently, e.g. "1,a, 3" with "," gives
						// [1], because "a" and " 3" (leading space) both fail to parse.
						result.add(Integer.parseInt(s));
					} catch(Exception e) {
					}
				}
			}
		}
		return result;
	}

	/**
	 * Keeps cs2's order and duplicates, e.g. cs1 [1,2] and cs2 [2,3,3] give [3,3]; contains uses
	 * equals, so Integer 1 and Long 1 differ.
	 */
	public static final <T extends Number> List<T> subtractCollection(Collection<T> cs1, Collection<T> cs2) {
		List<T> result = new ArrayList<T>();
		for(T i : cs2) {
			if(!cs1.contains(i))
				result.add(i);
		}
		return result;
	}

	/**
	 * Orders items by repeated weighted draws without replacement, so a heavier item tends to come
	 * earlier.
	 */
	public static final <T> List<T> weightedShuffle(List<T> list, List<Integer> weights, boolean fullRandomIfNoWeight) {
		try {
			// Mismatched sizes return the caller's own list, not a copy.
			if(list.size()!=weights.size()) {
				return list;
			}

			LinkedList<T> result = new LinkedList<T>();

			// Working copies, so the removals below leave the caller's lists untouched.
			ArrayList<T> list2 = new ArrayList<T>(list);
			ArrayList<Integer> weights2 = new ArrayList<Integer>(weights);

			while(list2.size()>0 && list2.size()==weights2.size()) {
				// Re-summed each round because the picked item's weight has been removed.
				int allw = 0;
				for(int w : weights2) {
					allw+=w;
				}
				// When only zero weights remain, the rest is appended shuffled or in its current
				// order, and the loop ends.
				if(allw==0) {
					if(fullRandomIfNoWeight) {
						ArrayList<T> list3 = new ArrayList<T>(list2);
						Collections.shuffle(list3);
						result.addAll(list3);
					} else {
						result.addAll(list2);
					}
					list2.clear();
					weights2.clear();
					break;
				}

				// Cumulative pick: with weights [1,3], allw is 4; w=0 selects index 0 and w=1..3
				// selects index 1, giving odds of 1/4 and 3/4, while zero-weight items are never
				// drawn as long as any positive weight remains.
				int w = new Random().nextInt(allw);
				int currentw = 0;
				int index = 0;
				for(int i=0; i<weights2.size(); i++) {
					currentw += weights2.get(i);
					if(currentw>w) {
						index = i;
						break;
					}
				}
				result.add(list2.get(index));

				list2.remove(index);
				weights2.remove(index);
			}

			return result;
		} catch(Throwable e) {
			// Any failure, such as a null argument, yields the original list.
			return list;
		}
	}

	public static boolean isMobileNumber(String ph) {
		// Whole string must be exactly 11 ASCII digits starting with 1.
		String regEx = "^1\\d{10}$";
		return Pattern.matches(regEx, ph);
	}
	public static boolean isEmail(String e) {
		// Local part is dot-separated runs of allowed characters; the domain needs at least one
		// dot, and no label may start or end with a hyphen.
		String regEx = "^[a-zA-Z0-9!#$%&'*+-/=?^_`{|}~]+(\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*"
				+ "@([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?$";
		return Pattern.matches(regEx, e);
	}

	public static String md5(final String ori) {
		byte[] bt = ori.getBytes();
		final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		try {
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(bt);
			byte[] mds = mdInst.digest();
			// The 16 digest bytes become 32 lowercase hex characters, high nibble first, e.g. byte
			// 0xA3 gives "a3".
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = mds[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);

		} catch (Exception e) {
			// Null only if the MD5 algorithm is unavailable.
			return null;
		}
	}

	public static final String getHostWithPort(String uri) {
		Uri uri2 = Uri.parse(uri);
		// getPort is -1 when the URI has no explicit port, so host h with port 8080 gives
		// "h:8080", and without a port just "h".
		if(uri2.getPort()==-1) {
			return uri2.getHost();
		}
		return uri2.getHost()+":"+uri2.getPort();
	}

	@SuppressLint("TrulyRandom")
    public static byte[] rsaEncrypt(String keyStr, byte[] from, boolean base64) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        PublicKey key = loadPublicKey(keyStr);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, key);

		InputStream in = new ByteArrayInputStream(from);

		// Plaintext goes in chunks of at most 117 bytes, each encrypted by its own doFinal and
		// concatenated, e.g. 300 bytes become chunks of 117, 117 and 66, giving three ciphertext
		// blocks.
		int MAX_BLOCK = 117;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[MAX_BLOCK];
		int readed = -1;
		while((readed = in.read(buffer))!=-1) {
			// Copies only the bytes read, so a short last chunk carries no leftover buffer bytes.
			byte[] bs = new byte[readed];
			for(int i=0; i<bs.length; i++) {
				bs[i] = buffer[i];
			}
			out.write(cipher.doFinal(bs));
		}

		byte[] domain = out.toByteArray();

		// Base64 is applied once to the whole concatenation, with DEFAULT flags.
		return base64 ? Base64.encode(domain, Base64.DEFAULT) : domain;
    }
	
	public static byte[] rsaDecrypt(String keyStr, byte[] from, boolean base64) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PrivateKey privateKey = loadPrivateKey(keyStr);
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

		// When base64 is set, decoding happens before chunking, mirroring rsaEncrypt.
		InputStream in = new ByteArrayInputStream(base64 ? Base64.decode(from, Base64.DEFAULT) : from);

		// Each ciphertext block is read as 128 bytes, so the input must be whole 128-byte blocks
		// as produced by the encrypting side.
		int MAX_BLOCK = 128;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[MAX_BLOCK];
		int readed = -1;
		while((readed = in.read(buffer))!=-1) {
			byte[] bs = new byte[readed];
			for(int i=0; i<bs.length; i++) {
				bs[i] = buffer[i];
			}
			out.write(cipher.doFinal(bs));
		}

		byte[] domain = out.toByteArray();
		return domain;
	}

    /**
     * 加载私钥
     */
    private static PrivateKey loadPrivateKey(String privateKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
    	// The string holds a Base64 PKCS#8 encoded RSA private key.
    	byte[] buffer = Base64.decode(privateKeyStr, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }
    
    /**
     * 加载公钥
     */
    private static PublicKey loadPublicKey(String publicKeyStr) throws NoSuchAlgorithmException, InvalidKeySpecException {
    	// The string holds a Base64 X.509 encoded RSA public key.
    	byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
    	KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
		return keyFactory.generatePublic(keySpec);
	}

	// The names callers use for the helpers above.

	/**
	 * The items of the second collection that the first does not contain.
	 */
	public static final <T extends Number> List<T> difference(Collection<T> known, Collection<T> items) {
		// Argument order matters: known items are excluded from items.
		return subtractCollection(known, items);
	}

	public static final <T> Collection<T> merge(Collection<T> first, Collection<T> second) {
		return mergeCollections(first, second);
	}

	/**
	 * Like parseIntList, for longs.
	 */
	public static final List<Long> splitToLongs(String desc, String splitter) {
		List<Long> result = new ArrayList<Long>();
		if(desc!=null) {
			// Same regex splitting and silent skipping as parseIntList, with long range.
			for(String s : desc.split(splitter)) {
				try {
					result.add(Long.parseLong(s));
				} catch(Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Passwords and codes are sent as their MD5.
	 */
	public static String encode(String text) {
		return md5(text);
	}
}
