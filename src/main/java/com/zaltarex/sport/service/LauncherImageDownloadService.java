/*
 * Checks a server endpoint for the latest launcher image and, when its id differs from the one
 * kept in preferences, downloads that image into the app's private files directory. onHandleIntent
 * sends a JSON request through RequestManager. Its listener parses the "latestImage" object,
 * records the new id and calls downLoadLauncherImage. That call starts an ImageLoader thread,
 * which streams the body into a file named launcher_image. The preference key launcherImageId is
 * the only state kept between runs.
 */
package com.zaltarex.sport.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaltarex.http.RequestBuilder;
import com.zaltarex.http.RequestManager;
import com.zaltarex.utils.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import com.zaltarex.http.action.Urls;

public class LauncherImageDownloadService extends IntentService {

    public LauncherImageDownloadService() {
        super(LauncherImageDownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        RequestBuilder builder = new RequestBuilder();
        builder.url(Urls.LAUNCHER_IAMGE_URL);
        builder.listener(new RequestBuilder.Listener() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    Gson gson = new Gson();
                    // Gson fills the LauncherImage fields from matching keys; a missing or null
                    // latestImage yields null, which the next check skips.
                    LauncherImage image = gson.fromJson(response.get("latestImage"), LauncherImage.class);

                    if (image != null) {
                        String imageId = PreferencesUtils.getString(LauncherImageDownloadService.this, "launcherImageId", "");
                        // The stored id defaults to the empty string, so the first non-empty id
                        // triggers a download. The id is saved before the download starts, so a
                        // later response with the same id skips downloading even if this transfer
                        // did not finish.
                        if (!imageId.equals(image.id)) {
                            PreferencesUtils.putString(LauncherImageDownloadService.this, "launcherImageId", image.id);
                            downLoadLauncherImage(image.imageName);
                        }
                    }
                }
            }
        });

        RequestManager.add(this, builder.buildJsonObjectRequest());
    }

    public void downLoadLauncherImage(String imageName) {
        File dir = getFilesDir();
        // The image name is appended directly to DOWNLOAD_IMG with no separator added here.
        ImageLoader loader = new ImageLoader(Urls.DOWNLOAD_IMG
                + imageName, dir.getAbsolutePath());
        loader.start();
    }

    /**
     * JSON model of latestImage; only id and imageName are read in this service.
     */
    public static class LauncherImage {
        public String description;
        public String fontColor;
        public String gmtCreate;
        public String gmtModify;
        public String id;
        public String imageName;
        public String isDeleted;

        public LauncherImage(String description,
                             String fontColor,
                             String gmtCreate,
                             String gmtModify,
                             String id,
                             String imageName,
                             String isDeleted) {
            this.description = description;
            this.fontColor = fontColor;
            this.gmtCreate = gmtCreate;
            this.gmtModify = gmtModify;
            this.id = id;
            this.imageName = imageName;
            this.isDeleted = isDeleted;
        }
    }

    /**
     * Downloads one URL to savePath/launcher_image on its own thread; any exception is caught and
     * printed, giving the caller no other signal.
     */
    private class ImageLoader extends Thread {

        private String urlString;
        private String savePath;
        private SSLSocketFactory mSslSocketFactory;

        public ImageLoader(String url, String savePath) {
            this.urlString = url;
            this.savePath = savePath;
        }

        @Override
        public void run() {
            if (savePath != null) {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection connection = openConnection(url);
                    connection.getContentType();
                    InputStream inputStream;
                    // Any real status passes this check; for an error status getInputStream
                    // throws, which lands in the catch below.
                    int code = connection.getResponseCode();
                    if (code != -1) {
                        inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            File image = new File(savePath, "launcher_image");
                            if(image.exists()){
                                // The previous image is deleted first, so during the copy the file
                                // holds only the bytes written so far.
                                image.delete();
                            }
                            FileOutputStream fout = new FileOutputStream(image);
                            byte[] writBuff = new byte[4 * 1024];
                            int readCount = -1;
                            while ((readCount = inputStream.read(writBuff)) != -1) {
                                fout.write(writBuff, 0, readCount);
                            }
                            fout.flush();
                            inputStream.close();
                            fout.close();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        private HttpURLConnection openConnection(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Both connecting and each read may take 10 seconds; caching is off so every run
            // fetches the current image.
            int timeoutMs = 10 * 1000;
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            if ("https".equals(url.getProtocol())) {
                // A custom socket factory applies only to HTTPS and only when one has been set;
                // otherwise the platform default is used.
                if (mSslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
                }
            }
            return connection;
        }
    }
}
