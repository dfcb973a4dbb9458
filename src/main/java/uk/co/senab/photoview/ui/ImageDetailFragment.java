/*
 * Shows one picture in a fragment, and tapping the picture closes the host activity. onCreate
 * reads the Image, the cache folder and the error text from the arguments. onCreateView builds an
 * ImageViewLayout and applies any button settings stored earlier. onViewCreated then picks the GIF
 * path or the bitmap path and starts the matching AsyncTask. Each nested task looks in a cache
 * keyed by the URL's hash, falls back to get() for a file or HTTP fetch, and reports 0 at start,
 * 100 on success and -1 on failure; saveImageTo reuses the same cache and URL to write the picture
 * into a folder.
 */
package uk.co.senab.photoview.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.TileBitmapDrawable;

/**
 * 图片详情页
 */
public class ImageDetailFragment extends Fragment implements PhotoViewAttacher.OnViewTapListener {

	/**
	 * Read from the "image" argument in onCreate; onViewCreated dereferences it, so the fragment
	 * has to be built through newInstance with an image.
	 */
	private Image mImage;
	/**
	 * Cache folder handed to every task; when it is empty, the tasks skip the cache and always
	 * fetch.
	 */
	private String mCachePath = null;
	/**
	 * Text shown when a load reports -1; null or empty means no toast.
	 */
	private String mDownloadErrorToast = null;
	private ProgressBar mProgressBar;
	/**
	 * Only one of this and mGifImageLoader is created per onViewCreated call, chosen by the GIF
	 * URL; both are stopped in onDestroy and onViewTap.
	 */
	private ImageDownloader mImageLoader;
	private GifDataDownloader mGifImageLoader;
	/**
	 * The URL actually loaded: the GIF URL when present, otherwise the plain URL. saveImageTo
	 * writes whatever this points at and does nothing while it is still null.
	 */
	private String mUrl = null;
	private GifImageView mGifImageView;
	/**
	 * Bound to whichever of the two views is shown; its tap listener closes the activity.
	 */
	private PhotoViewAttacher mAttacher;
	private ImageView mImageView;

	/**
	 * Button settings are kept here so that setters called before onCreateView still reach the
	 * layout when it is built; colour -1, size 13 and resource 0 are what gets passed through if
	 * no setter ran.
	 */
	private String mText1 = null;
	private String mText2 = null;
	private View.OnClickListener mOnClickListener1 = null;
	private View.OnClickListener mOnClickListener2 = null;
	private int mDrawable1 = 0;
	private int mDrawable2 = 0;
	private int mTextColor1 = -1;
	private int mTextColor2 = -1;
	private int mTextSize1 = 13;
	private int mTextSize2 = 13;

	/**
	 * Null until onCreateView, which is how the button setters tell whether to forward a value at
	 * once.
	 */
	private ImageViewLayout mImageViewLayout;

	/**
	 * 创建一个展示大图的Fragment
	 *
	 * @param image 图片信息
	 * @return fragment
	 */
	public static ImageDetailFragment newInstance(Image image, String cachePath, String downloadErrorToast) {
		// The three values go into the arguments Bundle so that onCreate can read them back,
		// including after the fragment is recreated.
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putParcelable("image", image);
		args.putString("cachePath", cachePath);
		args.putString("downloadErrorToast", downloadErrorToast);
		f.setArguments(args);

		return f;
	}

