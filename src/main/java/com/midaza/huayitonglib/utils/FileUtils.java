/*
 * Reads a whole text asset into one string, line by line, and closes the reader on every path.
 */
package com.midaza.huayitonglib.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件读取工具
 */
public class FileUtils {

    /**
     * 读取 assets 下的文本文件（UTF-8）
     *
     * @return 文件内容，读取失败时为 null
     */
    public static String loadFromAssets(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so each line gets '\n' back; "\r\n" files come
                // out with plain '\n', and any non-empty result ends with a newline.
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to open or read yields null rather than partial text, so callers must
            // check for null; the finally block still closes the reader.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}
