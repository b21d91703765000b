/*
 * Holds one picture's bitmap, loads it lazily from a file or app resource at a target size, counts
 * users per string key, and writes it out as PNG. Callers get the bitmap through getBitmap with a
 * key and give it back through release or releaseKey. When the last key goes and directSave is
 * false, the bitmap is recycled. The static decodeBitmap does the sampling, rotation and scaling,
 * and retries with coarser sampling after errors. Loading runs on one thread at a time through
 * tryStartLoad and finishLoad, and saves raise the saving flag so that loading and recycling wait
 * for them.
 */
package co.torvalor.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.galdador.android.lifeimage.App;

import co.torvalor.storage.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.WeakHashMap;

public class BmpMgr {

	private String path; // 图片路径

	/**
	 * Pixel size read from the file header on first load; zero until then.
	 */
	private int imageWidth;
	private int imageHeight;

	private int width; // 图片宽度
	private int height; // 图片高度
	private Bitmap bitmap;
	private int rotation; // 图片旋转角度
	private int quality; // 图片质量
	/**
	 * Extra sample step of the current bitmap. A lower value means at least as much detail, so
	 * getBitmap accepts a loaded bitmap when this is no larger than the requested step.
	 */
	public int loadedSampleSize;
	private int id; // 图片id

	/**
	 * Set by tryStartLoad and cleared by finishLoad, so only one thread decodes at a time.
	 */
	private Boolean loading;
	private Object loadLock;
	public BitmapSource source;
	/**
	 * True while saveToFile writes; getBitmap and recycleBitmap poll it before loading or
	 * recycling.
	 */
	private Boolean saving;
	
	/**
	 * When true, dropping the last key leaves the bitmap in memory instead of recycling it.
	 */
	public boolean directSave;

	/**
	 * Maps each user key to how many of its getBitmap calls are not yet released; an empty map
	 * means no users.
	 */
	private WeakHashMap refCounts;

	/**
	 * Always the BmpMgr class object, so every instance and MethodDelegate share one lock for
	 * pendingSaves.
	 */
	Object countLock;
	/**
	 * Count of background saves queued by the bitmap constructor and not yet finished.
	 */
	public static int pendingSaves = 0;

	/**
	 * Describes a picture still to be decoded; no bitmap exists until loadBitmap runs.
	 */
	public BmpMgr(String picturePath, int initWidth, int initHeight,
			int initRotation, int initQuality, int initId, BitmapSource srcInfo) {
		bitmap = null;
		imageWidth = imageHeight = 0;
		
		loadedSampleSize = 1;
		loading = Boolean.valueOf(false);

		loadLock = new Object();
		saving = Boolean.valueOf(false);
		directSave = false;

		refCounts = new WeakHashMap();
		countLock = BmpMgr.class;
		path = picturePath;
		width = initWidth;
		height = initHeight;
		rotation = initRotation;
		quality = initQuality;
		id = initId;
		source = srcInfo;
	}

	/**
	 * Wraps an existing bitmap: the target size comes from it, quality is fixed at 100 and
	 * rotation stays 0. When reuseBitmap is false and a path is given, it registers the
	 * DirectSaveBitmap key, raises saving, bumps pendingSaves and queues a background write to
	 * path with overwrite; that write's saveToFile later releases the key.
	 */
	public BmpMgr(String picturePath, int initId, BitmapSource srcInfo,
			Bitmap initBitmap, boolean reuseBitmap) {
		bitmap = null;
		imageWidth = imageHeight = 0;
		
		loadedSampleSize = 1;
		loading = Boolean.valueOf(false);

		loadLock = new Object();
		saving = Boolean.valueOf(false);
		directSave = false;

		refCounts = new WeakHashMap();
		countLock = BmpMgr.class;

		source = null;
		path = picturePath;
		width = initBitmap.getWidth();
		height = initBitmap.getHeight();
		quality = 100;
		id = initId;
		source = srcInfo;
		bitmap = initBitmap;
		directSave = reuseBitmap;
		if (!directSave) {
			if (path != null && !path.isEmpty()) {
				synchronized (refCounts) {
					Integer i = (Integer) refCounts.get("DirectSaveBitmap");
					if (i == null)
						i = Integer.valueOf(0);
					refCounts.put("DirectSaveBitmap", Integer
							.valueOf(i.intValue() + 1));
				}
				// Set before queueing so that a getBitmap or recycle on another thread waits until
				// the write ends.
				saving = Boolean.valueOf(true);
				synchronized (countLock) {
					pendingSaves++;
				}
				App.taskExecutor.enqueue(new MethodDelegate(this, this, path, true));
			}
		}
	}
	
