// Stand-in for the maker's HTTP POST helper, written from this project's callers: posts the
// form-encoded data to the URL and returns the response body.
package com.samskivert.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostUtil
{
    public static String httpPost (URL url, String postData, int timeoutSeconds)
        throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(timeoutSeconds * 1000);
        conn.setReadTimeout(timeoutSeconds * 1000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(postData.getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int read; (read = in.read(buf)) > 0; ) {
                body.write(buf, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
