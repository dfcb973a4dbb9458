/*
 * Shows two code images fetched over HTTP and sizes the bar-code frame to the screen width.
 * afterViews registers a local broadcast receiver, calls show with the loading text and starts one
 * ImageLoader task per image. Each task downloads and decodes its bitmap in the background. On the
 * main thread it increments the shared codeCount and calls dismiss when the count reaches 2.
 * Refresh resets the count and starts both loads again. A code-scanned broadcast opens
 * ScannedActivity with the received CmdMessage, and onDestroy unregisters the receiver.
 */
package com.zaltarex.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import com.zaltarex.http.action.Urls;

/**
 * 二维码名片界面
 */
@EActivity(R.layout.activity_mycode)
public class MyCodeActivity extends BaseActivity {
    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;
    @ViewById(R.id.topbarText)
    protected TextView topbarText;
    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;

    @ViewById(R.id.myBarCodeWrapper)
    protected FrameLayout myBarCodeWrapper;

    @ViewById(R.id.myZdCodeProgressBar)
    protected ProgressBar myZdCodeProgressBar;
    @ViewById(R.id.myBarCodeProgressBar)
    protected ProgressBar myBarCodeProgressBar;

    @ViewById(R.id.myBarCode)
    protected ImageView myBarCode;
    @ViewById(R.id.myZdCode)
    protected ImageView myZdCode;

    /**
     * Number of image loads finished in the current round. It must start at 0 for each round,
     * because dismiss runs only when it equals exactly 2.
     */
    protected Integer codeCount = 0;

