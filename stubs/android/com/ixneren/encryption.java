/* Stand-in for the Java face of the native library ca_readerc (libca_readerc.so, class com.ixneren.encryption),
 * which this project cannot have. Written from this app's calls in bean/BookInfo, BookInfoNew, Chapter and
 * ChapterInfoNew: static int dec(String in, String out) and static int decode_java(String in, String out).
 * It decodes nothing: both methods copy the input file to the output path byte for byte, unchanged, so a
 * book or episode that was stored without encryption still opens from its "decrypted" path. An encrypted
 * file stays encrypted. Return value: the number of bytes written, or -1 when the input cannot be read or
 * the output cannot be written (the callers ignore it). No native library is loaded. */
package com.ixneren;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class encryption {

    private encryption() {
    }

    /** Native decryption is unavailable: copies inputfile to outputfile unchanged. */
    public static int dec(String inputfile, String outputfile) {
        return copyUnchanged(inputfile, outputfile);
    }

    /** The .txt decryption is not provided either: copies inputfile to outputfile unchanged. */
    public static int decode_java(String inputfile, String outputfile) {
        return copyUnchanged(inputfile, outputfile);
    }

    private static int copyUnchanged(String inputfile, String outputfile) {
        if (inputfile == null || outputfile == null) {
            return -1;
        }
        File in = new File(inputfile);
        if (!in.isFile()) {
            return -1;
        }
        File out = new File(outputfile);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        int total = 0;
        try {
            is = new FileInputStream(in);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
                total += len;
            }
            os.flush();
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
