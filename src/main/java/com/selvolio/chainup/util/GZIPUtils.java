/*
 * Converts between UTF-8 text and gzip bytes entirely in memory; both directions log and return
 * null when the stream layer throws.
 */
package com.selvolio.chainup.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * WebSocket 帧的 gzip 压缩与解压（UTF-8 文本）
 */
public class GZIPUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 把文本压缩成一帧 gzip 数据
     */
    public static byte[] compress(String str) {
        if (str == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // toByteArray is read only after the try block, because closing the GZIPOutputStream
        // writes the final block and the trailer.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(str.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.toByteArray();
    }

    /**
     * 解压一帧 gzip 数据为文本；空帧或不是 gzip 的数据返回 null
     */
    public static String uncompressToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes without a gzip header make the constructor throw, which lands in the catch and
        // returns null.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the stream; until then each chunk of up to 1024 bytes
            // is appended.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new String(out.toByteArray(), UTF_8);
    }
}