    @AfterViews
    protected void afterViews() {
        topbarText.setText(R.string.title_mycode);
        TopBarUtil.setTopbarIcon(
                this
                , topbarLeft, R.drawable.top_bar_back
                , topbarRight, R.drawable.refresh);

        // Keeps the bar-code frame at a 330:130 aspect ratio inside a 20dp side margin. For
        // example, on a 1080px-wide screen at density 3, padding is 60, width is 960 and height is
        // 960*130/330 = 378.
        int padding = (int) ViewUtils.dp2px(this, 20);
        int width = this.getResources().getDisplayMetrics().widthPixels - padding * 2;
        int height = (width * 130) / 330;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.topMargin = 2 * padding;
        lp.leftMargin = padding;
        lp.rightMargin = padding;
        myBarCodeWrapper.setLayoutParams(lp);

        // Registered before the loads start, so a scan broadcast that arrives while loading is
        // still handled. It is matched by the unregister call in onDestroy.
        registerReceiver();
        show(false,getString(R.string.loading));

        getBarCode(myBarCode);
        getZdCode(myZdCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Click(R.id.topbarLeft)
    protected void clickBack(View view) {
        finish();
    }

    @Click(R.id.topbarRight)
    protected void topbarRight(View view) {
        // Resetting the count lets dismiss fire again once both new loads complete.
        this.codeCount = 0;
        show(false,getString(R.string.loading));
        getBarCode(myBarCode);
        getZdCode(myZdCode);
    }

    private void getBarCode(ImageView imageView) {
        // The bar-code address is built from the root URL plus an action path, while the other
        // image uses a ready-made constant.
        ImageLoader imageLoader = new ImageLoader(imageView, Urls.URL_ROOT + "userAction!getBarcode.zk");
        imageLoader.execute();
    }

    private void getZdCode(ImageView imageView) {
        ImageLoader imageLoader = new ImageLoader(imageView, Urls.GET_ZDCODE_URL);
        imageLoader.execute();
    }

    private void toScanned(CmdMessage msg) {
        // A broadcast without a parcelable cmdMessage extra is ignored.
        if(msg != null) {
            ScannedActivity_.intent(this).extra("cmdMessage", msg).start();
        }
    }

    /**
     * Reacts only to the code-scanned action and passes its cmdMessage extra on to toScanned.
     */
    BroadcastReceiver broadcaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.zaltarex.sport.ACTION_CMD_CODESCANNED".equals(action)){
                CmdMessage cmdMessage = intent.getParcelableExtra("cmdMessage");
                toScanned(cmdMessage);
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltarex.sport.ACTION_CMD_CODESCANNED");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcaseReceiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcaseReceiver);
    }

    /**
     * One task per image. The network work runs off the main thread, and the counter and ImageView
     * are touched only in onPostExecute, on the main thread.
     */
    private class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String urlString;
        private SSLSocketFactory mSslSocketFactory;

        public ImageLoader(ImageView imageView, String urlString) {
            this.imageView = imageView;
            this.urlString = urlString;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = openConnection(url);
                // Calling getContentType makes the connection connect and read the response
                // headers before the status is queried.
                connection.getContentType();

                final int responseCode = connection.getResponseCode();
                // HttpURLConnection returns -1 when the reply is not valid HTTP, and in that case
                // no bitmap is produced.
                if (responseCode != -1) {
                    // The response is wrapped in an Apache HttpResponse that is always labelled
                    // HTTP/1.1, whatever version the server used.
                    ProtocolVersion ver = new ProtocolVersion("HTTP", 1, 1);
                    final StatusLine responseStatus = new BasicStatusLine(ver, connection.getResponseCode(), connection.getResponseMessage());
                    final BasicHttpResponse response = new BasicHttpResponse(responseStatus);

                    // With no body (1xx, 204 or 304) the entity stays null, so entityToBytes
                    // returns null and the bitmap stays null.
                    if (hasResponseBody(responseStatus.getStatusCode())) {
                        response.setEntity(entityFromConnection(connection));
                    }

                    byte[] bytes = entityToBytes(response.getEntity());
                    if (bytes != null) {
                        // decodeByteArray returns null when the bytes are not an image, such as an
                        // error page, so the current image is kept.
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                }
            } catch (Exception e) {
                // Any failure gives a null bitmap, but onPostExecute still counts it, so the
                // loading indicator closes even when a load fails.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The count is increased before the null check, so failed loads count toward the 2
            // needed for dismiss.
            synchronized (codeCount) {
                codeCount++;
                if(codeCount.intValue() == 2) {
                    dismiss();
                }
            }
            if (result != null && imageView != null) {
                imageView.setImageBitmap(result);
            }
        }

        /**
         * Sets connect and read timeouts of 10 seconds each and disables caching. A custom SSL
         * socket factory is applied only to https URLs, and only when one is set.
         */
        private HttpURLConnection openConnection(URL url) throws IOException {
            final int timeoutMs = 10000;

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            if ("https".equals(url.getProtocol())) {
                if (mSslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
                }
            }
            return connection;
        }

        /**
         * getInputStream throws for error statuses such as 404, so the error stream is used and
         * the error body is still read. The content length may be -1 when the server does not send
         * it.
         */
        private HttpEntity entityFromConnection(HttpURLConnection connection) {
            BasicHttpEntity entity = new BasicHttpEntity();
            InputStream inputStream;
            try {
                inputStream = connection.getInputStream();
            } catch (IOException ioe) {
                inputStream = connection.getErrorStream();
            }

            entity.setContent(inputStream);
            entity.setContentLength(connection.getContentLength());
            entity.setContentEncoding(connection.getContentEncoding());
            entity.setContentType(connection.getContentType());
            return entity;
        }

        /**
         * Returns false for 100 to 199, 204 and 304, and true for everything else. For example,
         * 200 and 404 give true, while 101 gives false.
         */
        private boolean hasResponseBody(int responseCode) {
            return !(HttpStatus.SC_CONTINUE <= responseCode && responseCode < HttpStatus.SC_OK
                    || responseCode == HttpStatus.SC_NO_CONTENT || responseCode == HttpStatus.SC_NOT_MODIFIED);
        }

        /**
         * Copies the body in chunks of up to 1024 bytes until read returns -1. A 2500-byte body
         * might arrive as 1024, 1024 and 452 bytes. A null entity or null stream gives null.
         */
        private byte[] entityToBytes(HttpEntity entity) throws IOException {
            if (entity != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    InputStream in = entity.getContent();
                    if (in != null) {
                        byte[] buffer = new byte[1024];
                        for (int count; (count = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, count);
                        }
                        return bytes.toByteArray();
                    }
                } finally {
                    try {
                        // Consuming the content releases the underlying stream even if the read
                        // loop threw. A failure here is only logged, so it does not hide the
                        // result.
                        entity.consumeContent();
                    } catch (IOException e) {
                        Log.e("MyCodeActivity.ImageLoader", "Error occured when calling consumingContent");
                    }
                    bytes.close();
                }
            }
            return null;
        }

    }

}
