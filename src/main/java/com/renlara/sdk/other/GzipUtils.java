/*
 * Gzip-compresses and decompresses whole byte arrays in memory; null input comes back unchanged.
 */
package com.renlara.sdk.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩/解压缩 工具
 *
 */
public class GzipUtils {
	public GzipUtils(){
	}
	
	public static byte[] compress(byte[] data) throws IOException{
		if (data != null){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			gos.write(data);
			// finish() must come before toByteArray, or the gzip trailer would be missing from the
			// result.
			gos.finish();
			data = bos.toByteArray();
			bos.close();
			gos.close();
		}
		return data;
	}
	
	public static byte[] decompress(byte[] data) throws IOException{
		if (data != null){
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gis = new GZIPInputStream(bis);
			byte[] buf = new byte[256];
			int n =0;
			// Copies in 256-byte chunks until read returns -1 at the end of the stream.
			while (( n = gis.read(buf)) >= 0){
				bos.write(buf, 0, n);
			}
			data = bos.toByteArray();
			bos.close();
			gis.close();
			bis.close();
		}
		return data;
	}

}
