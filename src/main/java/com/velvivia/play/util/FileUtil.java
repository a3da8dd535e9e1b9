/*
 * Resolves the app's storage folders from Constant paths and deletes files or folder trees. Each
 * folder getter creates its directory and any missing parents when absent, then returns the File
 * whether or not creation succeeded. createImageFile only names a new JPEG inside a folder, and
 * deleteFile removes a path recursively.
 */
package com.velvivia.play.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具类
 * 
 */
public class FileUtil {

    /**
     * 获取程序目录
     * @return
     */
    public static File getHomeFolder() {
        File file = new File(Constant.HOMEFOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取程序数据目录
     * @return
     */
    public static File getDataFolder() {
        File file = new File(Constant.DATA);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取程序数据-商品图片
     * @return
     */
    public static File getDataProductImageFolder() {
        // mkdirs also creates missing parents, so a nested folder works without calling
        // getHomeFolder or getDataFolder first.
        File file = new File(Constant.DATA_PRODUCT_IMAGE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取程序数据-相册图片
     * @return
     */
    public static File getDataDataImageFolder() {
        File file = new File(Constant.DATA_DATA_IMAGE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取程序目录-商品图片
     * @return
     */
    public static File getProductImageFolder() {
        File file = new File(Constant.PRODUCT_IMAGE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 创建一个图片文件
     * @param fileFolder
     * @return
     */
    public static File createImageFile(File fileFolder) {
        // The timestamp goes down to milliseconds, so two calls in the same millisecond yield the
        // same name; nothing is created on disk here.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault())
                .format(new Date());
        String imageFileName = "velvivia_seller_" + timeStamp + ".jpg";
        return new File(fileFolder, imageFileName);
    }

    /**
     * 删除文件
     * @param path
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /**
     * 删除文件
     * @param file
     */
    public static void deleteFile(File file) {
        // 如果是一个文件,则直接删除
        if (file.isFile()) {
            file.delete();
            return;
        }

        // 如果是一个目录
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // A null listing, for example on an I/O error, is treated like an empty folder; a path
            // that is neither file nor folder is left alone.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            // 递规的方式删除文件夹的所有文件
            for (File f : childFile) {
                deleteFile(f);
            }
            file.delete();// 子文件删除后删除目录自身
        }
    }

}
