/*
 * Static helpers that decode image files into downsampled, rotated bitmaps, cache JPEG thumbnails
 * on disk, and turn photo EXIF tags and video MediaStore rows into display text or dates. Each
 * decoder reads the file, picks an inSampleSize and hands the result to rotateBitmap, which
 * recycles its input whenever it returns a new bitmap, so callers keep only the returned
 * reference. getCachedThumbnail first looks for a cached file through findCachedThumbnail, and
 * otherwise decodes with decodeBitmapRetry and writes a JPEG; both sides name files through
 * buildThumbnailName, so lookups match writes. MediaStore lookups go through the content resolver
 * of App.instance, and the decode and thumbnail methods are synchronized on the class.
 */
package co.torvalor.details.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import co.torvalor.camera.CameraRecordView;
import co.torvalor.gallery3d.util.JpegEncoder;
import co.torvalor.picture.PhotoInfo;
import co.torvalor.storage.FileUtil;

import com.galdador.android.lifeimage.App;
import com.galdador.android.lifeimage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoUtils {

	/**
	 * Shared format for megabyte sizes, with always two decimals and at least one integer digit,
	 * so 0.5 prints as "0.50" and 3.0 as "3.00".
	 */
	public static DecimalFormat sizeFormat = new DecimalFormat("##0.00");
	
	/**
	 * Matches rows whose DATA column equals path, passing the path as a bound argument instead of
	 * splicing it into the selection.
	 */
	static Cursor queryVideoByPath(String path) {
		return App.instance.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=" + "?", new String[] {path}, null);
	}
	
	/**
	 * Rotates about the bitmap's centre with filtering. A zero degree or a null bitmap comes back
	 * unchanged. When a new bitmap is created the input is recycled, so the caller must drop its
	 * old reference. On OutOfMemoryError both bitmaps are recycled and null is returned.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if(degree!=0 && bitmap!=null) {
	        Matrix m = new Matrix();
	        m.setRotate(degree, (float) bitmap.getWidth() / 2f, (float) bitmap.getHeight() / 2f);
			Bitmap tmp = null;
	        try {
		        tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	            // If createBitmap hands back the same instance, recycling it would destroy the
	            // result, so the source is freed only when a distinct bitmap was made.
	            if (bitmap != tmp) {
	            	bitmap.recycle();
		            bitmap = tmp;
	            }
	        } catch(OutOfMemoryError ex) {
	        	if(tmp!=null) tmp.recycle();
	        	if(bitmap!=null) bitmap.recycle();
	        	System.gc();
	        	bitmap = null;
	        }
	        return bitmap;
		}
        return bitmap;
	}
	
	/**
	 * Decodes at the caller's sample size and rotates, and a missing file yields null. If decoding
	 * runs out of memory, one more attempt uses twice the sample size, so 2 becomes 4. A second
	 * failure of any kind yields null.
	 */
	public static Bitmap decodeSampledBitmap(String path, int degree, int inSampleSize) {
		Bitmap bitmap = null;
		if(new File(path).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			Bitmap tmp = null;
			try {
				tmp = android.graphics.BitmapFactory.decodeFile(path, options);
				bitmap = rotateBitmap(tmp, degree);
				return bitmap;
			} catch (OutOfMemoryError ex) {
	            if (tmp != null) tmp.recycle();
	            // retry once with twice the sample size, which decodes a smaller bitmap
	        	try {
	        		options.inSampleSize = inSampleSize * 2;
	    			tmp = android.graphics.BitmapFactory.decodeFile(path, options);
	    			return rotateBitmap(tmp, degree);
	            } catch (OutOfMemoryError ex2) {
	            	if(tmp!=null) tmp.recycle();
	            } catch (Exception e) {
	            	if(tmp!=null) tmp.recycle();
	            }
			}
		}
		return bitmap;
	}
	
	private static String formatDuration(int duration) {
		return formatDurationLabel(App.instance, duration);
	}
	
	/**
	 * Splits whole seconds into hours, minutes and seconds. 3725 gives 1 h, (3725 − 3600) / 60 = 1
	 * min and 5 s, formatted with details_hms. Under an hour, 125 gives 2 min and 5 s, and the
	 * details_ms string is used with minutes and seconds only.
	 */
	public static String formatDurationLabel(Context context, int durationInSeconds) {
		int hours = durationInSeconds / 3600;
		int minutes = (durationInSeconds - hours * 3600) / 60;
		int seconds = durationInSeconds - (hours * 3600 + minutes * 60);
		
		String durationLabel = hours == 0
			? String.format(context.getString(R.string.details_ms), minutes, seconds)
			: String.format(context.getString(R.string.details_hms), hours, minutes, seconds);
		return durationLabel;
	}
	
	/**
	 * Builds a PhotoInfo description for a video from its MediaStore row. A path with no row is
	 * first inserted through CameraRecordView.insertVideo and then queried again. If several rows
	 * match, the last one wins. With no row at all, the text of an empty PhotoInfo is returned.
	 */
	public static String getMediaInfo(String path, int duration) {
		PhotoInfo photoInfo = null;
		Cursor cur = queryVideoByPath(path);
		if(cur.getCount()==0) {
			cur.close();
			CameraRecordView.insertVideo(path, 0L, null);
			cur = queryVideoByPath(path);
		}
		if((cur != null) && (cur.getCount() > 0)) {
			int id = 0;
			String title = "";
			String album = "";
			String artist = "";
			String display_name = "";
			String mime_type = "";
			String file_path = "";
			String _duration = "";
			double size = 0D;
			String _size = "";
			while(cur.moveToNext()) {
				id = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				title = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				album = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
				artist = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
				display_name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
				mime_type = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				file_path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				int videoDuration = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				// MediaStore duration is in milliseconds, and a stored 0 falls back to the
				// caller's duration, which is divided by 1000 the same way. For example, 125000
				// becomes 125 s, labelled as 2 minutes and 5 seconds.
				_duration = formatDuration((videoDuration==0 ? duration : videoDuration)/1000);
				// Converts bytes to megabytes by dividing by 1024 × 1024, so 3145728 bytes shows
				// as "3.00MB".
				size = (double)cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)) / (1024d*1024d);
				_size = sizeFormat.format(size) + "MB";
				photoInfo = new PhotoInfo(id, title, album, artist, display_name, mime_type, file_path, _size, _duration);
			}
			cur.close();
		} else if(cur != null) cur.close();
		return photoInfo!=null ? photoInfo.toString() : new PhotoInfo().toString();
	}
	
	/**
	 * Returns the path of a JPEG thumbnail for filePath at width w. It reuses one already present
	 * in thumbnail_path, or in App.tempDir when that is null or empty, and otherwise decodes the
	 * image and writes the thumbnail. Returns null when the source file is missing, decoding
	 * yields nothing, or writing fails.
	 */
	public synchronized static String getCachedThumbnail(String filePath, int w, String thumbnail_path) {
		String cachedThumPath = null;
		if(new File(filePath).exists()) {
			App.createTempDir();
			if(thumbnail_path==null || thumbnail_path.isEmpty()) {
				thumbnail_path = App.tempDir;
			}
			// The width is part of the file name, so each width is cached separately.
			if(findCachedThumbnail(thumbnail_path, filePath, w)!=null) {
				cachedThumPath = findCachedThumbnail(thumbnail_path, filePath, w);
			} else {
				Bitmap bitmap = null;
	            try {
					bitmap = decodeBitmapRetry(filePath, w);
					if(bitmap==null) return null;
	            } catch(OutOfMemoryError ex) {
	            	// do nothing
	            } catch(Exception e) {
	            	// do nothing
	            }
	            if(bitmap!=null) {
	            	try {
		            	File dir = new File(thumbnail_path);
		                // createNoMediaFile runs only when this call has just created the
		                // directory, never for one that already exists.
		                if(!dir.exists()) {
		                	dir.mkdirs();
		                	FileUtil.createNoMediaFile(thumbnail_path);
		                }
		                File f = new File(thumbnail_path, buildThumbnailName(filePath, w));
		        		FileOutputStream stream = new FileOutputStream(f);
		        		try {
		        			stream.write(JpegEncoder.encode(bitmap));
		        			stream.flush();
		        		} finally {
		        			stream.close();
		        		}
		        		// The bitmap is needed only to produce the JPEG bytes, so it is recycled
		        		// once they are written. The catch blocks below also recycle it on
		        		// failure.
		        		if(bitmap!=null) bitmap.recycle();
		        		cachedThumPath = f.getAbsolutePath();
	            	} catch(OutOfMemoryError ex) {
	    	        	if(bitmap!=null) bitmap.recycle();
	    	        } catch(Exception e) {
	    	        	if(bitmap!=null) bitmap.recycle();
	    	        }
	            }
			}
		}
		return cachedThumPath;
	}
	
	/**
	 * Returns the absolute path of dir joined with buildThumbnailName(filePath, _width) if that
	 * file exists, otherwise null.
	 */
	public static String findCachedThumbnail(String dir, String filePath, int _width) {
		String cachePath = null;
		File f = new File(dir, buildThumbnailName(filePath, _width));
		if(f.exists()) {
			cachePath = f.getAbsolutePath();
		}
		return cachePath;
	}
	
	/**
	 * Downsamples by the larger edge before decoding. Over 4800 px uses 4, over 3200 px uses 3,
	 * over 1900 px uses 2, and anything else uses 1, so a 4000 × 3000 photo is decoded with
	 * inSampleSize 3. The first decodeFile only reads bounds and returns no pixels. A missing file
	 * or an out-of-memory decode gives null.
	 */
	public synchronized static Bitmap decodeScaledBitmap(String imageFile, int degree) {
		Bitmap bitmap = null;
		if(new File(imageFile).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap tmp = android.graphics.BitmapFactory.decodeFile(imageFile, options);
			int w = options.outWidth;
			int h = options.outHeight;
			
			if(w>4800 || h>4800) {
				options.inSampleSize = 4;
			} else if(w>3200 || h>3200) {
				options.inSampleSize = 3;
			} else if(w>1900 || h>1900) {
				options.inSampleSize = 2;
			} else if(w>1200 || h>1200) {
				options.inSampleSize = 1;
			} else {
				options.inSampleSize = 1;
			}
			
	        options.inJustDecodeBounds = false;
	        try {
				bitmap = android.graphics.BitmapFactory.decodeFile(imageFile, options);
	            bitmap = rotateBitmap(bitmap, degree);
	        } catch(OutOfMemoryError ex) {
	            if (bitmap != null) bitmap.recycle();
	            bitmap = null;
	        }
	        return bitmap;
		}
		return null;
	}
	
	/**
	 * Builds a newline-separated summary with one line per label in App.photoExifInfo[0..15]. Each
	 * line holds the label, a space and the value, or the bare label when the tag is absent. The
	 * IOException declared by the ExifInterface constructor propagates to the caller.
	 */
	public static String getExifInfo(String filePath) throws IOException {
		StringBuffer sb = new StringBuffer();
		ExifInterface exif = new ExifInterface(filePath);
		// Drops the directory and the last four characters, which assumes a dot and a three-letter
		// extension, so "/sdcard/DCIM/IMG_1.jpg" gives "IMG_1".
		String title = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 4);
		sb.append(App.photoExifInfo[0] + " " + title).append("\n");
		
		String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
		// EXIF date-time has the form "yyyy:MM:dd HH:mm:ss", so fixed offsets pick out year, month
		// and day. Leading zeros are removed, turning month "03" into "3".
		if(dateTime!=null) {
			String y = dateTime.substring(0, 4);
			String mon = dateTime.substring(5, 7);
			if(mon.startsWith("0")) mon = mon.substring(1);
			String d = dateTime.substring(8, 10);
			if(d.startsWith("0")) d = d.substring(1);
			String date = y + "/" + mon + "/" + d;
			sb.append(App.photoExifInfo[1] + " " + date).append("\n");
		} else {
			// Without an EXIF date, the file's last-modified time is used and formatted the same
			// way, though this line puts two spaces between label and date.
			File f = new File(filePath);
			long time = f.lastModified();
			Date d = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			String dformat = sdf.format(d);
			String y = dformat.substring(0, 4);
			String mon = dformat.substring(5,7);
			if(mon.startsWith("0")) mon = mon.substring(1);
			String dd = dformat.substring(8, 10);
			if(dd.startsWith("0")) dd = dd.substring(1);
			String date = "  " + y + "/" + mon + "/" + dd;
			sb.append(App.photoExifInfo[1]).append(date).append("\n");
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only decode, in which only outWidth and outHeight are filled in.
		Bitmap tmp = android.graphics.BitmapFactory.decodeFile(filePath, options);
		int width = options.outWidth;
		int height = options.outHeight;
		sb.append(App.photoExifInfo[2] + " " + width).append("\n");
		sb.append(App.photoExifInfo[3] + " " + height).append("\n");
		
		int degrees = 0;
		// Only the three rotate orientations map to degrees. Normal, flipped or missing values
		// report 0.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        if(orientation!=-1) {
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                	degrees = 90;
                	break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                	degrees = 180;
                	break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                	degrees = 270;
                	break;
            }
        }
		sb.append(App.photoExifInfo[4] + " " + degrees).append("\n");
		
		File f = new File(filePath);
		double size = f.length() / (1024d*1024d);
		sb.append(App.photoExifInfo[5] + " " + sizeFormat.format(size) + "MB").append("\n");
		
		String make = exif.getAttribute(ExifInterface.TAG_MAKE);
		if(make!=null) {
			sb.append(App.photoExifInfo[6] + " " + make).append("\n");
		} else {
			sb.append(App.photoExifInfo[6]).append("\n");
		}
		
		String model = exif.getAttribute(ExifInterface.TAG_MODEL);
		if(model!=null) {
			sb.append(App.photoExifInfo[7] + " " + model).append("\n");
		} else {
			sb.append(App.photoExifInfo[7]).append("\n");
		}
		
		String flash = exif.getAttribute(ExifInterface.TAG_FLASH);
		if(flash!=null) {
			sb.append(App.photoExifInfo[8] + " " + flash).append("\n");
		} else {
			sb.append(App.photoExifInfo[8]).append("\n");
		}
		
		String focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
		if(focalLength!=null) {
			// Focal length is usually a rational "num/den", so "35/10" becomes 3.50 and prints
			// "3.50mm". Any other form prints as read.
			if(focalLength.contains("/")) {
				int index = focalLength.indexOf("/");
				float flr = Float.parseFloat(focalLength.substring(0, index));
				float frt = Float.parseFloat(focalLength.substring(index+1, focalLength.length()));
				focalLength = sizeFormat.format(flr/frt) + "mm";
				sb.append(App.photoExifInfo[9] + " " + focalLength).append("\n");
			} else {
				sb.append(App.photoExifInfo[9] + " " + focalLength).append("\n");
			}
		} else {
			sb.append(App.photoExifInfo[9]).append("\n");
		}
		
		String wb = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
		if(wb!=null) {
			// EXIF white balance 0 means automatic, and every other value is shown as MANUAL.
			if(wb.equals("0")) {
				wb = "AUTO";
				sb.append(App.photoExifInfo[10] + " " + wb).append("\n");
			} else {
				wb = "MANUAL";
				sb.append(App.photoExifInfo[10] + " " + wb).append("\n");
			}
		} else {
			sb.append(App.photoExifInfo[10]).append("\n");;
		}
		
		String fnumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
		if(fnumber!=null) {
			sb.append(App.photoExifInfo[11] + " " + fnumber).append("\n");
		} else {
			sb.append(App.photoExifInfo[11]).append("\n");
		}
		
		String exposure = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
		if(exposure!=null) {
			try {
				// The exposure time is read as decimal seconds. Up to one second it is shown as
				// 1/(den/num) with integer division, and longer times are shown as read. For
				// example, "0.008" becomes 8/1000, reduces to 1/125, and
				// shows as "1/125". "0.3" becomes 3/10 and shows as "1/3". A zero numerator or any
				// parse error falls back to the bare label.
				Rational r = new Rational(Double.parseDouble(exposure));
				int rn = Integer.parseInt(r.getNumerator());
				int rd = Integer.parseInt(r.getDenominator());
				exposure = rn > rd ? exposure : "1/" + (rd/rn);
				sb.append(App.photoExifInfo[12] + " " + exposure).append("\n");
			} catch (Exception e) {
				sb.append(App.photoExifInfo[12]).append("\n");;
			}
		} else {
			sb.append(App.photoExifInfo[12]).append("\n");;
		}

		// GPS values are appended as the raw EXIF strings, without conversion to decimal degrees.
		String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
		if(longitude!=null) {
			sb.append(App.photoExifInfo[13] + " " + longitude).append("\n");
		} else {
			sb.append(App.photoExifInfo[13]).append("\n");
		}
		
		String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
		if(latitude!=null) {
			sb.append(App.photoExifInfo[14] + " " + latitude).append("\n");
		} else {
			sb.append(App.photoExifInfo[14]).append("\n");
		}
		
		// The final line carries the file path and, unlike the others, has no trailing newline.
		sb.append(App.photoExifInfo[15] + " " + filePath);
		return sb.toString();
	}
	
	/**
	 * Chooses inSampleSize from the larger edge: 3 over 4800 px, 2 over 2400 px, otherwise 1. The
	 * exception is a small image with w equal to 0, which returns null at once. The decode is
	 * attempted up to twenty times, with a 100 ms sleep and a garbage-collection request after
	 * each OutOfMemoryError.
	 */
	public synchronized static Bitmap decodeBitmapRetry(String filePath, int w) {
		Bitmap bitmap = null;
		int retry = 20;
	
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap tmp = android.graphics.BitmapFactory.decodeFile(filePath, options);
		int picW = options.outWidth;
		int picH = options.outHeight;
		
		if(picW>4800 || picH>4800) {
			options.inSampleSize = 3;
		} else if(picW>2400 || picH>2400) {
			options.inSampleSize = 2;
		} else {
			if(w==0) {
				return null;
			}
			options.inSampleSize = 1;
		}
		
        options.inJustDecodeBounds = false;
        // retry the decode on out-of-memory, giving the GC a chance to free memory
        while(retry-->0) {
        	try {
    			tmp = android.graphics.BitmapFactory.decodeFile(filePath, options);
    	        break;
            } catch(OutOfMemoryError ex) {
            	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// do nothing
				}
            	System.gc();
            }
        }
        bitmap = rotateBitmap(tmp, w);
        return bitmap;
	}
	
	/**
	 * Reassembles EXIF "yyyy:MM:dd HH:mm:ss" into "yyyy-MM-dd HH:mm:ss" and parses it in the
	 * default time zone. A missing tag, a too-short string or a parse failure all end in the catch
	 * and return null.
	 */
	public static Date getExifDate(String filePath) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTime = null;
		Date date = null;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
			String y = dateTime.substring(0, 4);
			String mon = dateTime.substring(5, 7);
			String d = dateTime.substring(8, 10);
			String h = dateTime.substring(11,13);
			String min = dateTime.substring(14,16);
			String sec = dateTime.substring(17,19);
			String dformat = y+"-"+mon+"-"+d+" "+h+":"+min+":"+sec;
			date = sdf.parse(dformat);
		} catch (Exception e) {
			// do nothing
		}
		return date;
	}
	
	/**
	 * Takes the name from the last separator, keeping that separator, up to the last dot, and
	 * appends "-w.jpg". For example, "/sdcard/DCIM/a.jpg" at 200 gives "/a-200.jpg", which
	 * File(dir, name) resolves inside dir. The path must contain a separator with a dot after it,
	 * or substring throws.
	 */
	static String buildThumbnailName(String fileName, int w) {
		String thumbName = fileName.substring(fileName.lastIndexOf(File.separator), fileName.lastIndexOf("."));
		return thumbName + "-" + w + ".jpg";
	}
	
	/**
	 * DATE_MODIFIED is stored in seconds since the epoch, so it is multiplied by 1000L to get the
	 * milliseconds a Date needs. With several matching rows, the last one wins. A null or empty
	 * path, no matching row or a null cursor returns null.
	 */
	public static Date getImageDateModified(String imagePath) {
		Date date = null;
		if(imagePath!=null && imagePath.length()>0) {
			Cursor cur = App.instance.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?", new String[] {imagePath}, null);
			String date_modified = null;
			if(cur!=null) {
				while(cur.moveToNext()) {
					date_modified = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
				}
				cur.close();
			}
			if(date_modified!=null) {
				date = new Date(Long.parseLong(date_modified) * 1000L);
			}
		}
		return date;
	}
	
	/**
	 * Works like getImageDateModified against the video table, but without the null or empty path
	 * check.
	 */
	public static Date getVideoDateModified(String videoPath) {
		Date date = null;
		Cursor cur = App.instance.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?", new String[] {videoPath}, null);
		String date_modified = null;
		if(cur!=null) {
			while(cur.moveToNext()) {
				date_modified = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
			}
			cur.close();
		}
		if(date_modified!=null) {
			date = new Date(Long.parseLong(date_modified) * 1000L);
		}
		return date;
	}
	
	/**
	 * Returns {longitude, latitude}, with longitude first. A row missing either value stops the
	 * scan and keeps whatever an earlier row set. If no row has both values, the result is null.
	 */
	public static String[] getImageLatLong(String imagePath) {
		String[] latLong = null;
		Cursor cur = App.instance.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?", new String[] {imagePath}, null);
		String longitude = null;
		String latitude = null;
		if(cur!=null) {
			while(cur.moveToNext()) {
				longitude = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE));
				latitude = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE));
				if(longitude!=null && latitude!=null) {
					latLong = new String[] {longitude, latitude};
				} else {
					break;
				}
			}
			cur.close();
		}
		return latLong;
	}
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Anything else, including a file
	 * that cannot be read, gives 0.
	 */
	public static int getExifRotation(String path) {
		int orientation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
	        int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
	        if(rotate!=-1) {
	            switch(rotate) {
	                case ExifInterface.ORIENTATION_ROTATE_90:
	                	orientation = 90;
	                	break;
	                case ExifInterface.ORIENTATION_ROTATE_180:
	                	orientation = 180;
	                	break;
	                case ExifInterface.ORIENTATION_ROTATE_270:
	                	orientation = 270;
	                	break;
	            }
	        }
		} catch (Exception e) {
			// do nothing
		}
        return orientation;
	}

}
