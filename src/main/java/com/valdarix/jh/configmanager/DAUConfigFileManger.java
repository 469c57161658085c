/*
 * Picks the ad configuration JSON that the rest of the SDK parses, and stores downloaded
 * replacements for it. A file named AdzConfig.json in the app's files directory is used only while
 * its MD5 equals the one kept in shared preferences; otherwise the bundled asset of the same name
 * is copied over it and read back. Downloads go through modifyNetConfig, which writes a temp file,
 * renames it into place and then records its MD5, so the hash must be saved after the rename for
 * the next read to accept the file. The chosen text is finally replaced by the raw asset text
 * whenever the two carry different appIds.
 */
package com.valdarix.jh.configmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.valdarix.common.utils.EncryptUtil;
import com.valdarix.jh.config.bean.AdzConfig;
import com.valdarix.jh.utils.ClassUtil;
import com.valdarix.jh.utils.DAULogger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DAUConfigFileManger {
	
	/**
	 * The live, backup and temp files all sit in getFilesDir() under these three names, and the
	 * live name is also the asset name.
	 */
	public static final String ADZ_CONFIG_FILE = "AdzConfig.json";
	
	public static final String ADZ_CONFIG_FILE_BK = "AdzConfigbk.json";
	
	public static final String ADZ_CONFIG_FILE_TEMP = "AdzConfigtemp.json";
	
	/**
	 * Shared-preferences key for the live file's MD5, written by saveConfigMd5 and compared in
	 * configFileMd5IsEqual.
	 */
	private static final String ADZ_CONFIG_FILE_MD5KEY = "ADZ_CONFIG_FILE_MD5";
	
    private static DAUConfigFileManger instance = null;  
    
    private DAUConfigFileManger() {
    	
    }
    
    /**
     * Lazily creates the one instance; the second null check inside the lock stops a thread that
     * waited on the lock from creating another.
     */
    public static DAUConfigFileManger getInstance() {  
        if (instance == null) {  
            synchronized (DAUConfigFileManger.class) {  
                if (instance == null) {  
                    instance = new DAUConfigFileManger();  
                }  
            }  
        }  
        return instance;  
    }
    
    /**
     * Lines are joined with no separator, so line breaks vanish; on an IOException the text read
     * so far is returned, which is an empty string if the asset could not be opened.
     */
    private String readAssest(Context ctx,String fileName){  
    	StringBuilder stringBuilder = new StringBuilder();  
    	BufferedReader bf;
    	try {
    		bf = new BufferedReader(new InputStreamReader(
    		        ctx.getAssets().open(fileName)));
    		String line;
    		while ((line = bf.readLine()) != null) {
            stringBuilder.append(line);
    		}
		} catch (IOException e) {
			e.printStackTrace();
			DAULogger.LogDForConfig("Exception msg : "+e.getMessage());
		}
        return stringBuilder.toString(); 
    } 
    
    /**
     * Returns the appId parsed from the JSON, or null for null or empty input, text Gson cannot
     * parse, or an empty appId.
     */
    private String getAppid(String config) {
    	if(config!=null&&config.length()!=0) {
    		AdzConfig adzConfig = null;
    		try{
				adzConfig = new Gson().fromJson(config,AdzConfig.class);	
			}catch(Exception e){
				DAULogger.LogDForConfig("Exception e : "+config);
			}
			
			DAULogger.LogDForConfig("getAppid adzConfig : "+adzConfig);
			if(adzConfig != null&&!TextUtils.isEmpty(adzConfig.getAppId())) {
				DAULogger.LogDForConfig("getAppid appid : "+adzConfig.getAppId());
				return adzConfig.getAppId();
			}
    	}
		
		return null;
	}

    public String getConfigContant(Context ctx) {
    	
    	String data;
    	// The stored copy is used only when it exists and its MD5 matches the value saved at the
    	// last download. Otherwise the bundled asset is used, and it is copied into place over an
    	// absent or mismatched file.
    	if(existNetConfig(ctx)&&configFileMd5IsEqual(ctx)) {
    		File file = new File(ctx.getFilesDir(), ADZ_CONFIG_FILE);
    		data = readConfigContant(file);
    	}else {
    		data =readAssestConfig(ctx,ADZ_CONFIG_FILE);
    	}
    	
    	DAULogger.LogDForConfig("getConfigContant data : "+data);
    	// The asset is reread on every call for this check. Example: the stored file has appId A
    	// and the asset has appId B, so the asset text wins; if neither parses, both sides are
    	// null, TextUtils.equals returns true and data is kept.
    	String assetData = readAssest(ctx,ADZ_CONFIG_FILE);
    	DAULogger.LogDForConfig("getConfigContant assetData : "+assetData);
    	if(!TextUtils.equals(getAppid(assetData), getAppid(data))) {
    		data = assetData;
    	}
		return data;
    }
    
    public boolean existNetConfig(Context ctx) {
    	File file = new File(ctx.getFilesDir(), ADZ_CONFIG_FILE);
    	if(file.exists()) {
    		return true;
    	}else {
    		return false;
    	}
    }
    
    /**
     * 传入网络配置内容，更新配置文件，先在临时文件中写入，写入成功在执行覆盖操作
     */
    public boolean modifyNetConfig(Context ctx, String netData) {
    	File file = new File(ctx.getFilesDir(), ADZ_CONFIG_FILE);
    	File fileTemp = new File(ctx.getFilesDir(), ADZ_CONFIG_FILE_TEMP);
    	// A failed temp write leaves the live file and its saved MD5 untouched. The renameTo
    	// results are not checked, so true only means the temp write worked.
    	boolean isSuccess = writeConfigContant(ctx, fileTemp,  netData);
    	
    	if(isSuccess) {
    		
    		File fileBk = new File(ctx.getFilesDir(), ADZ_CONFIG_FILE_BK);
    		// The current live file is moved aside under the backup name before the temp file
    		// takes its place.
    		file.renameTo(fileBk);
    		
    		fileTemp.renameTo(file); // 重命名文件 
    		
    		// Hashing after the rename records the file now at the live path, which is the one
    		// configFileMd5IsEqual reads.
    		saveConfigMd5(ctx,file.getAbsolutePath());
    		
    		return true;
    	}else {
    		DAULogger.LogE("写入失败");
    		return false;
    	}
    }
    
    /**
    * @Description: 生成文件
    */
    public boolean writeConfigContant(Context ctx, File file, String netData) {
    	BufferedWriter bfw;
    	String contant = netData;
    	// A newline is appended after the content and readConfigContant strips it again; any
    	// IOException gives false.
    	boolean result = true;
        try {
			//保存该文件原有的内容 
			if(contant!=null){
				// The writer replaces any content already in the target file. A null netData writes
				// nothing and still returns true.
				bfw = new BufferedWriter(new FileWriter(file, false));
				bfw.write(contant);
				bfw.newLine();
				bfw.flush();
				bfw.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
        return result;
    }
    
	/**
	 * @Description: 读取
	 */
	private String readConfigContant(File file) {
		try {
			InputStreamReader Reader = new InputStreamReader(
                    new FileInputStream(file), "UTF-8");
			BufferedReader bufReader = new BufferedReader(Reader);
			String temp = null;
			StringBuffer strBuffer = new StringBuffer();
			while ((temp = bufReader.readLine()) != null) {
				strBuffer.append(temp.trim().replaceAll("\r|\n", ""));
			}
			bufReader.close();
			return strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			DAULogger.LogDForConfig("readConfigContant msg : "+e.getMessage());
		}
		return null;
	}
	
	private String readAssestConfig(Context ctx,String fileName) {
		File outFile = new File(ctx.getFilesDir(), fileName);
		DAULogger.LogDForConfig("readAssestConfig outFile.exists():"+outFile.exists());
		// Reached only when the stored file is absent or fails its MD5, so the asset is copied over it
		copyAssets(ctx,fileName,outFile);
		// The copy result is ignored: if copying fails, whatever file already sits at outFile is
		// read, or null comes back when there is none.
		return readConfigContant(outFile);
	}

	/**
	 * Streams the asset in 1024-byte chunks over outFile, replacing what was there; returns false
	 * on any IOException.
	 */
	private boolean copyAssets(Context ctx,String filename,File outFile) {
		 	boolean result = true;
	        AssetManager assetManager = ctx.getAssets();

	        InputStream in = null;
	        OutputStream out = null;
	        try {
	            in = assetManager.open(filename);
	            out = new FileOutputStream(outFile);

	            byte[] buffer = new byte[1024];
	            int read;
	            while ((read = in.read(buffer)) != -1) {
	                out.write(buffer, 0, read);
	            }
	            in.close();
	            out.flush();
	            out.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	            DAULogger.LogDForConfig(String.format("%s:Copy失败",filename));
	            result = false;
	        } 
	        return result;
	}
	
	/**
	 * Returns false when hashing or storing the hash throws.
	 */
	public boolean saveConfigMd5(Context ctx,String filePath) {
		
		boolean result = false;
		String md5;
		
		try {
			md5 = EncryptUtil.getFileMD5String(filePath);
			ClassUtil.setSharePrefParamValue(ctx, ADZ_CONFIG_FILE_MD5KEY, md5);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
    
	/**
	 * False when the file cannot be hashed or no hash was ever saved. No MD5 is saved after an
	 * asset copy, so once the asset has replaced the live file this stays false, unless the copy's
	 * hash equals the stored one, until modifyNetConfig stores a new download, and each
	 * getConfigContant call copies the asset again.
	 */
	public boolean configFileMd5IsEqual(Context ctx) {
		
		String filePath = ctx.getFilesDir().getAbsolutePath()+File.separator+ADZ_CONFIG_FILE;
		String fileMd5 = null;
		try {
			fileMd5 = EncryptUtil.getFileMD5String(filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String md5Key = ClassUtil.getSharePrefParamValue(ctx, ADZ_CONFIG_FILE_MD5KEY, null);
		if(fileMd5!=null&&md5Key!=null&&fileMd5.equals(md5Key)) {
			return true;
		}else {
			return false;
		}
	}
}