	/**
	 * Same as above without an error text; getString then returns null for the missing key, so
	 * failed loads show no toast.
	 */
	public static ImageDetailFragment newInstance(Image image, String cachePath) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putParcelable("image", image);
		args.putString("cachePath", cachePath);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each value falls back to null when no arguments were set.
		mImage = getArguments() != null ? (Image) getArguments().getParcelable("image") : null;
		mCachePath = getArguments() != null ? getArguments().getString("cachePath") : null;
		mDownloadErrorToast = getArguments() != null ? getArguments().getString("downloadErrorToast") : null;
	}

	@Override
	public void onDestroy() {
		// stop() only sets a flag that drops later progress reports; it does not cancel the task,
		// so its background work and onPostExecute still run.
		if (mGifImageLoader != null) {
			mGifImageLoader.stop();
		}
		if (mImageLoader != null) {
			mImageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is created in code and fills its parent; the views taken from it below are
		// the ones the loaders update.
		mImageViewLayout = new ImageViewLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mImageViewLayout.setLayoutParams(params);

		mGifImageView = mImageViewLayout.getGifImageView();
		mImageView = mImageViewLayout.getImageView();
		mProgressBar = mImageViewLayout.getProgressBar();

		// Applies the values buffered by setters that ran before the view existed.
		mImageViewLayout.setButtonText(mText1, mText2);
		mImageViewLayout.setButtonTextColor(mTextColor1, mTextColor2);
		mImageViewLayout.setButtonTextSize(mTextSize1, mTextSize2);
		mImageViewLayout.setButtonClickListener(mOnClickListener1, mOnClickListener2);
		mImageViewLayout.setButtonBackground(mDrawable1, mDrawable2);

		return mImageViewLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A non-empty GIF URL selects the GIF view and GifDataDownloader; otherwise the plain
		// image view and ImageDownloader are used. The unused view is hidden either way.
		if (!TextUtils.isEmpty(mImage.getGifUrl())) {
			mImageView.setVisibility(View.GONE);
			mAttacher = new PhotoViewAttacher(mGifImageView);
			mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mAttacher.setOnViewTapListener(this);
			mUrl = mImage.getGifUrl();

			mGifImageLoader = new GifDataDownloader(getActivity(), mCachePath) {
				@Override
				protected void onPostExecute(GifDrawable drawable) {
					// A null drawable means the load failed, which onProgressUpdate has already
					// reported with -1.
					if (drawable != null) {
						try {
							mGifImageView.setImageDrawable(drawable);
							mAttacher.update();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					try {
						// Codes come from the task's publishProgress: 0 shows the spinner, 100
						// hides it, and -1 hides it and toasts the error text; any other value is
						// ignored. getActivity() is null once the fragment is detached, and the
						// catch keeps that from crashing the callback.
						switch (values[0]) {
							case -1:
								mProgressBar.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(mDownloadErrorToast)) {
									Toast.makeText(getActivity().getApplicationContext(), mDownloadErrorToast, Toast.LENGTH_SHORT).show();
								}
								break;
							case 0:
								mProgressBar.setVisibility(View.VISIBLE);
								break;
							case 100:
								mProgressBar.setVisibility(View.GONE);
								break;
							default:
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// doInBackground reads only its first argument, so the GIF URL is what gets fetched
			// and cached.
			mGifImageLoader.execute(mUrl, mImage.getUrl());
		} else {
			mGifImageView.setVisibility(View.GONE);
			mAttacher = new PhotoViewAttacher(mImageView);
			mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mAttacher.setOnViewTapListener(this);
			mUrl = mImage.getUrl();

			mImageLoader = new ImageDownloader(getActivity(), mCachePath) {
				@Override
				protected void onPostExecute(byte[] result) {
					if (result != null) {
						try {
							boolean isLargeImage = false;

							// A width of 0 means the Image carried no size, so the bounds are read
							// from the bytes; inJustDecodeBounds fills outWidth and outHeight
							// without building the bitmap.
							if (mImage.getWidth() == 0) {
								// 为0表示还没有读取
								BitmapFactory.Options opts = new BitmapFactory.Options();
								// 设置只读取图片宽高
								opts.inJustDecodeBounds = true;
								BitmapFactory.decodeByteArray(result, 0, result.length, opts);
								isLargeImage = isLargeSize(opts.outWidth, opts.outHeight);
							} else {
								isLargeImage = isLargeSize(mImage.getWidth(), mImage.getHeight());
							}

							// Only long JPEG or PNG images go to TileBitmapDrawable, and
							// everything else is decoded whole. For example, a 1000x3100 PNG
							// passes isLargeSize and is tiled, while a 1000x2500 one is not,
							// because 2500/1000 is 2.
							if (isLargeImage && isJpgOrPng(mImage.getUrl())) {
								// show it use tile bitmap drawable
								TileBitmapDrawable.attachTileBitmapDrawable(mImageView, result, null,
										new TileBitmapDrawable.OnInitializeListener() {

											@Override
											public void onStartInitialization() {
												// The spinner is shown again while the tiles are
												// prepared, even though the download itself has
												// already finished.
												mProgressBar.setVisibility(View.VISIBLE);
											}

											@Override
											public void onEndInitialization() {
												mProgressBar.setVisibility(View.GONE);
												mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
												mAttacher.setScaleType(PhotoViewAttacher.ScaleTypeExtend.FIT_START);
											}
										});
							} else {
								// show it use origin bitmap
								Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
								mImageView.setImageBitmap(bitmap);
								mProgressBar.setVisibility(View.GONE);

								// Pictures more than twice as high as wide get the FIT_START and
								// CENTER_CROP settings; for 500x1200, 1200 > 1000, so this branch
								// runs. All other pictures only get update().
								if (bitmap.getHeight() > bitmap.getWidth() * 2) {
									mAttacher.setScaleType(PhotoViewAttacher.ScaleTypeExtend.FIT_START);
									mAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
								} else {
									mAttacher.update();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					try {
						// Same progress codes and handling as the GIF loader above.
						switch (values[0]) {
							case -1:
								mProgressBar.setVisibility(View.GONE);
								if (!TextUtils.isEmpty(mDownloadErrorToast)) {
									Toast.makeText(getActivity().getApplicationContext(), mDownloadErrorToast, Toast.LENGTH_SHORT).show();
								}
								break;
							case 0:
								mProgressBar.setVisibility(View.VISIBLE);
								break;
							case 100:
								mProgressBar.setVisibility(View.GONE);
								break;
							default:
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// As with the GIF path, only mUrl (here the plain URL) is fetched.
			mImageLoader.execute(mUrl, mImage.getUrl());
		}
	}

	//是否jpg、png图片
	private boolean isJpgOrPng(String url) {
		// Lower-cased with the default locale before the suffix checks.
		String lowUrl = url.toLowerCase(Locale.getDefault());

		if (lowUrl.endsWith(".")) {
			// 以"."结尾的链接按jpg处理
			lowUrl += "jpg";
		}
		// Matches the suffix alone, without looking for a dot, so "a.PNG" and "a.jpeg" match and
		// "a.gif" does not.
		if (lowUrl.endsWith("jpg") || lowUrl.endsWith("png") || lowUrl.endsWith("jpeg")) {
			return true;
		}

		return false;
	}

	//是否大长图片：宽或高不小于2048，且长宽整除比大于2
	private boolean isLargeSize(int width, int height) {
		// Integer division truncates the ratio: 1000x2500 gives 2 and is not large, 1000x3100
		// gives 3 and is. 3000x3000 reaches 2048 but has ratio 1, so it is not large either.
		return (width >= 2048 || height >= 2048) && (height / width > 2 || width / height > 2);
	}

	@Override
	public void onViewTap(View arg0, float arg1, float arg2) {
		// Progress reports are silenced before the activity finishes, so no toast or spinner
		// change follows the close.
		if (mGifImageLoader != null) {
			mGifImageLoader.stop();
		}
		if (mImageLoader != null) {
			mImageLoader.stop();
		}
		if (getActivity() != null) {
			getActivity().finish();
		}
	}

	/**
	 * 设置按钮文字
	 *
	 * @param text1
	 * @param text2
	 */
	public void setButtonText(String text1, String text2) {
		// Stored for onCreateView and forwarded now if the layout already exists; the other button
		// setters follow the same rule.
		mText1 = text1;
		mText2 = text2;
		if (mImageViewLayout != null) {
			mImageViewLayout.setButtonText(text1, text2);
		}
	}

	/**
	 * 设置按钮文字颜色
	 *
	 * @param color1
	 * @param color2
	 */
	public void setButtonTextColor(int color1, int color2) {
		mTextColor1 = color1;
		mTextColor2 = color2;
		if (mImageViewLayout != null) {
			mImageViewLayout.setButtonTextColor(color1, color2);
		}
	}

	/**
	 * 设置按钮文字大小
	 *
	 * @param size1
	 * @param size2
	 */
	public void setButtonTextSize(int size1, int size2) {
		mTextSize1 = size1;
		mTextSize2 = size2;
		if (mImageViewLayout != null) {
			mImageViewLayout.setButtonTextSize(size1, size2);
		}
	}

	/**
	 * 设置监听事件
	 *
	 * @param listener1
	 * @param listener2
	 */
	public void setButtonClickListener(View.OnClickListener listener1, View.OnClickListener listener2) {
		mOnClickListener1 = listener1;
		mOnClickListener2 = listener2;
		if (mImageViewLayout != null) {
			mImageViewLayout.setButtonClickListener(listener1, listener2);
		}
	}

	/**
	 * 设置按钮背景
	 *
	 * @param resId1
	 * @param resId2
	 */
	public void setButtonBackground(int resId1, int resId2) {
		mDrawable1 = resId1;
		mDrawable2 = resId2;
		if (mImageViewLayout != null) {
			mImageViewLayout.setButtonBackground(resId1, resId2);
		}
	}

	/**
	 * 保存图片到指定文件夹,图片名称取自url的最后一段
	 *
	 * @param filePath   保存的文件夹路径
	 * @param errorTip   保存失败提示文字，如果为空不提示；
	 * @param successTip 保存成功提示文字，如果为空不提示；
	 */
	public void saveImageTo(String filePath, String errorTip, String successTip) {
		// Does nothing until onViewCreated has set mUrl; when a GIF is shown, the GIF URL's bytes
		// are what get saved.
		if (!TextUtils.isEmpty(mUrl)) {
			// The saver keeps the application context for its toasts.
			ImageSaver saver = new ImageSaver(getActivity().getApplicationContext(), mCachePath,
					filePath, errorTip, successTip) {
				@Override
				protected void onProgressUpdate(Integer... values) {
					// Only -1 and 100 show a toast; 0, sent when saving starts, is ignored.
					// Duration 1 equals Toast.LENGTH_LONG.
					if (values != null && values.length > 0) {
						if (values[0] == -1) {
							if (this.errorTip != null) {
								Toast.makeText(context, this.errorTip, 1).show();
							}
						} else if (values[0] == 100) {
							if (this.successTip != null) {
								Toast.makeText(context, this.successTip, 1).show();
							}
						}
					}
				}
			};
			saver.execute(mUrl);
		}
	}

	/**
	 * Loads GIF bytes from the cache, a file URL or HTTP, and turns them into a GifDrawable off
	 * the main thread.
	 */
	public static class GifDataDownloader extends AsyncTask<String, Integer, GifDrawable> {

		private static final String TAG = "GifDataDownloader";

		protected Context context;
		protected String cachePath;
		/**
		 * Set by stop(); once true, publishProgress drops every later report.
		 */
		boolean stop = false;

		public GifDataDownloader(Context context, String cachePath) {
			this.context = context.getApplicationContext();
			this.cachePath = cachePath;
		}

		public void stop() {
			this.stop = true;
		}

		/**
		 * Wraps one int for the varargs form and suppresses reports after stop(); onProgressUpdate
		 * reads only values[0].
		 */
		private void publishProgress(int values) {
			if (!stop) {
				super.publishProgress(new Integer[]{values});
			}
		}

		@Override
		protected GifDrawable doInBackground(String... params) {
			GifDrawable drawable = null;
			try {
				// 0 is sent before the null check, so a null URL leaves the spinner showing with
				// neither 100 nor -1 following.
				publishProgress(0);
				String url = params[0];
				if (url == null)
					return null;
				// 是否使用缓存
				ACache cache = null;
				if (!TextUtils.isEmpty(cachePath)) {
					// Opened only when a cache folder was given.
					cache = ACache.get(new File(cachePath), 1024 * 1024 * 20, 50);
				}

				// 从指定的缓存里取得数据
				byte[] gif = null;
				if (cache != null) {
					// The key is the URL's hashCode as a decimal string, the same key
					// ImageDownloader and ImageSaver use, so any of them can find bytes another
					// one stored.
					gif = cache.getAsBinary(String.valueOf(url.hashCode()));
				}

				// 如果没有缓存，读取网络数据
				if (gif == null) {
					gif = get(url);

					if (gif != null) {
						if (cache != null) {
							// Fresh bytes are cached before decoding, so they are kept even if
							// GifDrawable then throws.
							cache.put(String.valueOf(url.hashCode()), gif);
						}
						publishProgress(100);
						drawable = new GifDrawable(gif);
					} else {
						publishProgress(-1);
					}
				} else {
					publishProgress(100);
					drawable = new GifDrawable(gif);
				}
			} catch (OutOfMemoryError e) {
				publishProgress(-1);
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress(-1);
				e.printStackTrace();
			}
			return drawable;
		}

		public byte[] get(String urlString) {
			InputStream inputStream = null;
			URL url = null;
			HttpURLConnection urlConnection = null;
			try {
				if (urlString.startsWith("file")) {
					String path = urlString.substring("file".length() + 3);
					File file = new File(path);
					if (!file.exists()) {
						return null;
					} else {
						inputStream = new FileInputStream(file);
					}
				} else {
					// Below API 18 the URL is decoded and sent with Apache HttpClient; from 18 on
					// HttpURLConnection is used. Both paths send a POST.
					if (Build.VERSION.SDK_INT < 18) {
						HttpClient httpClient = new DefaultHttpClient();
						String url_tmp = URLDecoder.decode(urlString, "UTF-8");
						HttpPost httpPost = new HttpPost(url_tmp);
						HttpResponse httpResp = httpClient.execute(httpPost);
						inputStream = httpResp.getEntity().getContent();
						if (inputStream != null) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							byte[] temp = new byte[4096];
							int len;
							while (-1 != (len = inputStream.read(temp))) {
								os.write(temp, 0, len);
							}
							return os.toByteArray();
						} else
							return null;
					} else {
						url = new URL(urlString);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setDoOutput(true);
						urlConnection.setRequestMethod("POST");
						// 12000 ms read timeout for GIFs; the other two loaders use 6000.
						urlConnection.setReadTimeout(12000);
						// Any status other than 200 returns null, which the caller reports as -1.
						if (urlConnection.getResponseCode() == 200) { // 成功
							inputStream = new BufferedInputStream(urlConnection.getInputStream());
						} else {
							return null;
						}
					}
				}
				// Copy loop for the file and HttpURLConnection paths, 4 KB at a time.
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] temp = new byte[4096];
				int len;
				while (-1 != (len = inputStream.read(temp))) {
					os.write(temp, 0, len);
				}
				return os.toByteArray();
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed URL", e);
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "Out of memory", e);
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "Unsupported encoding", e);
			} catch (IOException e) {
				Log.d(TAG, "IO exception", e);
			} catch (Exception e) {
				Log.d(TAG, "exception", e);
			} finally {
				// Closes the stream on every exit, including the early returns above.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		}
	}

	/**
	 * Same flow as GifDataDownloader, but returns the raw bytes and leaves decoding to
	 * onPostExecute.
	 */
	public static class ImageDownloader extends AsyncTask<String, Integer, byte[]> {

		private static final String TAG = "ImageDownloader";

		protected Context context;
		protected String cachePath;
		boolean stop = false;

		public ImageDownloader(Context context, String cachePath) {
			this.context = context.getApplicationContext();
			this.cachePath = cachePath;
		}

		public void stop() {
			this.stop = true;
		}

		private void publishProgress(int values) {
			if (!stop) {
				super.publishProgress(new Integer[]{values});
			}
		}

		/**
		 * Returns the bytes only after reporting 100; failures report -1, unless stop() has run,
		 * and return null.
		 */
		@Override
		protected byte[] doInBackground(String... params) {
			try {
				publishProgress(0);
				String url = params[0];
				if (url == null)
					return null;
				// 是否使用缓存
				ACache cache = null;
				if (!TextUtils.isEmpty(cachePath)) {
					cache = ACache.get(new File(cachePath), 1024 * 1024 * 20, 50);
				}

				// 从指定的缓存里取得数据
				byte[] image = null;
				if (cache != null) {
					image = cache.getAsBinary(String.valueOf(url.hashCode()));
				}

				// 如果没有缓存，读取网络数据
				if (image == null) {
					image = get(url);

					if (image != null) {
						if (cache != null) {
							cache.put(String.valueOf(url.hashCode()), image);
						}
						publishProgress(100);
						return image;
					} else {
						publishProgress(-1);
					}
				} else {
					publishProgress(100);
					return image;
				}
			} catch (OutOfMemoryError e) {
				publishProgress(-1);
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress(-1);
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Same as GifDataDownloader.get with a 6000 ms timeout; exceptions outside the listed
		 * types are not caught here and reach doInBackground's catch, which reports -1.
		 */
		public byte[] get(String urlString) {
			InputStream inputStream = null;
			URL url = null;
			HttpURLConnection urlConnection = null;
			try {
				if (urlString.startsWith("file")) {
					String path = urlString.substring("file".length() + 3);
					File file = new File(path);
					if (!file.exists()) {
						return null;
					} else {
						inputStream = new FileInputStream(file);
					}
				} else {
					if (Build.VERSION.SDK_INT < 18) {
						HttpClient httpClient = new DefaultHttpClient();
						String url_tmp = URLDecoder.decode(urlString, "UTF-8");
						HttpPost httpPost = new HttpPost(url_tmp);
						HttpResponse httpResp = httpClient.execute(httpPost);
						inputStream = httpResp.getEntity().getContent();
						if (inputStream != null) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							byte[] temp = new byte[4096];
							int len;
							while (-1 != (len = inputStream.read(temp))) {
								os.write(temp, 0, len);
							}
							return os.toByteArray();
						} else
							return null;
					} else {
						url = new URL(urlString);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setDoOutput(true);
						urlConnection.setRequestMethod("POST");
						urlConnection.setReadTimeout(6000);
						if (urlConnection.getResponseCode() == 200) { // 成功
							inputStream = new BufferedInputStream(urlConnection.getInputStream());
						} else {
							return null;
						}
					}
				}
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] temp = new byte[4096];
				int len;
				while (-1 != (len = inputStream.read(temp))) {
					os.write(temp, 0, len);
				}
				return os.toByteArray();
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed URL", e);
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "Out of memory", e);
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "Unsupported encoding", e);
			} catch (IOException e) {
				Log.d(TAG, "IO exception", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		}
	}

	/**
	 * Writes the picture for a URL into a folder, taking the bytes from the cache when present and
	 * fetching them with get() otherwise.
	 */
	public static class ImageSaver extends AsyncTask<String, Integer, Void> {

		private static final String TAG = "ImageDownloader";

		protected Context context;
		protected String cachePath;
		protected String savePath;
		protected String errorTip;
		protected String successTip;
		boolean stop = false;

		/**
		 * @param context
		 * @param cachePath
		 * @param savePath   保存文件夹路径
		 * @param errorTip   失败提示文字，如果为空，没有提示；
		 * @param successTip 成功提示文字，如果为空，没有提示；
		 */
		public ImageSaver(Context context, String cachePath, String savePath, String errorTip, String successTip) {
			this.context = context.getApplicationContext();
			this.cachePath = cachePath;
			this.savePath = savePath;
			this.errorTip = errorTip;
			this.successTip = successTip;
		}

		public void stop() {
			this.stop = true;
		}

		private void publishProgress(int values) {
			if (!stop) {
				super.publishProgress(new Integer[]{values});
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			FileOutputStream out = null;
			try {
				if (!TextUtils.isEmpty(savePath)) {
					// 保存的文件夹路径
					File fileDir = new File(savePath);
					// A missing or non-folder save path returns before any progress is sent, so
					// neither tip is shown; an empty savePath skips the whole body the same way.
					if (!fileDir.isDirectory()) {
						return null;
					}
					publishProgress(0);
					String urlString = params[0];
					if (urlString == null) {
						return null;
					}
					//先加载缓存
					ACache cache = null;
					if (!TextUtils.isEmpty(cachePath)) {
						cache = ACache.get(new File(cachePath), 1024 * 1024 * 20, 50);
					}

					// 从指定的缓存里取得数据
					byte[] image = null;
					if (cache != null) {
						image = cache.getAsBinary(String.valueOf(urlString.hashCode()));
					}

					// 如果没有缓存，读取网络数据
					if (image == null) {
						image = get(urlString);
					}
					
					if (image == null) {
						publishProgress(-1);
					} else {
						//将图片写到指定文件夹的指定名称中
						int cindex = urlString.lastIndexOf("/");
						String name = urlString;
						if (cindex > 0) {
							// 把最后一段当做名称保存
							name = name.substring(cindex);
						}
						File pictureFile = new File(fileDir, name);
						// An existing file is overwritten by the stream opened below.
						if (!pictureFile.exists()) {
							pictureFile.createNewFile();
						}

						out = new FileOutputStream(pictureFile);
						out.write(image);
						out.flush();
						// 100 is sent only after the bytes are written and flushed.
						publishProgress(100);
					}
				}
			} catch (OutOfMemoryError e) {
				publishProgress(-1);
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress(-1);
				e.printStackTrace();
			} finally {
				// The stream is closed whether or not the write succeeded.
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
				}
			}
			return null;
		}

		/**
		 * Same as ImageDownloader.get, including the 6000 ms timeout.
		 */
		public byte[] get(String urlString) {
			InputStream inputStream = null;
			URL url = null;
			HttpURLConnection urlConnection = null;
			try {
				if (urlString.startsWith("file")) {
					String path = urlString.substring("file".length() + 3);
					File file = new File(path);
					if (!file.exists()) {
						return null;
					} else {
						inputStream = new FileInputStream(file);
					}
				} else {
					if (Build.VERSION.SDK_INT < 18) {
						HttpClient httpClient = new DefaultHttpClient();
						String url_tmp = URLDecoder.decode(urlString, "UTF-8");
						HttpPost httpPost = new HttpPost(url_tmp);
						HttpResponse httpResp = httpClient.execute(httpPost);
						inputStream = httpResp.getEntity().getContent();
						if (inputStream != null) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							byte[] temp = new byte[4096];
							int len;
							while (-1 != (len = inputStream.read(temp))) {
								os.write(temp, 0, len);
							}
							return os.toByteArray();
						} else
							return null;
					} else {
						url = new URL(urlString);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setDoOutput(true);
						urlConnection.setRequestMethod("POST");
						urlConnection.setReadTimeout(6000);
						if (urlConnection.getResponseCode() == 200) { // 成功
							inputStream = new BufferedInputStream(urlConnection.getInputStream());
						} else {
							return null;
						}
					}
				}
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				byte[] temp = new byte[4096];
				int len;
				while (-1 != (len = inputStream.read(temp))) {
					os.write(temp, 0, len);
				}
				return os.toByteArray();
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed URL", e);
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "Out of memory", e);
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "Unsupported encoding", e);
			} catch (IOException e) {
				Log.d(TAG, "IO exception", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
			}
			return null;
		}
	}
}
