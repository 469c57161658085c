/*
 * Stores zip packages and extracts their images under the local directory from
 * FileUtils.getLocatDirPath. unPackZipFile writes a stream to <root>/api_save_zip/<type>.zip (or
 * api_backup_zip) and extracts only its .png and .jpg entries, flattened, into
 * <root>/api_save_document/<type> (or api_backup_document). Other helpers load a Bitmap from such
 * a directory, write bytes to a file, delete a tree recursively, and replace one directory tree
 * with a copy of another, which is how backup images are promoted to the save directory.
 */
package com.valdarix.api.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.valdarix.api.utils.FileUtils;
import com.valdarix.common.DBTLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ComZipFile {

    private static String TAG = "ComZipUtil";

    private static String API_SAVA_ZIP = "api_save_zip";
    private static String API_SAVA_DOCUMENT = "api_save_document";

    private static String API_BACKUP_ZIP = "api_backup_zip";
    private static String API_BACKUP_DOCUMENT = "api_backup_document";

    /**
     * 把输入流保存为zip文件并解压到对应目录
     * */
    public static boolean unPackZipFile(String type, boolean isBackup, InputStream stream)
    {
        // Returns true only after both the zip write and the extraction finish; an IOException
        // from either is logged and gives false, while other exceptions propagate to the caller.
        try
        {
            boolean loadSuccess = false;

            //在本地目录下建立zip目录
            String zipPath = getZipPatch(isBackup);
            // getZipPatch returns null when the local root is empty, so nothing is written in that
            // case.
            if(TextUtils.isEmpty(zipPath)){
            	return false;
            }
            File zipDir =
                    new File(zipPath);

            if (!zipDir.exists())
            {
                zipDir.mkdirs();

            }

            File zipFile = new File(zipPath + type + ComAssetsFile._ZIP);

            // createNewFile returns false when the zip already exists; writeStreamToFile then
            // truncates it, so a package of the same type replaces the previous one.
            zipFile.createNewFile();

            // Consumes and closes the caller's stream, since closing the BufferedInputStream
            // closes the stream it wraps.
            writeStreamToFile(stream, zipFile);

            // Example: with root /data/r and type ban_en, the zip is
            // /data/r/api_save_zip/ban_en.zip and the images go to
            // /data/r/api_save_document/ban_en.
            String documentPath = getDocumentPath(type, isBackup);
            //如果创建文件
            File file = new File(documentPath);
            if(!file.exists()){
                file.mkdirs();
            }

            //本地解压过程，然后写文件
            decompressionZip(zipPath + type + ComAssetsFile._ZIP, documentPath);
                
            loadSuccess = true;
            
            return loadSuccess;

        }
        catch (IOException e)
        {
            e.printStackTrace();
            DBTLogger.LogD(TAG, "zipPath e: " + e.getMessage());
            return false;
        }
    }
	
	
	/**把输入流 保存为本地文件
     * @param inputStream
     * @param targetFile
     * @throws IOException*/
    public static void writeStreamToFile(InputStream inputStream,
                                         File targetFile) throws IOException
    {

        BufferedInputStream inbuff = null;
        FileOutputStream out = null;
        BufferedOutputStream outbuff = null;

        try {
            inbuff = new BufferedInputStream(inputStream);
            out = new FileOutputStream(targetFile);
            outbuff = new BufferedOutputStream(out);

            // 5 KB copy buffer; read returns -1 only at end of stream, so the whole input is
            // copied.
            byte[] b = new byte[5 * 1024];

            int len = 0;
            while ((len = inbuff.read(b)) != -1)
            {
                outbuff.write(b, 0, len);
            }
            outbuff.flush();
        }finally
        {
            // Closing inbuff also closes the caller's stream; out is closed again after outbuff
            // has already closed it, and a second close of a FileOutputStream has no effect.
            if(inbuff != null)
                inbuff.close();

            if(outbuff != null)
                outbuff.close();

            if (out != null)
                out.close();

        }
    }

    /**解压zip包中的png、jpg图片到指定目录
     * @param zipFileString
     * @param outPathString
     * @throws IOException*/
    public static void decompressionZip(String zipFileString,
                                        String outPathString) throws IOException
    {
        ZipInputStream inZip =
                new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;

        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null)
        {
            szName = zipEntry.getName();
            if (!zipEntry.isDirectory())
            {
                // Only the last path segment is kept, so a/b/x.png lands at outPath/x.png, and
                // entries with the same file name in different folders overwrite each other, the
                // later one winning.
                String szNames[] = szName.split("/");
                if(szNames == null || szNames.length < 1){
                    continue;
                }

                String name = szNames[szNames.length - 1];
                // The extension test is case-sensitive, so .PNG or .jpeg entries are skipped.
                if(name.endsWith(".png") || name.endsWith(".jpg")){
                    // build the output path
                    String path = outPathString + File.separator + name;

                    File file = new File(path);

                    file.createNewFile();
                    // get the output stream of the file
                    FileOutputStream out = new FileOutputStream(file);
                    // getNextEntry positions inZip at one entry and read returns -1 at that
                    // entry's end, so the loop below copies exactly the current entry.
                    int len;
                    byte[] buffer = new byte[1024];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1)
                    {
                        // write (len) byte from buffer at the position 0
                        out.write(buffer, 0, len);
                    }
                    out.close();
                }
            }
        }
        inZip.close();
    }

    /**
     * Writes bt to path + fileName joined with no separator, so path must end in one: "dir/" and
     * "a.bin" give dir/a.bin. mkdir creates only the last missing level of path.
     */
    public static void writeBytes(byte[] bt, String path, String fileName)
            throws IOException
    {

        File save_data = new File(path);
        if (!save_data.exists())
        {
            save_data.mkdir();
        }

        File file = new File(path + fileName);
        file.createNewFile();
        FileOutputStream ofs = null;
        BufferedOutputStream buf_ofs = null;
        try
        {
            ofs = new FileOutputStream(file);
            buf_ofs = new BufferedOutputStream(ofs);
            buf_ofs.write(bt);

        } finally
        {
            if (buf_ofs != null)
                buf_ofs.close();
            if (ofs != null)
                ofs.close();
        }

    }

    /**
     * Example: root /data/r gives /data/r/api_save_zip/, and a root already ending in the
     * separator gets none added; both branches end the result with the separator, and null means
     * there is no local root.
     */
    public static String getZipPatch(boolean isBackup){
        String path = FileUtils.getLocatDirPath();
        if(TextUtils.isEmpty(path)){
            return null;
        }

        String zipName = API_SAVA_ZIP;
        if(isBackup){
            zipName = API_BACKUP_ZIP;
        }

        String zipPath = path.endsWith(File.separator) ? path
                + zipName + File.separator : path
                + File.separator + zipName + File.separator;
        return zipPath;
    }

    /**
     * Unlike getZipPatch, there is no empty-root check and no separator after type; type "" yields
     * <root>/api_save_document/ itself, the parent of every type directory, which DownLoaderUtil
     * passes to CopyFilePath.
     */
    public static String getDocumentPath(String type, boolean isBackup){
        String path = FileUtils.getLocatDirPath();

        String documentName = API_SAVA_DOCUMENT;
        if(isBackup){
            documentName = API_BACKUP_DOCUMENT;
        }

        String documentPath = path.endsWith(File.separator) ? path
                + documentName + File.separator
                + type
                : path + File.separator
                + documentName + File.separator
                + type;

        return documentPath;
    }
    /**
     * 根据文件名称、路径，来获得其中的图片资源
     * */
    public static Bitmap getImageFromFilePath(String fileName, String filePath){
        // Returns null when the file is missing, and BitmapFactory.decodeFile also gives null when
        // the file cannot be decoded.
        Bitmap image = null;
        filePath = filePath + File.separator + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            DBTLogger.LogD("getImageFromFilePath", "exists fail : ");
        }else{
            //解码为Bitmap
            image = BitmapFactory.decodeFile(filePath);
        }

        return image;
    }

    /**
     * 清空目标文件夹后复制文件夹
     * **/
    public static boolean CopyFilePath(String srcFilePath, String desFilePath){
        DBTLogger.LogD("CopyFilePath", " backupPath : " + srcFilePath);
        DBTLogger.LogD("CopyFilePath", " path : " + desFilePath);
        // The destination tree is deleted first so no stale files remain, then copyFolder
        // recreates it, and its result is returned.
        File file = new File(desFilePath);
        deleteFile(file);
        return copyFolder(srcFilePath,desFilePath);
    }

    /**
     * Recursive: children are removed before the directory itself, since File.delete fails on a
     * non-empty directory. A directory whose listing is empty or null returns before its own
     * delete, so it stays.
     */
    public static void deleteFile(File file){
        if(file.isDirectory()){
            File[] files = file.listFiles();
            if(files == null || files.length < 1){
                return;
            }

            for(int i = 0; i < files.length; i++){
                File f = files[i];
                deleteFile(f);
            }

            file.delete();
        }else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies oldPath into newPath, creating newPath if needed; files keep their names and
     * subdirectories are copied by recursion. It returns false at the first missing, non-file or
     * unreadable entry, leaving what was already copied, and a source that is not a directory
     * makes list() return null, whose exception in the loop also yields false.
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            File oldDir = new File(oldPath);
            File newDir = new File(newPath);
            if(!newDir.exists()){
                //目标目录不存在则创建
                if(!newDir.mkdirs()){
                    //创建文件目录失败
                    DBTLogger.LogD("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            String[] fileNames=oldDir.list();
            File temp=null;
            for (String s : fileNames) {
                //循环遍历当前目录下的文件
                if (oldPath.endsWith(File.separator)) {
                    temp=new File(oldPath+s);
                }
                else {
                    temp=new File(oldPath+File.separator+ s);
                }
                //如果为目录,采用递归算法
                if(temp.isDirectory()){
                    // The nested call's result is not used; only failures at this level decide the
                    // return value.
                    copyFolder(oldPath + "/"+ s,newPath + "/"+ s);
                }
                else{
                    if (!temp.exists()) {
                        DBTLogger.LogD("--Method--", "copyFolder:  oldFile not exist.");
                        return false;
                    }
                    if (!temp.isFile()) {
                        DBTLogger.LogD("--Method--", "copyFolder:  oldFile not file.");
                        return false;
                    }
                    if (!temp.canRead()) {
                        DBTLogger.LogD("--Method--", "copyFolder:  oldFile cannot read.");
                        return false;
                    }

                    try (FileInputStream fileInputStream = new FileInputStream(temp);
                         FileOutputStream fileOutputStream = new FileOutputStream(newPath + "/" +temp.getName())) {
                        byte[] buffer = new byte[1024];
                        int byteRead;
                        while ((byteRead = fileInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, byteRead);
                        }
                        fileOutputStream.flush();
                    }
                }
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
