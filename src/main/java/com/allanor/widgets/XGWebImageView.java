/*
 * Shows one web image inside a ViewSwitcher. Child 0 is a frame with a centered CircleProgressBar,
 * and child 1 is a PhotoView for bitmaps or a GifView for animations. loadImage starts an
 * ImageLoadTask unless an image is already shown; the task downloads into the ImageCache file,
 * reports progress to the bar and reads the file header to return GIF bytes or a bitmap.
 * onPostExecute swaps in the matching view at index 1 if needed, fills it and switches to it.
 * releaseResource cancels the task and drops the image views, and PhotoView taps go to the
 * activity's singleClick.
 */
package com.allanor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.allanor.activity.XGImageViewActivity;
import com.allanor.base.ImageCache;
import com.allanor.util.CompatUtils;
import com.allanor.util.FileUtils;
import com.allanor.util.ImageUtils;
import com.allanor.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import lib.kuaibao.widget.gifview.GifImageType;
import lib.kuaibao.widget.gifview.GifView;
import lib.kuaibao.widget.photoview.PhotoView;
import lib.kuaibao.widget.photoview.PhotoViewAttacher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class XGWebImageView extends ViewSwitcher implements PhotoViewAttacher.OnViewTapListener {

    /**
     * The upper end of the bar; onProgressUpdate ignores any value above it.
     */
    private static final int MAXPROGRESS = 100;
    PhotoView photoView = null;
    GifView gifView = null;
    /**
     * Starts as a guess from the URL that only picks the first view; doInBackground replaces it
     * with what the file header says, and onPostExecute branches on that.
     */
    boolean isGIF = false;
    private XGImageViewActivity mActivity;

    CircleProgressBar circleProgressBar;


    /**
     * The single current load; loadImage and releaseResource cancel it before replacing or
     * dropping it.
     */
    private ImageLoadTask loadImageTask;


    private String imageUrl;

    public String getImageUrl() {
        return this.imageUrl;
    }

    public XGWebImageView(XGImageViewActivity activity, String imageUrl) {
        super(activity);
        this.mActivity = activity;
        this.imageUrl = imageUrl;

        // A match anywhere in the URL counts, not just in the extension.
        if (imageUrl.contains("gif")) {
            isGIF = true;
        }
        // The loading frame is added first so it holds index 0, the child a new ViewSwitcher
        // displays; addImageView then inserts at index 1.
        addLoadingView(mActivity);

        addImageView(mActivity);

    }

    private void addLoadingView(Context context) {
        FrameLayout mBitmapLayoutProgress = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        mBitmapLayoutProgress.setLayoutParams(params);
        // The unqualified LayoutParams is the FrameLayout kind that ViewSwitcher inherits, so
        // CENTER gravity keeps the bar in the middle of the full-size frame.
        LayoutParams layoutParams = new LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        circleProgressBar = new CircleProgressBar(context);
        circleProgressBar.setProgress(0);
        circleProgressBar.setMax(MAXPROGRESS);
        mBitmapLayoutProgress.addView(circleProgressBar, layoutParams);
        addView(mBitmapLayoutProgress, 0);
    }

    /**
     * The task's setDisplayedChild(1) relies on the image view sitting at index 1.
     */
    private void addImageView(Context context) {
        if (isGIF) {
            gifView = new GifView(context);
            gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            gifView.setGifImageType(GifImageType.COVER);
            gifView.setLoopAnimation();
            addView(gifView, 1);
        } else {
            photoView = new PhotoView(context);
            photoView.setOnViewTapListener(this);
            addView(photoView, 1);
        }
    }


    /**
     * For a GIF this only sets FIT_CENTER, which scales the image to fill the view; a PhotoView
     * zooms in one step.
     */
    public void bigger() {
        if (isGIF && gifView != null) {
            gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if (photoView != null) {
            photoView.zoomIn();
        }
    }

    /**
     * CENTER_INSIDE never enlarges, so a small GIF returns to its own size.
     */
    public void smaller() {
        if (isGIF && gifView != null) {
            gifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (photoView != null) {
            photoView.zoomOut();
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        mActivity.singleClick();
    }


    /**
     * Cancels any running download before dropping the views. Afterwards loadImage starts a fresh
     * task because no drawable is left, and its result gets a new view.
     */
    public void releaseResource() {
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
            loadImageTask = null;
        }
        if (gifView != null) {
            gifView.pauseGifAnimation();
            gifView.destroy();
            removeView(gifView);
            gifView = null;
        }

        if (photoView != null) {

            photoView.setImageBitmap(null);
            removeView(photoView);
            photoView = null;
        }
        // The bar is hidden too; onPreExecute shows it again when loadImage next runs.
        circleProgressBar.setVisibility(GONE);
    }


    public void loadImage() {
        // If either view already holds a drawable, the image is on screen and nothing is reloaded.
        // Otherwise any older task is cancelled, so only the new task's onPostExecute runs.
        if ((gifView != null && gifView.getDrawable() != null) || (photoView != null && photoView.getDrawable() != null)) {
        } else {
            if (loadImageTask != null) {
                loadImageTask.cancel(true);
                loadImageTask = null;
            }
            loadImageTask = new ImageLoadTask(this, imageUrl);
            CompatUtils.executeAsyncTask(loadImageTask);
        }

    }

    /**
     * Holds the view only through a WeakReference, so every callback first checks that the view
     * still exists and does nothing if it is gone.
     */
    static class ImageLoadTask extends AsyncTask<Void, Integer, Object> {

        private WeakReference<XGWebImageView> xgWebImageViewWeakReference;
        private String imageUrl;

        public ImageLoadTask(XGWebImageView xgWebImageView, String imageUrl) {
            xgWebImageViewWeakReference = new WeakReference<XGWebImageView>(xgWebImageView);
            this.imageUrl = imageUrl;
        }

        @Override
        protected void onPreExecute() {
            XGWebImageView xgWebImageView = xgWebImageViewWeakReference.get();
            if (xgWebImageView != null) {
                // Each run starts on the progress child, including a reload after releaseResource
                // hid the bar.
                xgWebImageView.setDisplayedChild(0);
                xgWebImageView.circleProgressBar.setVisibility(VISIBLE);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Object result) {
            XGWebImageView xgWebImageView = xgWebImageViewWeakReference.get();
            if (xgWebImageView != null) {
                // A null result comes from a failed download or a view that vanished during it;
                // the bar is hidden and the progress child stays shown.
                if (result != null) {
                    //有结果才更新进度
                    publishProgress(MAXPROGRESS - 1);
                    if (xgWebImageView.isGIF) {
                        byte[] gif = (byte[]) result;
                        if (gif != null && gif.length != 0) {
                            // A GifView is built when the URL looked like a bitmap, leaving a
                            // PhotoView at index 1, or after releaseResource left no view; the new
                            // one takes index 1.
                            if (xgWebImageView.gifView == null) {
                                if (xgWebImageView.photoView != null) {
                                    xgWebImageView.removeView(xgWebImageView.photoView);
                                }
                                xgWebImageView.gifView = new GifView(xgWebImageView.getContext());
                                xgWebImageView.gifView.setGifImageType(GifImageType.COVER);
                                xgWebImageView.gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                xgWebImageView.gifView.setLoopAnimation();
                                xgWebImageView.addView(xgWebImageView.gifView, 1);
                            }
                            xgWebImageView.gifView.setGifImage(gif);
                        }
                    } else {
                        // Likewise a PhotoView replaces the GifView that a URL with "gif" got, or
                        // comes back after releaseResource.
                        if (xgWebImageView.photoView == null) {
                            if (xgWebImageView.gifView != null) {
                                xgWebImageView.removeView(xgWebImageView.gifView);
                            }
                            xgWebImageView.photoView = new PhotoView(xgWebImageView.getContext());
                            xgWebImageView.photoView.setOnViewTapListener(xgWebImageView);
                            xgWebImageView.addView(xgWebImageView.photoView, 1);
                        }
                        xgWebImageView.photoView.setImageBitmap((Bitmap) result);
                    }
                    xgWebImageView.circleProgressBar.setProgress(MAXPROGRESS);
                    xgWebImageView.setDisplayedChild(1);
                } else {
                    xgWebImageView.circleProgressBar.setVisibility(GONE);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            XGWebImageView xgWebImageView = xgWebImageViewWeakReference.get();
            if (xgWebImageView != null) {
                // Progress only moves forward and never past MAXPROGRESS. If the bar is at 40 and
                // the fallback download publishes 0 again, that value is ignored.
                int cur = xgWebImageView.circleProgressBar.getProgress();
                if (cur <= progress[0] && progress[0] <= MAXPROGRESS) {
                    xgWebImageView.circleProgressBar.setProgress(progress[0]);
                }
            }
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Reported values rise as 0, then 5, 15 and 20 through 90 inside download, and 97 once
            // the file is ready to read.
            publishProgress(0);
            String orginalUrl = imageUrl;
            // 获取代理
            orginalUrl = StringUtils.getProxyOriginalImagePath(orginalUrl);
            // 获取图片
            File file = ImageCache.getInstance().getFileForKey(orginalUrl);
            // The proxied original path is tried first; only if that fails is the given URL
            // fetched, into its own cache file.
            boolean bSuc = download(orginalUrl, file);
            if (!bSuc) {
                //如果原图片下载失败，就开始下载
                orginalUrl = imageUrl;
                file = ImageCache.getInstance().getFileForKey(orginalUrl);
                bSuc = download(orginalUrl, file);
            }
            // The view is looked up only after downloading, so a view collected meanwhile skips
            // decoding and yields null.
            XGWebImageView xgWebImageView = xgWebImageViewWeakReference.get();
            Object result = null;
            if (bSuc && xgWebImageView != null) {
                publishProgress(97);
                // The header decides the type, overriding the URL guess. isGifFile reads up to
                // index 9, so the header must hold at least ten bytes whenever the first two
                // checks fail.
                byte[] buf = FileUtils.readFileHeader(file);
                xgWebImageView.isGIF = isGifFile(buf);
                if (xgWebImageView.isGIF) {
                    // gif
                    result = FileUtils.readFile(file);
                } else {
                    result = ImageUtils.readImageFromFile(file);
                }
            }
            return result;
        }


        /**
         * Returns true for a cached non-empty file or a complete 200 reply whose size matches its
         * length. Any other status, a cancel, an exception or a size mismatch gives false.
         */
        public boolean download(String url, File file) {
            boolean succeed = true;
            long totalSize = 0;
            int p = 0;
            publishProgress(p);
            if (file.exists() && file.length() > 0) {
                // 直接使用缓存中的
                succeed = true;
            } else {
                HttpGet httpGet = null;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    httpGet = new HttpGet(url);
                    HttpParams httpParameters = new BasicHttpParams();
                    // Ten seconds to connect and twenty seconds of socket timeout for reads.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                    publishProgress(p += 5);
                    // Cancellation is checked before the request and after each chunk, so
                    // cancel(true) stops the transfer at the next read.
                    if (isCancelled()) {
                        return false;
                    }
                    BasicHttpResponse httpResponse = (BasicHttpResponse) httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();

                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    publishProgress(p += 10);
                    if (statusCode == HttpStatus.SC_NOT_FOUND && url.startsWith("http://static.images.example/site/cover/android/")) {
                        return false;
                    }

                    // Any status other than 200 fails here, before the cache file is created.
                    if (statusCode != HttpStatus.SC_OK) {
                        return false;
                    }

                    is = httpEntity.getContent();
                    fos = new FileOutputStream(file);
                    // The body moves the bar from 20 to 90: 70 points split over the number of
                    // 4096-byte blocks. A 40960-byte reply has 10 blocks, so each chunk adds 7 and
                    // the bar goes 27, 34 and on up to 90.
                    int count = p += 5;
                    int nodeSize = 90 - count;
                    totalSize = httpEntity.getContentLength();
                    // A reply without a length (-1) counts as one block.
                    int block = totalSize <= 0 ? 1 : (int) Math.ceil(totalSize / 4096f);
                    int out = -1;
                    byte[] buff = new byte[4096];
                    // With integer division, more than 70 blocks gives a step of 0, so the bar
                    // stays at 20 until the body ends; a reply without a length adds 70 at once.
                    // Reads can return fewer than 4096 bytes, so more chunks than blocks may
                    // arrive, and the check below keeps the bar at 90 or less.
                    int step = nodeSize / block;
                    while ((out = is.read(buff)) != -1) {
                        fos.write(buff, 0, out);
                        count += step;
                        if (count <= 90) {
                            publishProgress(count);
                        }
                        if (isCancelled()) {
                            return false;
                        }
                    }
                    fos.flush();
                    // A reply without a length was read to its end, so its length is what arrived.
                    if (totalSize < 0) {
                        totalSize = file.length();
                    }
                } catch (OutOfMemoryError oer) {
                    succeed = false;
                } catch (Exception e) {
                    succeed = false;
                } finally {
                    // A file whose length differs from the reported content length is removed and
                    // the download fails, so a partial body is never picked up as a cache hit.
                    if (file.exists() && totalSize != file.length()) {
                        // An early return on cancel also passes through here, so a cancelled
                        // download's partial file is deleted.
                        file.delete();
                        succeed = false;
                    }
                    try {
                        if (fos != null)
                            fos.close();
                        if (is != null)
                            is.close();
                        if (httpGet != null) {
                            // abort runs on every path through the try, including the early
                            // returns.
                            httpGet.abort();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return succeed;
        }

        /**
         * Only a header starting with the ASCII letters G, I, F gives true; the PNG and JFIF
         * branches are empty, so those headers, like any other, give false.
         */
        public boolean isGifFile(byte[] data) {
            boolean result = false;
            // PNG
            if (data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            }
            // GIF
            else if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
                result = true;
            }
            // JPG
            else if (data[6] == 'J' && data[7] == 'F' && data[8] == 'I' && data[9] == 'F') {
            }
            return result;
        }
    }
}
