/*
 * Scrambles files reversibly, either through the native encode and dec from a library loaded at
 * class initialisation, or in Java by reading a whole file into memory, transforming its bytes and
 * writing them out. The Java transform swaps adjacent bytes, reverses each 4-byte group in the
 * first 1024 bytes and puts a fixed 32-byte header in front. dec_buf checks that header and undoes
 * the steps in reverse order.
 */
package com.ixneren.microbookroom.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Encryption {

    public native static int encode(String inputfile, String outputfile);
    public native static int dec(String inputfile, String outputfile);
    static {
        // This runs when the class initialises, so if the library cannot be loaded, the pure Java
        // methods fail as well.
        System.loadLibrary("ca_readerc");
    }
    public static int decode_java(String inputfile, String outputfile) {
        byte[] intput = readFileByBytes(inputfile);
        byte[] output = dec_buf(intput);
        writeFileByBytes(outputfile, output);
        return output.length;
    }

    public static int encode_java(String inputfile, String outputfile) {
        byte[] intput = readFileByBytes(inputfile);
        byte[] output = enc_buf(intput);
        writeFileByBytes(outputfile, output);
        return output.length;
    }

    /**
     * Reads the whole file into one array and rethrows any I/O error as an unchecked
     * RuntimeException.
     */
    public static byte[] readFileByBytes(String src) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            byte[] temp = new byte[1024];
            int len = 0;
            while ((len = in.read(temp)) != -1) // 最好定义数据缓存，否则效率太低了。
            {
                bos.write(temp, 0, len);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
        }
        return bos.toByteArray();
    }

    public static void writeFileByBytes(String dest, byte[] data) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            out.write(data, 0, data.length);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The 32-byte marker that enc_buf writes in front of its output and dec_buf expects at the
     * start of its input.
     */
    static byte[] HEADERBYTE = { 0x01, 0x02, (byte) 0x98, 0x68, 0x32, (byte) 0xd9, 0x6f,
            (byte) 0x9f, 0x1d, 0x2a, (byte) 0x9e, 0x6d, 0x3c, (byte) 0xd9, 0x6a,
            (byte) 0x9e, (byte) 0xed, (byte) 0xaa, 0x5e, 0x7d, 0x3c,
            (byte) 0xd3, 0x6a, (byte) 0x8e, 0x1d, 0x1a, 0x3e, 0x3d, 0x6c,
            (byte) 0xd6, (byte) 0x9a, (byte) 0x8a };

    /**
     * Changes input in place. Input shorter than 1024 bytes is returned unchanged, so small files
     * get no header. Example: b0 b1 b2 b3 becomes b1 b0 b3 b2 after the pair swap, then b3 b2 b1
     * b0 after the group swap. Beyond byte 1024 only the pair swap applies, and an odd last byte
     * stays where it is.
     */
    public static byte[] enc_buf(byte[] input) {
        int i = 0;
        int cb = input.length;
        if (cb < 1024) {
            return input;
        }
        byte tmp;
        if (cb % 2 != 0) {
            cb--;
        }
        for (i = 0; i < cb; i += 2) {
            tmp = input[i];
            input[i] = input[i + 1];
            input[i + 1] = tmp;
        }
        for (i = 0; i < 1024; i += 4) {
            tmp = input[i];
            input[i] = input[i + 2];
            input[i + 2] = tmp;

            tmp = input[i + 1];
            input[i + 1] = input[i + 3];
            input[i + 3] = tmp;
        }
        byte[] output = new byte[32 + input.length];

        System.arraycopy(HEADERBYTE, 0, output, 0, 32);
        System.arraycopy(input, 0, output, 32, input.length);
        return output;
    }

    /**
     * Returns null when the header does not match. The group swap runs first, over bytes 32 to
     * 1055, which are the first 1024 payload bytes, and the pair swap follows, reversing enc_buf's
     * order. Because the header length is even, the parity of cb matches the payload's.
     */
    public static byte[] dec_buf(byte[] input) {
        int i = 0;
        int cb = input.length;
        if (cb < 1024) {
            return input;
        }
        for (i = 0; i < 32; i++) {
            if (input[i] != HEADERBYTE[i]) {
                return null;
            }
        }
        byte tmp;
        for (i = 32; i < 1056; i += 4) {
            tmp = input[i];
            input[i] = input[i + 2];
            input[i + 2] = tmp;
            tmp = input[i + 1];
            input[i + 1] = input[i + 3];
            input[i + 3] = tmp;
        }
        if (cb % 2 != 0) {
            cb--;
        }
        for (i = 32; i < cb; i += 2) {
            tmp = input[i];
            input[i] = input[i + 1];
            input[i + 1] = tmp;
        }
        byte[] output = new byte[input.length - 32];
        System.arraycopy(input, 32, output, 0, input.length - 32);

        return output;
    }
}
