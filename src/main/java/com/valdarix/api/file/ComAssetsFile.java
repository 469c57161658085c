/*
 * Gives access to files under the local directory from FileUtils.getLocatDirPath: text files are
 * read and written there, and a file missing on read is first copied from the app's assets. It
 * also unpacks, once, eight bundled zip packages (banner, insert, splash and feed, each in _en and
 * _zh) through ComZipFile.unPackZipFile into the save directories, and stores the success count in
 * shared preferences. Two preference keys carry state between calls, the last seen root path and
 * that count; a change of root path in readFileContent clears the count so the next initZipFile
 * unpacks again.
 */
package com.valdarix.api.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.valdarix.api.utils.ClassUtil;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.common.DBTLogger;
import com.valdarix.common.UserApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**应用内assets文件读取*/
public class ComAssetsFile {
	
	private static final String TAG = "ComAssetsFile";
	
	private static final String KEY_ROOT_PATH = "key_root_path";
	private static final String KEY_ASSETS_ZIP = "key_assets_zip";  //底包zip包是否已经初始化加载
	
	private static String BANNER= "banner";
	private static String INSERT= "insert";
	private static String SPLASH= "splash";
	private static String FEED= "feed";
    /**
     * Static and only ever increased, so the value initZipFile stores is the running total of
     * successful unpacks in this process.
     */
    private static int loadZipCount = 0;
    
    public static String _EN ="_en";
    public static String _ZH ="_zh";
    public static String _ZIP =".zip";
	
	private static void setRootPath(String rootPath){
		ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_ROOT_PATH, rootPath);
	}
	
	private static String getRootPath(){
		return ClassUtil.getSharePrefParamValue(UserApp.curApp(), KEY_ROOT_PATH, null);
	}

	/**
	 * 删除本地资源目录
	 * */
	public static void deleteOldSource() {
		try {
			String path = FileUtils.getLocatDirPath();
			File file = new File(path);
			ComZipFile.deleteFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			DBTLogger.LogD(TAG, "deleteOldSource e : " + e);
		}

	}
	
	public static String readFileContent(Context ctx, String filepath) throws IOException {
		String rootPath = FileUtils.getLocatDirPath();
		// Clearing the stored zip count here makes the next initZipFile call unpack the bundled
		// packages into the new root.
		if(!TextUtils.equals(rootPath, getRootPath())){
			//根目录发生变化,需要重新初始化底包
			setZipFileExists(null);
			setRootPath(rootPath);
		}
		File file = new File(rootPath + File.separator + filepath);
		DBTLogger.LogD(TAG, "readFileContent file: " + file);
		DBTLogger.LogD(TAG, "readFileContent file.exists(): " + file.exists());
		// When the copy fails, copyAssets deletes the partial file, so the FileInputStream below
		// throws FileNotFoundException out of this method.
		if(!file.exists()){
			copyAssets(ctx, filepath, file);
		}
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		StringBuffer strBuffer = new StringBuffer();
		String temp = null;
		// readLine drops line terminators, so lines are joined with nothing between them: content
		// "a\nb" comes back as "ab".
		while((temp = bufReader.readLine()) != null){
			strBuffer.append(temp);
		}
		bufReader.close();
		DBTLogger.LogD(TAG, "readFileContent strBuffer: " + strBuffer);
		return strBuffer.toString();
	}

	/**
	 * Returns true only when the whole asset was copied; on IOException the streams are closed and
	 * a partial file is deleted.
	 */
	private static boolean copyAssets(Context ctx, String filename, File outFile) {
		boolean success = false;
		AssetManager assetManager = ctx.getAssets();

		try (InputStream in = assetManager.open(filename);
			 OutputStream out = new FileOutputStream(outFile)) {

			// Transfer bytes from in to out
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			DBTLogger.LogD(TAG, "copyAssets e: " + e.getMessage());
			outFile.delete();
		}
		return success;
	}


	public static boolean writeFileContent(String filepath, String content) throws IOException {
		File file = new File(FileUtils.getLocatDirPath() + File.separator + filepath);
		DBTLogger.LogD(TAG, "writeFileContent file.exists(): " + file.exists());
		if(!file.exists()){
			file.createNewFile();
		}

		// FileOutputStream truncates an existing file, so content replaces the whole file; the
		// method returns true or throws.
		try (FileOutputStream fos = new FileOutputStream(file);
			 OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF-8")) {
			osw.write(content);
			osw.flush();
		}
		return true;
	}

	public static void initZipFile(Context ctx){
		String loadNum = ClassUtil.getSharePrefParamValue(UserApp.curApp(), KEY_ASSETS_ZIP, null);
		DBTLogger.LogD(TAG, "initLocalImg loadNum : " + loadNum);
		
		// Any stored value, even "0" when no package unpacked, counts as done, so this branch runs
		// only until a count is first saved.
		if(TextUtils.isEmpty(loadNum)){
			//尚未初始化,把assets目录下的zip包解压到本地目录
			loadLocalImg(ctx,BANNER+_EN+_ZIP, "ban"+ _EN);
			loadLocalImg(ctx,BANNER+_ZH+_ZIP, "ban"+ _ZH);
			
			loadLocalImg(ctx,INSERT+_EN+_ZIP, "itst"+ _EN);
			loadLocalImg(ctx,INSERT+_ZH+_ZIP, "itst"+ _ZH);
			
			loadLocalImg(ctx,SPLASH+_EN+_ZIP, "splash"+ _EN);
			loadLocalImg(ctx,SPLASH+_ZH+_ZIP, "splash"+ _ZH);
			
			loadLocalImg(ctx,FEED+_EN+_ZIP, "feeds"+ _EN);
			loadLocalImg(ctx,FEED+_ZH+_ZIP, "feeds"+ _ZH);

			DBTLogger.LogD(TAG, "initLocalImg loadZipCount : " + loadZipCount);
            // Example: if six of the eight packages unpack, "6" is stored; readFileContent's
            // root-path check calls setZipFileExists(null) to make this run again.
            setZipFileExists(String.valueOf(loadZipCount));
			}
	}

	public static void setZipFileExists(String isExist){
		ClassUtil.setSharePrefParamValue(UserApp.curApp(), KEY_ASSETS_ZIP, isExist);
	}
	
	private static void loadLocalImg(Context ctx, String zipName, String type){
		InputStream stream = null;
		
		try{
			stream = ctx.getAssets().open(zipName);
		} catch (IOException e) {
			DBTLogger.LogD(TAG, "loadLocalImg error 1 : " + e.getMessage());
		}
		
		// Example: with banner_en.zip absent, banner_zh.zip is opened instead, but it is still
		// unpacked under the ban_en directory because type is not changed.
		if(stream == null){
			//当前语言的包不存在时,改用另一种语言的包
			if(zipName.contains(_EN)){
				zipName = zipName.replaceAll(_EN, _ZH);
			}
			else if(zipName.contains(_ZH)){
				zipName = zipName.replaceAll(_ZH, _EN);
			}
			
			try{
				stream = ctx.getAssets().open(zipName);
			} catch (Exception e) {
				DBTLogger.LogD(TAG, "loadLocalImg error 2 : " + e.getMessage());
			}
		}
		
		if(stream != null){
			// false selects the save directories rather than the backup ones.
			boolean loadSuccess = ComZipFile.unPackZipFile(type, false, stream);
			//成功解压底包后才累计加载个数
			if(loadSuccess){
                loadZipCount++;
            }
		}
	}
}