	/**
	 * Decodes bmppath to a bitmap and brings it to dstWidth by dstHeight, rotating by screenOrien
	 * degrees when that is nonzero. Returns null for a null or empty path. sampleSize minus one is
	 * added to the sample step picked from the size ratio.
	 */
	public static Bitmap decodeBitmap(String bmppath, int srcWidth,
			int srcHeight, int dstWidth, int dstHeight, int screenOrien,
			int sampleSize) {

		// 解析图片路径对应的设备路径
		Bitmap bitmap = null;
		if (bmppath == null || bmppath.isEmpty()) {
			return null;
		}
		// A colon after the first character marks a resource reference such as res:42; the text
		// after the colon must parse as an integer resource id.
		int flag = bmppath.indexOf(':');
		int resId = -1;
		if (flag > 0) {
			// 查找资源
			bmppath = bmppath.substring(flag + 1);
			resId = Integer.parseInt(bmppath);
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		int n;
		// Up to three decode attempts; any Throwable, out-of-memory errors included, triggers a GC
		// and a coarser retry.
		int max_tries = 3;
		int tries = 0;
		int minSize = 1;
		while (tries < max_tries) {
			try {
				if (resId < 0) {
					// Nonpositive targets fall back to the source size, giving ratio 1 and step 1.
					if (dstWidth <= 0) {
						dstWidth = srcWidth;
					}
					if (dstHeight <= 0) {
						dstHeight = srcHeight;
					}
					int dw = srcWidth / dstWidth;
					int dh = srcHeight / dstHeight;
					// The step follows the smaller of the two ratios. Example: 4000x3000 into
					// 500x375 gives 8 and 8, so step 3; with sampleSize 1 nothing is added.
					int ds = Math.min(dw, dh);
					if (ds >= 64) {
						options.inSampleSize = 6;
					} else if (ds >= 32) {
						options.inSampleSize = 5;
					} else if (ds >= 16) {
						options.inSampleSize = 4;
					} else if (ds >= 8) {
						options.inSampleSize = 3;
					} else if (ds >= 4) {
						options.inSampleSize = 2;
					} else {
						options.inSampleSize = 1;
					}
					// sampleSize drops by one on every pass, so minSize keeps the step from
					// shrinking on a retry. Example with sampleSize 1: the first pass uses step 3
					// and sets minSize 3; it fails, so minSize becomes 4; the second pass computes
					// 3 minus 1 = 2, which is raised to 4.
					sampleSize--;
					options.inSampleSize += sampleSize;
					if (minSize > options.inSampleSize) {
						options.inSampleSize = minSize;
					} else {
						minSize = options.inSampleSize;
					}
					// The buffer pool is built once, on first use, under the class lock: two
					// 16384-byte buffers per thread counted in App.threadCount.
					synchronized (BmpMgr.class) {
						if (decodeBuffers == null) {
							decodeBuffers = new byte[App.threadCount * 2][16384];
							bufferInUse = new byte[App.threadCount * 2];
						}
					}
					n = -1;
					// Claims the first free buffer. When all are taken, n stays -1 and
					// BitmapFactory gets no temp storage from here.
					synchronized (decodeBuffers) {
						for (int i = 0; i < bufferInUse.length; i++) {
							if (bufferInUse[i] == 0) {
								bufferInUse[i] = 1;
								n = i;
								break;
							}
						}
					}
					options.inJustDecodeBounds = false;
					options.inScaled = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inTempStorage = n < 0 ? null : decodeBuffers[n];
					try {
						bitmap = BitmapFactory.decodeFile(bmppath, options);
					} finally {
						if (n >= 0) {
							bufferInUse[n] = 0;
						}
					}
				} else {
					// Resources decode at full size without density scaling; no sample step is
					// applied.
					options.inJustDecodeBounds = false;
					options.inScaled = false;
					bitmap = BitmapFactory.decodeResource(
							App.instance.getResources(), resId, options);
				}
				break;
			} catch (Throwable ex) {
				ex.printStackTrace();
				minSize++;
				System.gc();
				tries++;
			}
		}
		// Resizing runs only when both targets are positive; for files the fallback above makes
		// them positive whenever the source size is.
		if (dstWidth > 0 && dstHeight > 0 && bitmap != null) {
			if (screenOrien != 0) {
				// With rotation, the target size is used as the crop rectangle of the decoded
				// bitmap before the matrix is applied. The old bitmap is recycled only once the
				// new one exists.
				Matrix rotate = new Matrix();
				rotate.setRotate(screenOrien);
				tries = 0;
				max_tries = 2;
				while (tries < max_tries) {
					try {
						Bitmap rotate_bitmap = Bitmap.createBitmap(bitmap, 0,
								0, dstWidth, dstHeight, rotate, true);
						bitmap.recycle();
						bitmap = rotate_bitmap;
						break;
					} catch (Throwable ex) {
						ex.printStackTrace();
						System.gc();
						tries++;
					}
				}
			} else if (bitmap.getWidth() != dstWidth
					|| bitmap.getHeight() != dstHeight) {
				tries = 0;
				max_tries = 2;
				while (tries < max_tries) {
					try {
						Bitmap scale_bitmap = Bitmap.createScaledBitmap(bitmap,
								dstWidth, dstHeight, false);
						bitmap.recycle();
						bitmap = scale_bitmap;
						break;
					} catch (Throwable ex) {
						ex.printStackTrace();
						System.gc();
						tries++;
					}
				}
			}
		}
		// If every resize try fails, the bitmap is returned unscaled or unrotated; if decoding
		// failed, null is returned.
		return bitmap;
	}
	
	/**
	 * Shared decode buffers and their busy flags, indexed alike; a flag of 1 means a thread is
	 * decoding with that buffer.
	 */
	private static byte[][] decodeBuffers = null;
	private static byte[] bufferInUse = null;

	/**
	 * Writes the current bitmap as PNG to dstPath. An existing file of at least 200 bytes is kept
	 * and counted as done unless overwrite is set; smaller ones are replaced. Any failure deletes
	 * the partial file and returns false.
	 */
	private boolean writePng(String dstPath, boolean overwrite) {

		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}

		File f = new File(dstPath);

		if (f.exists()) {
			if (overwrite) {
				f.delete();
			} else if (f.length() >= 200) {
				return true;
			} else {
				f.delete();
			}
		}

		// dstPath must contain a slash; newly made parent folders get a no-media marker from
		// FileUtil.
		String DstPathStr = dstPath.substring(0, dstPath.lastIndexOf('/'));
		File parent = new File(DstPathStr);
		if (!parent.exists()) {
			parent.mkdirs();
			FileUtil.createNoMediaFile(DstPathStr);
		}
			
		// 尝试创建文件
		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			return false;
		}

