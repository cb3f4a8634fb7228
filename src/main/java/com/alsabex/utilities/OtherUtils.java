/*
 * Fetches a URL's body as one string and hands out one of two numbered key names for each of two
 * key prefixes, chosen at random per call.
 */
package com.alsabex.utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class OtherUtils {
        private String currApiKey;
        private String barApiKey;

        public OtherUtils() {
                super();
                currApiKey = "currency_api_key_new_";
                barApiKey = "bar_api_key_";
        }

        /**
         * Returns the body with line breaks removed. On a bad URL "{success:false}" is returned; an
         * I/O failure is thrown to the caller.
         */
        public String getJson(String url) throws ClientProtocolException, IOException {
                StringBuilder builder = new StringBuilder();

                try {
                        URL nurl = new URL(url);
                        // Sets a JVM-wide system property, so keep-alive is turned off for every
                        // later HttpURLConnection in the process, not just this one.
                        System.setProperty("http.keepAlive", "false");
                        HttpURLConnection conn = (HttpURLConnection) nurl.openConnection();
                        BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // readLine drops the line terminators, so a multi-line body is joined into
                        // one line.
                        while ((line = reader.readLine()) != null) {
                                builder.append(line);
                        }
                        conn.disconnect();

                } catch (MalformedURLException e) {
                        builder.append("{success:false}");
                }

                return builder.toString();
        }

        public String getCurrApiKey() {
                int min = 1;
                int max = 2;

                // Math.random() is in [0, 1), so x is in [1, 3) and k is 1 or 2; for example 0.7
                // gives 2.4 and the key name ending in 2.
                double x = Math.random() * max + min;
                int k = (int) Math.floor(x);
                return this.currApiKey+k;
        }

        public String getCurrBarKey() {
                int min = 1;
                int max = 2;

                // Same draw as getCurrApiKey, applied to the bar prefix.
                double x = Math.random() * max + min;
                int k = (int) Math.floor(x);

                return this.barApiKey+k;
        }

        public void checkQuota() {
        }
}
