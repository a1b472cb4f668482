package com.mellario.pay;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 下载文件的保存与校验
 */
public final class DownloadHandler {
    private DownloadHandler() {
    }

    /**
     * 将输入流写入 dstDir + fileName，dstDir 在应用自己的文件目录（isOuterDir 为 false）或外部文件目录中；
     * 每写入一块，向 handler 发送一条消息：arg1 为已写入的字节数，arg2 为百分比
     */
    public static void saveToFile(Context context, String dstDir, Boolean isOuterDir, String fileName,
                                  InputStream in, long size, Handler handler) throws IOException {
        File file = new File(dstDir + fileName);
        file.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) >= 0) {
                os.write(buf, 0, n);
                done += n;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(0, (int) done, size > 0 ? (int) (done * 100 / size) : 0));
                }
            }
        } finally {
            os.close();
            in.close();
        }
    }

    /** 校验文件大小和MD5，不一致时抛出 PayDownloadException */
    public static void verifyFile(String path, long size, String md5) throws IOException {
        File file = new File(path);
        if (file.length() != size) {
            throw new PayDownloadException(4, "下载文件失败：文件大小不一致");
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            throw new PayDownloadException(139999, "未知错误：" + e.getMessage());
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                digest.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        String actual = String.format("%032x", new BigInteger(1, digest.digest()));
        if (!actual.equalsIgnoreCase(md5)) {
            throw new PayDownloadException(5, "下载文件失败：文件校验不一致");
        }
    }
}