		FileOutputStream ops = null;
		try {
			ops = new FileOutputStream(dstPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			return false;
		}

		try {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, ops);
		} catch (Throwable ex) {
			ex.printStackTrace();
			try {
				ops.close();
			} catch (Throwable ex2) {
			}
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			return false;
		}

		try {
			ops.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			return false;
		}

		return true;
	}

	/**
	 * Detaches the bitmap at once so that later getBitmap calls load afresh, then waits up to 500
	 * x 20 ms = 10 s for a running save before recycling. It recycles only if no key was
	 * registered during that wait.
	 */
	private void recycleBitmap() {
		synchronized (refCounts) {
			refCounts.clear();
		}
		if (bitmap != null) {
			Bitmap toDispose = bitmap;
			bitmap = null;
			try {
				if (!toDispose.isRecycled()) {
					for (int i = 0; i < 500; i++) {
						if (!saving.booleanValue()) {
							break;
						}
						Thread.sleep(20L);
					}
					synchronized (refCounts) {
						if (refCounts.isEmpty()) {
							toDispose.recycle();
						}
					}
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}

	// 根据key值来确定是否release该图片
	public int release(String key) {
		if (key == null || bitmap == null) {
			return 10;
		}

		Integer size = Integer.valueOf(0);
		boolean mayRelease = false;
		synchronized (refCounts) {
			Integer i = (Integer) refCounts.get(key);
			if (i == null)
				i = Integer.valueOf(0);
			size = Integer.valueOf(i.intValue() - 1);
			if (size.intValue() > 0) {
				refCounts.put(key, size);
			} else {
				refCounts.remove(key);
				size = Integer.valueOf(0);
				if (refCounts.isEmpty()) {
					mayRelease = true;
				}
			}
		}
		if (mayRelease) {
			if (!directSave) {
				recycleBitmap();
			}
		}
		return size.intValue();
	}

	/**
	 * Returns the bitmap decoded at sampleSize or finer and records one use under key, or returns
	 * null. It runs up to three rounds: if another thread is loading it waits up to 150 x 20 ms =
	 * 3 s; otherwise it waits up to 3 s for a save and then loads the bitmap itself.
	 */
	public Bitmap getBitmap(String key, int sampleSize) {

		int tries = 0;
		while (tries < 3) {
			boolean complete = isLoaded()
					&& loadedSampleSize <= sampleSize;
			if (complete) {
				break;
			}
			if (isLoading()) {
				for (int i = 0; isLoading() && !isLoaded() && i < 150; i++) {
					try {
						Thread.sleep(20L);
					} catch (InterruptedException e1) {
					}
				}
			} else {
				if (saving.booleanValue()) {
					int i = 0;
					while (i < 150 && saving.booleanValue()) {
						try {
							Thread.sleep(20L);
						} catch (InterruptedException e) {
						}
						i++;
					}
				}
				loadBitmap(key, sampleSize);
			}
			tries++;
		}
		// The count is taken only for a live bitmap and a non-null key, so each such return must
		// be paired with release(key) or releaseKey.
		if (bitmap != null && !bitmap.isRecycled() && key != null) {
			synchronized (refCounts) {
				Integer i = (Integer) refCounts.get(key);
				if (i == null)
					i = Integer.valueOf(0);
				i = Integer.valueOf(i.intValue() + 1);
				refCounts.put(key, i);
			}
		}

		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = null;
		}

		return bitmap == null || bitmap.isRecycled() ? null : bitmap;
	}

	/**
	 * Delegates to the source; none of this manager's own state is used.
	 */
	public BmpMgr getManager(int initWidth, int initHeight, int initQuality) {
		return source.getScaledManager(initWidth, initHeight, initQuality);
	}

	/**
	 * Gives the text after the last slash, the whole path if it has no slash, or null when path is
	 * null.
	 */
	public String getFileName() {
		String fileName = null;
		if (path != null && (path != "")) {
			int index = path.lastIndexOf('/');
			fileName = path.substring(index + 1);
		}
		return fileName;
	}

	/**
	 * Uses the activity's class name as the key and drops all of its uses at once.
	 */
	public void releaseForActivity(Activity activity) {
		releaseKey(activity.getClass().getName());
	}
	
	/**
	 * Replaces the bitmap without recycling the old one or touching the key counts.
	 */
	public void setBitmap(Bitmap source_bitmap) {
		bitmap = source_bitmap;
	}

	/**
	 * Saves with the saving flag raised, then releases the DirectSaveBitmap key that the wrapping
	 * constructor added. If that was the last key and directSave is false, the bitmap is recycled.
	 * Returns whether the PNG was written.
	 */
	public boolean saveToFile(String dstPath, boolean overwrite) {
		saving = Boolean.valueOf(true);
		boolean saved = false;
		try {
			saved = writePng(dstPath, overwrite);
		} catch (Throwable ex) {
			ex.printStackTrace();
			File file = new File(dstPath);
			if (file.exists()) {
				file.delete();
			}
			saved = false;
		}
		saving = Boolean.valueOf(false);
		try {
			Thread.sleep(300L);
		} catch (InterruptedException e1) {
		}
		release("DirectSaveBitmap");
		return saved;
	}

	/**
	 * Crops the full-detail bitmap to x, y, w, h, scales the crop to saved_width by saved_height
	 * and writes it as PNG. It refuses to write over its own source path. The region is shifted,
	 * then clipped, to fit width by height. The SavePicturueXYWH key is released once the loaded
	 * bitmap is no longer referenced; copies made here are recycled instead.
	 */
	public boolean saveRegion(String dstPath, boolean overwrite, int x, int y,
			int w, int h, int saved_width, int saved_height) {
		if (path.compareTo(dstPath) == 0) {
			return false;
		}

		Bitmap tmp = getBitmap("SavePicturueXYWH", 1);
		if (tmp == null || tmp.isRecycled()) {
			release("SavePicturueXYWH");
			return false;
		}

		File f = new File(dstPath);

		if (f.exists()) {
			if (overwrite) {
				f.delete();
			} else if (f.length() >= 200) {
				release("SavePicturueXYWH");
				return true;
			} else {
				f.delete();
			}
		}
		FileOutputStream ops = null;
		try {
			ops = new FileOutputStream(dstPath);
		} catch (FileNotFoundException e2) {
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			release("SavePicturueXYWH");
			return false;
		}

		// Example with width 800: x 700 and w 200 become x 600; w 1000 gives x -200, so x becomes
		// 0 and w becomes 800.
		if (x + w > width) {
			x = width - w;
			if (x < 0) {
				x = 0;
				w = width;
			}
		}
		if (y + h > height) {
			y = height - h;
			if (y < 0) {
				y = 0;
				h = height;
			}
		}
		Bitmap bitmap2 = null;
		Bitmap scaleBitmap = null;
		try {
			// Crops only when the region differs from the whole picture. createBitmap may return
			// tmp itself, and in that case the key is kept for later.
			if (x != 0 || y != 0 || w != width || h != height) {
				bitmap2 = Bitmap.createBitmap(tmp, x, y, w, h);
				if (bitmap2 != tmp) {
					release("SavePicturueXYWH");
				}
			} else {
				bitmap2 = tmp;
			}

			if (w != saved_width || h != saved_height) {
				scaleBitmap = Bitmap.createScaledBitmap(bitmap2, saved_width,
						saved_height, true);
				if (tmp == bitmap2) {
					release("SavePicturueXYWH");
				} else {
					if (bitmap2 != null) {
						bitmap2.recycle();
					}
				}
			} else {
				scaleBitmap = bitmap2;
			}

		} catch (Throwable ex) {
			if (bitmap2 == null || tmp == bitmap2) {
				release("SavePicturueXYWH");
			} else {
				if (bitmap2 != null) {
					bitmap2.recycle();
				}
			}

			try {
				ops.close();
			} catch (Throwable ex2) {
			}
			return false;
		}

		// 没有可保存的图片时删除目标文件
		if (scaleBitmap == null) {
			try {
				ops.close();
			} catch (Throwable ex2) {
			}
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			release("SavePicturueXYWH");
			return false;
		}

		boolean saved = true;
		try {
			scaleBitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100,
					ops);
		} catch (Throwable ex) {
			ex.printStackTrace();
			try {
				ops.close();
			} catch (Throwable ex2) {
			}
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e1) {
			}
			saved = false;
		}

		// When the saved bitmap is the loaded one, the key is released here; otherwise the
		// intermediate copy is recycled.
		if (tmp == scaleBitmap) {
			release("SavePicturueXYWH");
		} else {
			if (scaleBitmap != null) {
				scaleBitmap.recycle();
			}
		}
		try {
			ops.close();
		} catch (IOException e) {
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			saved = false;
		}

		return saved;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Removes key whatever its count, then recycles as release does when no keys remain.
	 */
	public void releaseKey(String key) {
		boolean mayRelease = false;
		synchronized (refCounts) {
			refCounts.remove(key);
			if (refCounts.isEmpty()) {
				mayRelease = true;
			}
		}
		if (mayRelease) {
			if (!directSave) {
				recycleBitmap();
			}
		}
	}

	/**
	 * Writes the whole bitmap at full detail as PNG. Saving onto its own source path counts as
	 * success. An existing file is kept or replaced by the same rule as writePng. The SavePicturue
	 * key is released on every return path.
	 */
	public boolean savePicture(String dstPath, boolean overwrite) {
		if (path.compareTo(dstPath) == 0) {
			return true;
		}

		Bitmap tmp = getBitmap("SavePicturue", 1);
		if (tmp == null || tmp.isRecycled()) {
			release("SavePicturue");
			return false;
		}

		File f = new File(dstPath);
		if (f.exists()) {
			if (overwrite) {
				f.delete();
			} else if (f.length() >= 200) {
				release("SavePicturue");
				return true;
			} else {
				f.delete();
			}
		}
		FileOutputStream ops = null;
		try {
			ops = new FileOutputStream(dstPath);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			release("SavePicturue");
			return false;
		}

		boolean saved = true;
		try {
			if (tmp != null) {
				tmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, ops);
			} else {
				try {
					ops.close();
				} catch (Throwable ex2) {
				}
				File f1 = new File(dstPath);
				if (f1.exists()) {
					f1.delete();
				}
				release("SavePicturue");
				return false;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			try {
				ops.close();
			} catch (Throwable ex2) {
			}
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			saved = false;
		}
		release("SavePicturue");
		try {
			ops.close();
		} catch (IOException e) {
			File f1 = new File(dstPath);
			if (f1.exists()) {
				f1.delete();
			}
			e.printStackTrace();
			saved = false;
		}

		return saved;
	}

	/**
	 * Decodes the picture at sampleSize, unless another thread is already loading (then it returns
	 * at once) or a live bitmap already exists. It reads the file header once to learn the source
	 * size, then swaps in the new bitmap. loadedSampleSize changes only when decoding gave a
	 * bitmap, and finishLoad is reached even after errors.
	 */
	public void loadBitmap(String key, int sampleSize) {

		if (!tryStartLoad()) {
			return;
		}

		try {
			if (!isLoaded()) {

				// decodeBitmap does not use these sizes for resource paths such as res:42.
				if (imageWidth <= 0) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 1;
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(this.path, opts);
					imageWidth = opts.outWidth;
					imageHeight = opts.outHeight;
				}

				Bitmap raw = decodeBitmap(this.path, imageWidth, imageHeight, width, height, rotation,
						sampleSize);
				if (raw != null) {
					if (bitmap == null) {
						bitmap = raw;
					} else {
						// Reached only with a recycled bitmap, because isLoaded returned false
						// above.
						Bitmap toDispose = bitmap;
						bitmap = raw;
						if (!toDispose.isRecycled()) {
							toDispose.recycle();
						}
					}
					loadedSampleSize = sampleSize;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		finishLoad();
	}

	public boolean isLoaded() {
		try {
			if (bitmap == null || bitmap.isRecycled()) {
				return false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Claims the load under loadLock; returns false when a load is already running.
	 */
	public boolean tryStartLoad() {
		synchronized (loadLock) {
			if (loading.booleanValue()) {
				return false;
			}
			loading = Boolean.valueOf(true);
			return true;
		}
	}

	/**
	 * Cleared without the lock; here it is called only by loadBitmap after a successful claim.
	 */
	public void finishLoad() {
		loading = Boolean.valueOf(false);
	}

	public boolean isLoading() {
		return loading.booleanValue();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getSourceWidth() {
		return source.getWidth();
	}

	public int getSourceHeight() {
		return source.getHeight();
	}

	/**
	 * Drops all keys and recycles the bitmap after any running save ends. Unlike releaseKey, it
	 * does this whatever directSave is. It then unlinks the source, so getManager and the source
	 * size getters must not be called afterwards.
	 */
	public void destroy() {
		synchronized (refCounts) {
			refCounts.clear();
		}
		recycleBitmap();
		source = null;
	}
}
