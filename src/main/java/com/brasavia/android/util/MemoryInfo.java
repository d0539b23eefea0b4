/*
 * Reads the kernel's /proc/meminfo text by running cat and picks single fields such as MemTotal
 * out of it. getAll runs the process, get cuts out one line, getValue reduces that line to its
 * number, and getBigIntegerValue parses the number; each call runs the process again.
 */
package com.brasavia.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class MemoryInfo
{
    public static final String TOTAL_MEMORY = "MemTotal";
    private static final String VALUE_TERMINATOR = "\n";

    public static String getAll()
    {
        String result = new String();
        try
        {
            String[] args = {"/system/bin/cat", "/proc/meminfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);
            
            Process process = cmd.start(); 
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            
            // Only the bytes actually read in each chunk are appended.
            int count;
            while((count = in.read(re)) != -1){
                result = result + new String(re, 0, count);
            }
            in.close();        
        } 
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        
        // After an IOException, the text read so far is returned; it may be empty.
        return result;
    } 
    
    public static String get(String key)
    {
        String memInfo = MemoryInfo.getAll();
        int start = memInfo.indexOf(key);
        // Returns from the first match of key up to the next newline, e.g. "MemTotal:  1843200
        // kB". An absent key makes start -1, and substring then throws.
        return memInfo.substring(start, memInfo.indexOf(VALUE_TERMINATOR, start));
    }

    public static String getValue(String key)
    {
        // For "MemTotal:  1843200 kB" this takes the part after ':', then its first
        // space-separated word, giving "1843200"; the unit is dropped.
        return MemoryInfo.get(key).trim().split(":")[1].trim().split(" ")[0].trim();
    }    
   
    public static BigInteger getBigIntegerValue(String key)
    {
        return new BigInteger(MemoryInfo.getValue(key));
    }    
}
