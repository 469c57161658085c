/*
 * Reads and writes whole files as byte arrays, checks whether an asset exists, compares free
 * external storage with a required size, and decodes an asset image into a Bitmap.
 * loadAssestPicBitmap uses copy and closeStream: it copies the asset through a buffered stream
 * into memory, flushes, then decodes. The asset and copy paths print IO errors and return null,
 * false or partial data instead of throwing.
 */
package com.valdarix.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.valdarix.common.UserApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesUtil {
	public static final int IO_BUFFER_SIZE = 4096;
	
	public static byte[] readData(String srcPath,String srcFilename) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Path and name are joined as is, so srcPath must end with a separator. A missing file
		// returns null, not an empty array.
		File f = new File(srcPath+srcFilename);
		if(!f.exists()) {
			return null;
		}
		InputStream is = new FileInputStream(f);
		byte[] buffer = new byte[1024];
		while (true) {
			int len = is.read(buffer);
			if (len == -1)
				break;
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toByteArray();
	}
	
	public static void saveData(String srcPath,String srcFilename,byte[] data) throws IOException {
		File f = new File(srcPath+srcFilename);
		if (!f.exists()) {
			f.createNewFile();
		}
		// FileOutputStream truncates an existing file, so data replaces the old content. A missing
		// parent directory makes createNewFile throw.
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(data);
		fos.close();
	}
	
	public static boolean assetFileExists(Context ctx, String filename) {
		AssetManager assetManager = ctx.getAssets();
		boolean exists;
		try {
			// Existence is judged only by whether open throws IOException.
			assetManager.open(filename);
			exists = true;
		} catch (IOException e) {
			exists = false;
		}
		return exists;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean checkStorage(Context context, long srcSize) {
		boolean result = false;
		boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!sdCardExit) {
			UserApp.showToast(context, "SD卡不可用，检查是否存在SD卡。或者检查USB连接方式是否为磁盘驱动器方式。");
		} else {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			// From API 18 the long-returning StatFs methods are used; older releases fall back to
			// the int versions.
			long blockSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getBlockSize() : sf.getBlockSizeLong();
			long availCount = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? sf.getAvailableBlocks() : sf.getAvailableBlocksLong();
			long surplusSD = availCount * blockSize;
			Log.e("手机可用空间", surplusSD + "");
			// Free space equal to srcSize counts as too little: 100 bytes free and 100 requested
			// gives false and a toast.
			if (surplusSD <= srcSize) {
				UserApp.showToast(context, "存贮空间不足，请卸载部分应用或者删除一些文件释放存贮空间！");
			} else {
				result = true;
			}
		}
		return result;
	}
	
	public static Bitmap loadAssestPicBitmap(String path, String filename, Context ctx) {
		Bitmap pic = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			final ByteArrayOutputStream dataStream;
			
			in = ctx.getResources().getAssets().open(path + "/" + filename);
			dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			// The flush pushes bytes still held in the buffer, up to IO_BUFFER_SIZE, into
			// dataStream before toByteArray. Without it a small image would come out empty or cut
			// short. decodeByteArray returns null for data it cannot decode.
			out.flush();
			final byte[] data = dataStream.toByteArray();
			pic = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(in);
			closeStream(out);
		}
		
		return pic;
	}
	
	public static void copy(InputStream in, OutputStream out) {
		try {
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;
			// On an IOException the bytes already written stay in out, and the method returns
			// normally.
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void closeStream(Closeable c) {
		// Null is accepted so finally blocks can close streams that were never opened.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
