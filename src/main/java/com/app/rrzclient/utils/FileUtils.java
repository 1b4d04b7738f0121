/*
 * Builds paths under an app folder named rrzclient, on external storage when it is mounted and
 * otherwise under the cache directory recorded by the constructor. saveBitmap writes a PNG into
 * that folder and returns its path, or an empty string. The other helpers create, read or delete
 * files and folders at paths the caller gives.
 */
package com.app.rrzclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static String externalRoot = Environment.getExternalStorageDirectory().getPath();
    /**
     * Only set when a FileUtils instance is constructed, so the cache fallback in getAppDirectory
     * needs an instance to have been created first.
     */
    private static String cacheRoot = null;

    public FileUtils(Context ctx) {
        if (ctx.getCacheDir() != null)
            cacheRoot = ctx.getCacheDir().getPath();
    }

    public static String getAppDirectory() {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return externalRoot + "/rrzclient/";

        } else {
            return cacheRoot + "/rrzclient/";

        }
    }
    public static String getAppDirectoryPath() {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return externalRoot + "/rrzclient/";

        } else {
            return cacheRoot + "/rrzclient/";

        }
    }
    /**
     * 保存图片
     */
    public static String saveBitmap(String name, Bitmap bmp) {

        if (bmp == null)
            return "";

        String path = getAppDirectory();
        FileOutputStream fos = null;

        File tmpfile = null;
        try {
            File fileDirectory = new File(path);
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();
            }
            tmpfile = new File(path + File.separator + name + ".png");

            // An existing file of the same name is kept here and then truncated when the stream
            // opens, so a save replaces the previous image.
            tmpfile.createNewFile();

            fos = new FileOutputStream(tmpfile);

            // PNG is lossless, so the quality value 60 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 60, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The file may be missing or partly written, so no path is given, as for no bitmap.
            return "";
        }
        return path + File.separator + name + ".png";
    }

    public static void deleteDirectory(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            // Only direct children are removed. A subfolder that still has contents stays, and
            // then the folder itself cannot be removed either.
            if (file.isDirectory()) {
                String[] files = file.list();
                for (int i = 0; i < files.length; i++) {
                    File delFile = new File(file, files[i]);
                    delFile.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * Returns the whole file as bytes, read in 1024-byte chunks, or null if opening or reading
     * fails.
     */
    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    System.gc();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
        }
        return buffer;
    }


    public static File createFile(String filePathAndName) throws IOException {
        File file = new File(filePathAndName);
        if (file.exists()) {
            // An existing entry, file or folder, is removed first so createNewFile makes a fresh
            // empty file; the parent folder must already exist or an IOException is thrown.
            deleteDirectory(filePathAndName);
        }
        file.createNewFile();
        return file;
    }

    public static File createDirectory(String folderPath) {

        File file = new File(folderPath);
        // mkdirs also creates missing parent folders; the File is returned whether or not creation
        // succeeded.
        if (!file.exists())
            file.mkdirs();

        return file;
    }
}
