/*
 * Static helpers for the app: cutting a company URL down to host and port, reading and writing
 * whole files, MIME lookup, lenient int parsing, a timestamp string, and SEED encryption returned
 * as Base64. The file, parsing and cipher helpers report failure through return values (null,
 * false, 0 or an empty array) instead of throwing.
 */
package kr.co.cyvotec.util;

import android.content.Context;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    // SEED 128bit 키
    private static final byte[] SEED_KEY = "GWScannerSeedKey".getBytes();

    // 입력된 회사 URL 에서 http:// , https:// 와 끝의 '/' 를 없앤다. (host[:port])
    public static String GetDomainFilter(String url) {
        if (url == null) {
            return null;
        }
        String domain = url.trim();
        if (domain.toLowerCase(Locale.US).startsWith("http://")) {
            domain = domain.substring(7);
        } else if (domain.toLowerCase(Locale.US).startsWith("https://")) {
            domain = domain.substring(8);
        }
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        return domain;
    }

    public static boolean IsFileExist(Context context, String path) {
        if (path == null) {
            return false;
        }
        return new File(path).exists();
    }

    // dir/fileName 파일을 읽는다. 없거나 실패하면 null.
    public static byte[] LoadByteFileFromSdcard(Context context, String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the current file length. The loop keeps reading until it is
            // full, because one read may return fewer bytes; if the stream ends early, the rest
            // stays zero.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            try { if (in != null) in.close(); } catch (Exception e) { }
        }
    }

    // dir/fileName 에 쓴다. isAppend 가 true 면 뒤에 붙인다.
    public static boolean WriteByteFileToSdcard(String dir, String fileName, byte[] data, boolean isAppend) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // If the folder still cannot be made, opening the file fails and false is returned.
            folder.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName), isAppend);
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try { if (out != null) out.close(); } catch (Exception e) { }
        }
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        return type;
    }

    public static int StringToInt(String value) {
        try {
            // Trims first, so " 42 " gives 42. Null, non-numeric or out-of-int-range text all give
            // 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // 현재 시간 yyyyMMddHHmmss
    public static String GetStringDateTime() {
        // 14 digits on a 24-hour clock in the device's default time zone, with a new formatter for
        // each call.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    // SEED(128bit, PKCS7 padding) 로 암호화한 값을 Base64 로 돌려준다.
    public static byte[] GetSeedEncPass(String value) {
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine());
            cipher.init(true, new KeyParameter(SEED_KEY));
            byte[] in = value.getBytes("UTF-8");
            // getOutputSize leaves room for padding. SEED blocks are 16 bytes and PKCS7 always
            // pads, so 5 input bytes give 16 and 16 input bytes give 32.
            byte[] out = new byte[cipher.getOutputSize(in.length)];
            int len = cipher.processBytes(in, 0, in.length, out, 0);
            // len becomes the real byte count, and the copy trims the buffer to it before Base64
            // without line breaks; 16 bytes become 24 characters.
            len += cipher.doFinal(out, len);
            byte[] enc = new byte[len];
            System.arraycopy(out, 0, enc, 0, len);
            return Base64.encode(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null value, gives an empty array rather than an exception.
            return new byte[0];
        }
    }
}
