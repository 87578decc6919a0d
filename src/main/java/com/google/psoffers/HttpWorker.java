/*
 * Performs a blocking HTTP GET and returns the response body as text.
 */
package com.google.psoffers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpWorker {

    /**
     * The body of a GET as UTF-8 text, or null on any failure. Blocks, so run it off the main
     * thread.
     */
    public static String getStringFromSiteURL(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 15000 ms, so a stalled server ends the call after about 15 s in
            // either phase.
            conn.setConnectTimeout(1000 * 15);
            conn.setReadTimeout(1000 * 15);
            // Any status other than 200, such as 204 or 404, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The bytes are gathered first and decoded once, so a multibyte character split across
            // two reads stays whole.
            return out.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
