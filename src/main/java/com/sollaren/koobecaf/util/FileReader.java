/*
 * Reads a text asset into one string, or returns null on an I/O error.
 */
package com.sollaren.koobecaf.util;

import com.sollaren.koobecaf.CustomApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileReader {
	/** Get the content of an asset file, lines joined without separators. */
    public static String readFileContent(String filepath) {
        BufferedReader input = null;
        StringBuilder sb = new StringBuilder();
        try {
            // CustomApplication.sharedInstance must already be set. The reader decodes with the
            // platform default charset.
            InputStream in = CustomApplication.sharedInstance.getAssets().open(filepath);
            input = new BufferedReader(new InputStreamReader(in));
            String tempString = null;
            while ((tempString = input.readLine()) != null) {
                sb.append(tempString);
            }

            // finally still closes the reader after this return. On IOException the trace is
            // printed and null is returned, so callers must handle null.
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // input stays null when opening the asset fails, so only a reader that was opened gets
            // closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return null;
    }
}
