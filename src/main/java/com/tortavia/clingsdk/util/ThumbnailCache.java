/*
 * Decodes image bytes into size-bounded bitmaps and stores images and thumbnails as files in an
 * imgcache directory under the SDK storage root. toCacheFileName turns a URL into a flat file
 * name, and the path helpers prefix that name with the cache directory plus an optional thumbnail
 * or round-thumbnail prefix. saveThumbnails decodes at defaultThumbSize, writes the plain
 * thumbnail and a round copy as PNG files, then recycles the bitmaps it made.
 */
package com.tortavia.clingsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public abstract class ThumbnailCache {
	
	private static String TAG = ThumbnailCache.class.getSimpleName();
	public static String thumbnailPrefix = "cling_image_thumbnail_";
	public static String roundThumbnailPrefix = "cling_image_thumbnail_round_";
	
	/**
	 * Longest thumbnail edge in pixels, converted from 200 dp by SdkUtils.dipToPx when the class
	 * loads.
	 */
	public static final int defaultThumbSize = SdkUtils.dipToPx(200);
	protected static int thumbSize=200;
	
	/**
	 * Picks a power-of-two sample size for BitmapFactory: while srcSize exceeds dstSize it doubles
	 * sample and divides srcSize by the new value, then steps back one power. E.g. 1600 to 200
	 * gives 800 at sample 2 and 200 at sample 4, so the loop ends and 2 is returned; a source no
	 * larger than dstSize returns 1.
	 */
	public static int calcSampleSize(int srcSize, int dstSize) {
		int sample = 1;
		while (srcSize > dstSize) {
			sample = sample << 1; 
			srcSize = srcSize / sample;
		}
		
		if (sample >= 2) {
			sample = sample >> 1;
		} 
		TagLogger.logInfo(TAG, "got downsample scaling=%d", sample);
		return sample;
	}
	
	/**
	 * Returns null when dstSize is not positive, when the bytes give no positive bounds, or when
	 * decoding throws, OutOfMemoryError included. An oversized image is sub-sampled during
	 * decoding and then scaled so its longer edge equals dstSize with the aspect ratio kept:
	 * 800×600 at 200 decodes with sample 2 to 400×300 and scales to 200×150. Smaller images are
	 * decoded as they are.
	 */
	public static Bitmap decodeScaledBitmap(byte []data, int dstSize) {
		Bitmap bmpResult = null;
		if (dstSize>0) {
			BitmapFactory.Options opts = decodeBounds(data);
			if (opts!=null && opts.outWidth>0 && opts.outHeight>0) {
				try {
					BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
					if (opts.outWidth>dstSize || opts.outHeight>dstSize) {
						int dstWidth, dstHeight;
						if (opts.outWidth>=opts.outHeight) {
							dstHeight = dstSize * opts.outHeight / opts.outWidth;
							dstWidth = dstSize;
							decodeOpts.inSampleSize = calcSampleSize(opts.outWidth, dstSize);
						} else {
							dstWidth = dstSize * opts.outWidth / opts.outHeight;
							dstHeight = dstSize;
							decodeOpts.inSampleSize = calcSampleSize(opts.outHeight, dstSize);
						}
						TagLogger.logInfo(TAG, "sample=%d, dst dim[%d, %d]", decodeOpts.inSampleSize, dstWidth, dstHeight);
						Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOpts);
						bmpResult = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, false);
						// createScaledBitmap can return the same object when no scaling is needed,
						// so the intermediate is recycled only when it is a different bitmap.
						if (!bmp.equals(bmpResult)) {
							bmp.recycle();
						}
					} else {
						bmpResult = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (OutOfMemoryError e) {

				} catch (Exception e) {

				}
			}
		}
		return bmpResult;
	}
	
	/**
	 * Reads only width and height without allocating pixels; decodeScaledBitmap checks that both
	 * are positive before using them.
	 */
	public static BitmapFactory.Options decodeBounds(byte []data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		TagLogger.logInfo(TAG, "get bmp[%d, %d]", opts.outWidth, opts.outHeight);
		return opts;
	}
	
	public static String getImageCacheDir() {
		// No separator is added here, so the cache directory name is appended straight onto the
		// root path.
		String path = SdkUtils.getStorageRootPath() + "imgcache";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}
	
	
	/**
	 * Deletes any existing file, then writes the bitmap as PNG, which is lossless, so the quality
	 * value 90 has no effect. A null bitmap writes nothing.
	 */
	public static void saveBitmapToFile(Bitmap bmp, String path) {
		TagLogger.logInfo(TAG, "saveBmpToFile(): path=%s", path);
		if (bmp!=null) {
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(f);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
			    fos.flush();
		        fos.close();
		        TagLogger.logInfo(TAG, "save bmp to path %s", path );
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				TagLogger.logInfo(TAG, "file not found");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The round bitmap is built from bmpOri, so bmpOri is recycled only after both files are
	 * written.
	 */
	public static void saveThumbnails(String url, byte []data) {
		Bitmap bmpOri = decodeThumbnail(data);
		String imgurl = toCacheFileName(url);
		if (bmpOri!=null && imgurl!=null) {
			saveBitmapToFile(bmpOri, getThumbnailPath(imgurl));
		}
		Bitmap bmpRound = SdkUtils.toRoundBitmap(bmpOri);
		if (bmpRound!=null) {
			saveBitmapToFile(bmpRound, getRoundThumbnailPath(imgurl));
			bmpRound.recycle();
		}
		if (bmpOri!=null) {
			bmpOri.recycle();
		}
	}
	
	/**
	 * Splits on literal dots and tests the last piece, lower-cased with Locale.US so the device
	 * locale cannot change the letters; e.g. "Photo.JPG" is true. A name made only of dots splits
	 * into an empty array, hence the length check.
	 */
	public static boolean isImageFile(String filename) {
		boolean ret = false;
		if (filename!=null) {
			String[] list=filename.split("\\.");
	    	if(list.length > 0)
	    	{
	    		String filesuffix = list[list.length-1].toLowerCase(Locale.US);    		
	    		if(filesuffix.endsWith("bmp") || filesuffix.endsWith("png") || filesuffix.endsWith("jpg") || filesuffix.endsWith("jpeg") || filesuffix.endsWith("gif")) {
	    			ret = true;
	    		}
	    	}
		}
		return ret;
	}
	
	public static Bitmap decodeThumbnail(byte []data) {
		return  ThumbnailCache.decodeScaledBitmap(data, ThumbnailCache.defaultThumbSize);
	}

	public static String getImageCachePathPrefix() {
		return getImageCacheDir() + File.separator;
	}
	
	public static String toCacheFileName(String url) {
		String imgurl = null;
		if (url!=null) {
			imgurl= new String(url);
			if (imgurl.contains("http://")) {
				imgurl = imgurl.replace("http://", "");
			}
			if (imgurl.contains("media.legacy-images.example")) {
				imgurl = imgurl.replace("media.legacy-images.example", "");
			}
            if (imgurl.contains("media.cloud-images.example")) {
                imgurl = imgurl.replace("media.cloud-images.example", "");
            }

			imgurl = imgurl.replace("/", "_").replace(" ", "_").replace(":", "_")
					.replace("@", "_").replace("?", "_").replace("\\", "_").replace("(", "_").replace(")", "_")
					.replace("{", "_").replace("}", "_").replace("[", "_").replace("]", "_").replace("%", "_")
					;
		}
		return imgurl;
	}
	
	/**
	 * Stores the raw bytes under the flattened URL name without a thumbnail prefix.
	 */
	public static void saveImageToCache(String url, byte[] data) {
		if (url!=null) {
			String imgpath = getImageCacheFilePath(toCacheFileName(url));
			TagLogger.logInfo(TAG, "saveImageCache(): %s", imgpath);
			SdkUtils.writeBytesToFile(imgpath, data);
		}
	}
	
	public static String getImageCacheFilePath(String filename) {
		return getImageCachePathPrefix()+filename;
	}
	
	public static String getRoundThumbnailPath(String filename) {
		return getImageCachePathPrefix()+roundThumbnailPrefix + filename;
	}
	
	public static String getThumbnailPath(String filename) {
		return getImageCachePathPrefix()+thumbnailPrefix + filename;
	}
	
}
