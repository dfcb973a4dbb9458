/*
 * Stores a string in a named file under a cache directory and reads it back, using a format of an
 * eight-byte little-endian byte count followed by the UTF-8 bytes. cache writes through
 * writeString and writeLong, getCache reads back through readString, readLong and streamToBytes,
 * and deleteCache removes the file. All three resolve the file through getCacheDir, which prefers
 * the external app cache when storage is mounted and write permission is granted, otherwise the
 * internal cache, and then appends a "cache" subdirectory. I/O failures are printed and reported
 * as false or null instead of being thrown.
 */
package com.zaltarex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileCacheUtil {  
	/**
	 * Replaces any existing file of that name, because FileOutputStream is opened without append;
	 * the buffered bytes reach the file when close in the finally block flushes them.
	 */
	public static boolean cache(Context context,String fileName,String data){  
        BufferedOutputStream fos = null;  
        try {  
            File file = new File(getCacheDir(context),fileName);
            fos = new BufferedOutputStream(new FileOutputStream(file));  
            // 写入长度前缀和UTF-8字符串
            writeString(fos,data);
            return true;  
        }catch (FileNotFoundException e) {  
            e.printStackTrace();  
        }catch (UnsupportedEncodingException e){  
            e.printStackTrace();  
        }catch (IOException e) {  
            e.printStackTrace();  
        }finally{  
            if (fos != null) {  
                try {  
                    fos.close();  
                }catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        // Reached only after one of the catch blocks has run.
        return false;
    }  

    /** 
     * 读取缓存  
     * @param context 
     * @param fileName     缓存文件名称 
     * @return 若未读取到缓存返回null；否则返回缓存的字符串  
     */  
    public static String getCache(Context context,String fileName){  
    	BufferedInputStream fis = null;  
        String strData = null;  
        try {  
        	// String.valueOf maps a null name to the file name "null".
        	File file = new File(getCacheDir(context),String.valueOf(fileName));  
        	// A missing file gives null without opening a stream; a truncated file also ends in
        	// null, because the EOFException or IOException from readString is caught below.
        	if(!file.exists()) return null;  
            fis = new BufferedInputStream(new FileInputStream(file));  
            strData = readString(fis);  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
   
        } finally {  
            if (fis != null) {  
                try {  
                	fis.close();  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        return strData;  
    }  

    
    /** 
     * 删除指定的缓存文件  
     * @param context 
     * @param fileName 
     * @return boolean 
     */  
    public static boolean deleteCache(Context context,String fileName){  
        File file = new File(getCacheDir(context),fileName);  
        // Returns false both when the file is absent and when delete fails.
        return file.exists() ? file.delete() : false;  
    }  
    
    
    /**
     * Writes the eight bytes least significant first: offset runs from 0 to 7, each write shifts
     * right by offset*8, and the cast keeps the low byte. Example: 300 (0x12C) is written as 2C 01
     * 00 00 00 00 00 00.
     */
    private static final void writeLong(OutputStream stream, long value) throws IOException
    {
            long temp = value;
            int offset = 0;
            stream.write((byte)(temp >>> (offset++ * 8)));
            stream.write((byte)(temp >>> (offset++ * 8)));
            stream.write((byte)(temp >>> (offset++ * 8)));
            stream.write((byte)(temp >>> (offset++ * 8)));
            stream.write((byte)(temp >>> (offset++ * 8)));
            stream.write((byte)(temp >>> (offset++ * 8)));
            stream.write((byte)(temp >>> (offset++ * 8)));
            stream.write((byte)(temp >>> (offset++ * 8)));
    }

    /**
     * Turns end of stream into EOFException, so a short header fails instead of -1 being taken as
     * a byte value.
     */
    private static final int read(InputStream stream) throws IOException
    {
            int value = stream.read();
            if (value == -1) { // Check for EOF
                    throw new EOFException();
            }
            return value;
    }

    /**
     * Rebuilds the value in the order writeLong used; Java evaluates the operands left to right,
     * so the first byte read lands in bits 0-7 and the eighth in bits 56-63. Example: 2C 01 00 00
     * 00 00 00 00 gives 300.
     */
    private static long readLong(InputStream stream) throws IOException
    {
            return ((((long)read(stream) & 0xff) <<  0) | 
                            (((long)read(stream) & 0xff) <<  8) |              
                            (((long)read(stream) & 0xff) << 16) |              
                            (((long)read(stream) & 0xff) << 24) |              
                            (((long)read(stream) & 0xff) << 32) |              
                            (((long)read(stream) & 0xff) << 40) |              
                            (((long)read(stream) & 0xff) << 48) |              
                            (((long)read(stream) & 0xff) << 56));              
    }

    /**
     * The prefix counts bytes, not chars: "é" is one char but two UTF-8 bytes, so the prefix is 2.
     * value must be non-null, since getBytes would throw NullPointerException, which is not an
     * IOException.
     */
    private static final void writeString(OutputStream out, String value) throws IOException 
    {
            final byte[] stringBytes = value.getBytes("UTF-8");
            writeLong(out, stringBytes.length);
            out.write(stringBytes, 0, stringBytes.length);
    }

    private static final String readString(InputStream in) throws IOException 
    {
            // Narrowed to int; a prefix written by writeString came from an array length, so it
            // fits.
            final int stringLength = (int)readLong(in);
            final byte[] stringBytes = streamToBytes(in, stringLength);
            return new String(stringBytes, "UTF-8");
    }

    /**
     * A single read may return fewer bytes than asked for, so the loop continues until length
     * bytes are in or the stream ends; a short count raises IOException naming both numbers. A
     * length of 0 returns an empty array without reading.
     */
    private static final byte[] streamToBytes(InputStream in, int length) throws IOException 
    {
            byte[] bytes = new byte[length];
            int count;
            int pos = 0;
            while (pos < length && ((count = in.read(bytes, pos, length - pos)) != -1)) {
                    pos += count;
            }
            if (pos != length) {
                    throw new IOException("Expected " + length + " bytes, read " + pos + " bytes");
            }
            return bytes;
    }
    
    /**
     * Picks a base directory in this order: the external Android/data/<package>/cache, then
     * context.getCacheDir(), then a fixed internal path. It returns a "cache" child of that base,
     * so files end up in a path such as .../cache/cache/name.
     */
    private final static File getCacheDir(final Context context) 
    {
        File appCacheDir = null;

        String externalStorageState;

        // An empty state fails the MEDIA_MOUNTED test below and routes the choice to the internal
        // cache.
        try {
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        boolean hasExternalStoragePermission = (context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && hasExternalStoragePermission) {
            File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
            appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
            // The .nomedia file is only created when the external directory is new; if creating it
            // fails, the internal cache is used instead.
            if (!appCacheDir.exists()) {
                if (!appCacheDir.mkdirs()) {
                    Log.w("", "Unable to create external cache directory");
                    appCacheDir = null;
                }
                try {
                    new File(appCacheDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    appCacheDir = null;
                    Log.i("", "Can't create \".nomedia\" file in application external cache directory");
                }
            }
        }

        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            Log.w("Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        
        File cacheDir = new File(appCacheDir, "cache");
        if(!cacheDir.exists())
        {
        	cacheDir.mkdir();
        }

        return cacheDir;
    }
}
