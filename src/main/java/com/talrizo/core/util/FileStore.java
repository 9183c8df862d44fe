/*
 * Stores app data as files, by default in the context's private files directory, and decodes,
 * rotates and saves bitmaps. Objects go through JsonUtil: writeObject stores a String as raw UTF-8
 * and anything else as JSON, and the typed readers fetch the text with readText and hand it to the
 * matching JsonUtil parser, so a missing or unparsable file reads as null, or as an empty map from
 * readMapOfLists. Bytes are read through readFileBytes and readStreamBytes and written through
 * writeFileBytes, which creates parent directories. getPathFromUri and the provider helpers turn
 * content, file and FileProvider URIs into paths and back, and the methods at the end mostly
 * forward to the others.
 */
package com.talrizo.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.talrizo.core.app.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileStore {

	public final static Bitmap decodeSampledBitmap(String path, int reqSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// The first decode fills only the bounds. The sample size is the longest side divided
			// by reqSize, plus 1, so a 4000x3000 file at reqSize 1024 gives 3 + 1 = 4 and decodes
			// to about 1000x750, while an image whose longest side is under reqSize decodes whole.
			// Any failure, reqSize 0 included, returns null.
			int sampleSize = Math.max(options.outWidth, options.outHeight)
					/ reqSize + 1;
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inScaled = true;
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Uri getProviderUriFromUri(Context context, Uri uri) {
		// An unresolvable URI gives a null path, and new File then throws.
		return FileProvider.getUriForFile(context, "com.talrizo.file.provider", new File(getPathFromUri(context, uri)));
	}

    public static Uri getProviderUri(Context context, File file){
        return FileProvider.getUriForFile(context, "com.talrizo.file.provider", file);
    }

	/**
	 * 获取私有文件目录（包含App数据的目录），此目录不被第三方应用程序访问。如果Context为空，使用App的Context；仍为空时返回外部存储下的目录。
	 */
	public static File getFilesDirOrFallback(final Context context) {
		Context ctx = context;
		if (ctx == null) {
			ctx = App.currentApp().getApplicationContext();
		}
		if (ctx == null) {
			// This directory is not created here; writeFileBytes makes missing parents when
			// writing under it.
			return new File(Environment.getExternalStorageDirectory(),
					"TalriZo/error");
		} else {
			return ctx.getFilesDir();
		}
	}

	public static String readText(Context ctx, String fileName) {
		byte[] data = readFileBytes(new File(getFilesDirOrFallback(ctx),
				fileName));
		try {
			// A missing or unreadable file leaves data null, the String constructor throws, and
			// the result is null.
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 从文件中读取一个对象，如果文件无效，返回null。
	 * 
	 * @param ctx
	 *            上下文，如果为空，使用App的Context。
	 * @param fileName
	 *            文件名字
	 * @param clazz
	 *            类
	 * @return 对象实例。
	 */
	public static <T> T readObject(Context ctx, String fileName,
			Class<T> clazz) {
		return JsonUtil.fromJson(readText(ctx, fileName), clazz);
	}

	public static <T> List<T> readList(Context ctx, String fileName,
			Class<T> clazz) {
		return JsonUtil.fromJsonToList(readText(ctx, fileName), clazz);
	}

	public static <K, V> Map<K, List<V>> readMapOfLists(Context ctx,
			String fileName, Class<K> keyClazz, Class<V> valueClazz) {
		// Values are first parsed as raw lists, then each is written back to JSON and reparsed as
		// List<V>, since readMap's Class arguments cannot name the element type.
		Map<K, List> data = readMap(ctx, fileName, keyClazz, List.class);
		Map<K, List<V>> result = new HashMap<K, List<V>>();
		if (data != null) {
			try {
				for (Map.Entry<K, List> entry : data.entrySet()) {
					result.put(
							entry.getKey(),
							JsonUtil.fromJsonToList(
									JsonUtil.toJson(entry.getValue()),
									valueClazz));
				}
			} catch (Exception e) {
			}
		}
		// A missing file gives an empty map, never null; a failure part way through keeps the
		// entries converted so far.
		return result;
	}

	public static <T> Set<T> readSet(Context ctx, String fileName,
			Class<T> clazz) {
		return JsonUtil.fromJsonToSet(readText(ctx, fileName), clazz);
	}

	public static <T> LinkedHashSet<T> readLinkedSet(Context ctx,
			String fileName, Class<T> clazz) {
		return JsonUtil.fromJsonToLinkedSet(readText(ctx, fileName), clazz);
	}

	public static <K, V> Map<K, V> readMap(Context ctx, String fileName,
			Class<K> kClazz, Class<V> vClazz) {
		return JsonUtil.fromJsonToMap(readText(ctx, fileName), kClazz, vClazz);
	}

	public static <K, V> LinkedHashMap<K, V> readLinkedMap(Context ctx,
			String fileName, Class<K> kClazz, Class<V> vClazz) {
		return JsonUtil.fromJsonToLinkedMap(readText(ctx, fileName), kClazz,
				vClazz);
	}

	public final static <T> T readParameterizedObject(Context ctx,
			String fileName, Class<T> hClazz, Class<?>... vClazzes) {
		return JsonUtil.fromJsonParameterized(readText(ctx, fileName), hClazz,
				vClazzes);
	}

	/**
	 *
	 * 删除一些文件，如有沒有該文件不拋異常。
	 * 
	 * @param ctx
	 *            上下文，如果為空，那么不刪除任何文件。
	 * @param fileNames
	 *            文件名字列表
	 */
	public static void deleteFiles(final Context ctx,
			final String... fileNames) {
		if (ctx != null && fileNames != null && fileNames.length != 0) {
			for (String name : fileNames) {
				try {
					new File(getFilesDirOrFallback(ctx), name).delete();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 删除某目录下的除某些文件外的其他文件和目录。
	 * @param f 文件夹
	 * @param excePaths 不删除的文件（文件夹）列表
     */
	public static void deleteFilesExcept(File f, final List<String> excePaths)
	{
		if (f == null || !f.exists())
			return;
		// Children go first because File.delete fails on a non-empty directory, so a directory
		// still holding an excepted file survives.
		if(f.isDirectory())
		{
			File[] subFiles = f.listFiles();
			if (subFiles != null) {
				for(File sub : subFiles)
					deleteFilesExcept(sub, excePaths);
			}
			try {f.delete(); } catch (Exception e){}
		} else {
			// Exceptions match the bare name at any depth and apply only to files; a listed
			// directory is still emptied.
			if(excePaths == null ||!excePaths.contains(f.getName()))
				try { f.delete(); } catch (Throwable t) {}
		}
	}

	public static boolean writeFileBytes(File file, byte[] data) {
		File path = null;
		// For a file with no parent, getParentFile is null and the catch lets the write go ahead.
		try {
			path = file.getParentFile();
			if (!path.exists()) {
				path.mkdirs();
			}
		} catch (Exception e) {
		}
		FileOutputStream fos = null;
		try {
			// Overwrites any existing file and returns false on an IOException while opening or
			// writing.
			fos = new FileOutputStream(file);
			fos.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Decodes near reqLength1 on the longest side, rotates unless rotate is a multiple of 360,
	 * reports the final width and height in size[0] and size[1] when size has room, and saves as
	 * JPEG at quality 80; a failed decode, like any other throw, returns false.
	 */
	public final static boolean rotateAndSaveBitmap(String srcFile, String destFile, int reqLength1, float rotate, int[] size) {
		try {
			Bitmap bitmap = decodeSampledBitmap(srcFile, reqLength1);
			if (rotate % 360 != 0) {
				Bitmap newBmp = BitmapUtil.rotate(bitmap, rotate);
				bitmap.recycle();
				bitmap = newBmp;
			}
			if (size != null && size.length >= 2) {
				size[0] = bitmap.getWidth();
				size[1] = bitmap.getHeight();
			}
			return FileStore.saveBitmap(bitmap, destFile, Bitmap.CompressFormat.JPEG, 80);
		} catch (Throwable e) {
			return false;
		}
	}

    /**
     * A null bitmap returns false; otherwise any existing file is deleted and recreated with its
     * parent directories, and true comes back once compress has run without throwing.
     */
    public static boolean saveBitmap(Bitmap bitmap, String destPath, Bitmap.CompressFormat format, int quality) {
        FileOutputStream fos = null;
        if (bitmap != null) {
            try {
                File file = new File(destPath);
                if (file.exists()) {
                    file.delete();
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                bitmap.compress(format, quality, fos);
                return true;
            } catch (Exception e1) {
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return false;
    }

	public static boolean writeObject(Context ctx, String fileName,
			Object obj) {
		// A String is written as its raw UTF-8 bytes, not as a quoted JSON string.
		if (obj instanceof String) {
			try {
				return writeBytes(ctx, fileName,
						((String) obj).getBytes("UTF-8"));
			} catch (Exception e) {
				return false;
			}
		} else {
			File file = new File(getFilesDirOrFallback(ctx), fileName);
			try {
				// Null, an empty collection or an empty map deletes the file and returns delete's
				// result, which is false when no file existed.
				if (obj == null
						|| (obj instanceof Collection && ((Collection<?>) obj)
								.size() == 0)
						|| (obj instanceof Map && ((Map<?, ?>) obj).size() == 0)) {
					return file.delete();
				} else
					return writeFileBytes(file,
							JsonUtil.toJson(obj).getBytes("UTF-8"));
			} catch (Throwable t) {
				return false;
			}
		}
	}

	public static boolean writeBytes(Context ctx, String fileName,
			byte[] data) {
		File file = new File(getFilesDirOrFallback(ctx), fileName);
		return writeFileBytes(file, data);
	}

	public static byte[] readBytes(Context ctx, String fileName) {
		File file = new File(getFilesDirOrFallback(ctx), fileName);
		return readFileBytes(file);
	}

	/**
	 * Null for a missing file or any read failure, out-of-memory included; the stream opened here
	 * is closed in every case.
	 */
	public static byte[] readFileBytes(File file) {
		if (!file.exists())
			return null;
		InputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return readStreamBytes(fis);
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}

		}
	}

	/**
	 * Copies in 4 KB chunks until read yields no more bytes, returns null on any error or
	 * out-of-memory, and leaves closing the stream to the caller.
	 */
	public static byte[] readStreamBytes(
			InputStream inps) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int readCount = 0;
			byte[] data = new byte[1024 * 4];
			while ((readCount = inps.read(data)) > 0)
				baos.write(data, 0, readCount);
			return baos.toByteArray();
		} catch (OutOfMemoryError t) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] readPathBytes(String file) {
		return readFileBytes(new File(file));
	}

    public final static String getPathFromUri(Context context, Uri uri){
        // Dispatches on the scheme ignoring case; any scheme but content or file, null included,
        // throws InvalidParameterException.
        String scheme = uri.getScheme();
        if( ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme) ){
            String path = null;
			Cursor cursor = null;
            try {
                // A URI from the app's own FileProvider maps back by replacing its first
                // "/external_files" with the external storage root, so a path of
                // /external_files/DCIM/a.jpg becomes <root>/DCIM/a.jpg.
                if( "com.talrizo.file.provider".equals(uri.getHost()) ){
                    path = uri.getPath();
                    path = path.replaceFirst("/" + "external_files", Environment.getExternalStorageDirectory().getAbsolutePath());

                } else {
                    // Other content URIs read the MediaStore DATA column of the first row; no row,
                    // no cursor or any other error gives null, and the cursor is closed either
                    // way.
                    String [] proj = {MediaStore.Images.Media.DATA};
                    cursor = context.getContentResolver().query(uri, proj,
                            null, null, null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                }
            } catch (Exception e) {
				path = null;
            } finally {
				if (cursor != null) {
					cursor.close();
				}
			}
            return path;
        } else if( ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)){
            return uri.getPath();
        } else {
            throw new InvalidParameterException("unsupport scheme:" + scheme);
        }
    }

	// The names callers use for the readers and writers above.

	public static boolean save(Context ctx, String fileName, Object obj) {
		return writeObject(ctx, fileName, obj);
	}

	public static boolean saveObject(Context ctx, String fileName, Object obj) {
		return writeObject(ctx, fileName, obj);
	}

	/**
	 * Null data deletes the file, as writeObject does for a null object.
	 */
	public static boolean saveBytes(Context ctx, String fileName, byte[] data) {
		if (data == null) {
			return new File(getFilesDirOrFallback(ctx), fileName).delete();
		}
		return writeBytes(ctx, fileName, data);
	}

	public static <T> T load(Context ctx, String fileName, Class<T> clazz) {
		return readObject(ctx, fileName, clazz);
	}

	public static <T> T read(Context ctx, String fileName, Class<T> clazz) {
		return readObject(ctx, fileName, clazz);
	}

	public static <K, V> Map<K, V> load(Context ctx, String fileName, Class<K> kClazz, Class<V> vClazz) {
		return readMap(ctx, fileName, kClazz, vClazz);
	}

	/**
	 * Takes an explicit array instead of varargs, so a call with exactly two Class arguments goes
	 * to the map overload above.
	 */
	public static <T> T load(Context ctx, String fileName, Class<T> hClazz, Class<?>[] vClazzes) {
		return readParameterizedObject(ctx, fileName, hClazz, vClazzes);
	}

	public static <K, V> Map<K, V> loadMap(Context ctx, String fileName, Class<K> kClazz, Class<V> vClazz) {
		return readMap(ctx, fileName, kClazz, vClazz);
	}

	public static <K, V> Map<K, V> getMap(Context ctx, String fileName, Class<K> kClazz, Class<V> vClazz) {
		return readMap(ctx, fileName, kClazz, vClazz);
	}

	public static <T> List<T> loadList(Context ctx, String fileName, Class<T> clazz) {
		return readList(ctx, fileName, clazz);
	}

	public static <T> List<T> getList(Context ctx, String fileName, Class<T> clazz) {
		return readList(ctx, fileName, clazz);
	}

	public static <T> Set<T> getSet(Context ctx, String fileName, Class<T> clazz) {
		return readSet(ctx, fileName, clazz);
	}

	public static <T> LinkedHashSet<T> loadSet(Context ctx, String fileName, Class<T> clazz) {
		return readLinkedSet(ctx, fileName, clazz);
	}

	public static byte[] readBytes(InputStream inps) {
		return readStreamBytes(inps);
	}

	public static void removeFiles(Context ctx, String... fileNames) {
		deleteFiles(ctx, fileNames);
	}

	public static String getPath(Context context, Uri uri) {
		return getPathFromUri(context, uri);
	}

}
