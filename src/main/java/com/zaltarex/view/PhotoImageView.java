/*
 * Lets the user tap the image, choose camera or gallery from a popup, crop the chosen photo to a
 * square, and then shows the compressed result in this view. The single field headFile carries the
 * working file through the whole flow. openCamera or openPhoto creates it before launching its
 * request, startCropImage fills and crops it, and showHeadIcon replaces it with a compressed copy.
 * Every request is started on the Activity, so the hosting Activity has to pass its
 * onActivityResult calls on to this view, and the view's Context must be an Activity for the casts
 * to hold.
 */
package com.zaltarex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zaltarex.utils.ImageUtil;
import com.zaltarex.widget.PopupMenu;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhotoImageView extends ImageView
{
	private File headFile;

	public PhotoImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();

	}

	public PhotoImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();

	}

	public PhotoImageView(Context context)
	{
		super(context);
		init();

	}

	private void init()
	{
		setScaleType(ScaleType.FIT_XY);

		setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectImage((Activity) getContext());

			}
		});
	}

	/**
	 * Returns the current working file, which is null after a cancelled or failed step.
	 */
	public File getFileName()
	{
		return headFile;
	}

	/**
	 * Codes 1213 and 1214 are the camera and gallery requests started here. Every other code,
	 * including the 1215 crop request, falls to the last branch, where success compresses and
	 * shows headFile.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1213)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// camera result
				startCropImage(null);
			} else
			{
				// failed to capture image
				headFile = null;
			}
		} else if (requestCode == 1214)
		{
			// A gallery result without a Uri skips copying and cropping; on success the existing
			// headFile is compressed and shown as it stands.
			if (data == null || data.getData() == null)
			{
				if (resultCode != Activity.RESULT_OK)
				{
					headFile = null;
				} else
				{
					showHeadIcon();
				}
				return;
			}

			Uri cameraBitmapUri = data.getData();
			startCropImage(cameraBitmapUri);
		} else if (resultCode != Activity.RESULT_OK)
		{
			headFile = null;
		} else
		{
			showHeadIcon();
		}

	}

	private void showHeadIcon()
	{

		if (headFile != null)
		{
			String path = headFile.getAbsolutePath();
			// The compressed copy replaces headFile, so getFileName afterwards returns that copy,
			// not the camera or gallery file.
			headFile = ImageUtil.compressImage(getContext(), path, "c_temp_headicon");

			ImageUtil.displayImageFromPath(headFile.getAbsolutePath(), this, 500, 500);

			postInvalidate();
		}
	}

	private void startCropImage(Uri cameraBitmapUri)
	{
		// start cropping activity for pre-acquired image saved on the device

		try
		{

			// With a Uri, the picked image is first copied in 1024-byte chunks into headFile, so
			// the crop screen always reads a local path; with null, headFile already holds the
			// camera output.
			if (cameraBitmapUri != null)
			{
				InputStream in = getContext().getContentResolver().openInputStream(cameraBitmapUri);

				FileOutputStream out = new FileOutputStream(headFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1)
				{
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
			}
			// Asks the crop screen for a 1:1 aspect with scaling, and its result comes back under
			// code 1215. Any exception, such as a failed stream open, is only logged, so no crop
			// starts and headFile keeps its value.
			Intent intent = new Intent(getContext(), CropImage.class);
			intent.putExtra("image-path", headFile.getAbsolutePath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			((Activity) getContext()).startActivityForResult(intent, 1215);

		} catch (Exception e)
		{
			Log.e("RegisterAndLogin", "Error while creating temp file", e);
		}
	}

	private void openCamera(Activity context)
	{
		headFile = ImageUtil.getOutputMediaFile(context, "temp_headicon");
		Uri fileUri = ImageUtil.getOutputMediaFileUri(context, headFile);
		// The camera writes its picture straight to headFile's Uri, which is why a camera result
		// needs no copying.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// start the image capture Intent
		context.startActivityForResult(intent, 1213);

	}

	private void openPhoto(Activity context)
	{

		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// headFile is created before the chooser opens so that startCropImage has a target to copy
		// the chosen image into.
		headFile = ImageUtil.getOutputMediaFile(context, "temp_headicon");

		context.startActivityForResult(Intent.createChooser(i, "选择头像"), 1214);
	}

	public void selectImage(final Activity context)
	{
		PopupMenu popupWind = new PopupMenu(context);
		popupWind.setWidth(180);
		popupWind.setItemHeight(48, 2);
		popupWind.add("相机");
		popupWind.add("相册");

		popupWind.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{

			@Override
			public void onOptionsItemSelected(PopupMenu.MenuItem item)
			{
				// Position 0 is the first item added (camera) and 1 the second (gallery).
				if (item.getPosition() == 0)
				{
					openCamera(context);
				} else if (item.getPosition() == 1)
				{
					openPhoto(context);

				}
			}
		});
		popupWind.show();
	}

}
