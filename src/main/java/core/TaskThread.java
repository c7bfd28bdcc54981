/*
 * Makes one HTTP GET request on its own thread and only logs the outcome; the response body is
 * never read and nothing is returned to the caller.
 */
package core;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Requests a URL once and logs when that fails. */
public class TaskThread extends Thread {
    private final String url;

    public TaskThread(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request, so no separate connect call is needed; a 204
            // counts as success, while a 404 is logged.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w("TaskThread", "Request to " + url + " returned " + code);
            }
        } catch (IOException e) {
            Log.w("TaskThread", "Request to " + url + " failed", e);
        } finally {
            if (connection != null) {
                // Runs after a failure too, so the connection is always released.
                connection.disconnect();
            }
        }
    }
}
