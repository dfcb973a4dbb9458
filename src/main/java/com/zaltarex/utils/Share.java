/*
 * Builds and launches ShareSDK shares. onekeyshare fills a OnekeyShare dialog with title, text,
 * link, image and location. Empty fields fall back to string resources and a fixed site address,
 * and a missing image falls back to a screenshot from takeScreenShot. A per-platform callback
 * adjusts the share type, and an optional custom entry opens PublishedActivity with the same image
 * and text. The shareX methods post straight to one platform, and the authorizeX methods start
 * authorization only while the platform is not valid.
 */
package com.zaltarex.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zaltarex.invitation.PublishedActivity;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.R;

import java.io.File;
import java.io.FileOutputStream;

public class Share {
	/**
	 * Captures the decor view, crops away the status bar height taken from the visible frame's
	 * top, and writes a JPEG at quality 90 to the "share_screenshot" file, deleting any earlier
	 * one first. Example: a 1080x1920 capture with rect.top 63 yields a 1080x1857 image. The path
	 * is returned even when an exception skipped the write, so the file may not exist.
	 */
	public static String takeScreenShot(Activity context)
	{
		File tempFile = ImageUtil.getOutputMediaFile(context, "share_screenshot");
		String path = tempFile.getAbsolutePath();
		if(tempFile.exists())
		{
			tempFile.delete();
		}
		FileOutputStream fos = null; 
		try 
		{ 
			Rect rect = new Rect(); 
			View view = context.getWindow().getDecorView();//使用decorView才会截取完整（包含标题栏）
			view.getWindowVisibleDisplayFrame(rect); 
			view.setDrawingCacheEnabled(true); 
			view.buildDrawingCache(); 
			Bitmap bitmap = view.getDrawingCache(); 
			int statusBarHeight = rect.top; 
			int width = bitmap.getWidth(); 
			int height = bitmap.getHeight(); 
			// 去掉状态栏
			Bitmap output = Bitmap.createBitmap(bitmap, 0, statusBarHeight, width, height - statusBarHeight); 
			// The crop is made before the drawing cache is destroyed, while the cached bitmap is
			// still valid.
			view.destroyDrawingCache(); 
			view.setDrawingCacheEnabled(false);
			fos = new FileOutputStream(tempFile);
			if (null != fos) 
			{
				output.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			}
			bitmap.recycle(); 
			output.recycle(); 
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.flush();
					fos.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return path; 
	}
	
	/**
	 * A null platform skips setPlatform, and silent goes straight to setSilent. addCustomePlatform
	 * adds one extra dialog entry.
	 */
	public static void onekeyshare(Activity context,final String platform,boolean silent,
			final String title,final String content,final String url,String imagePath,String imageUrl,
			boolean addCustomePlatform)
	{
		// Stay null when there is no location, so latitude and longitude are set only when one
		// exists; x is used as latitude and y as longitude.
		Double lat = null;
		Double lng = null;
		if(LocationManager.getLocation() != null)
		{
			lat = LocationManager.getLocation().x;
			lng = LocationManager.getLocation().y;
		}

		OnekeyShare oks = new OnekeyShare();
		
		// title标题
		oks.setTitle(TextUtils.isEmpty(title) ? context.getResources().getString(R.string.share_default_title)
			: title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(TextUtils.isEmpty(url) ? "http://www.share-site.example" : url);
		// text是分享文本
		oks.setText(TextUtils.isEmpty(content) ? context.getResources().getString(R.string.share_default_content)
			: content);
		//如果没有设置imagePath和imageUrl, 则默认截图为分享图片
		String tempImagePath = imagePath;
		// A screenshot is taken only when both imagePath and imageUrl are empty; an empty imageUrl
		// is then passed on as null.
		if(TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(imageUrl))
		{
			tempImagePath = takeScreenShot(context);
		}
		oks.setImagePath(tempImagePath);//确保SDcard下面存在此张图片
		oks.setImageUrl(TextUtils.isEmpty(imageUrl) ? null : imageUrl);

		// url是分享链接
		oks.setUrl(TextUtils.isEmpty(url) ? "http://www.share-site.example" : url);
		// comment是我对这条分享的评论
		oks.setComment(context.getResources().getString(R.string.share));
		// site是分享此内容的网站名称
		oks.setSite(context.getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.share-site.example");

		// venueName是分享社区名称
		oks.setVenueName("示例社区");
		// venueDescription是分享社区描述
		oks.setVenueDescription("This is a beautiful place!");
		// latitude是纬度信息，longitude是经度信息
		if(lat != null && lng != null)
		{
			oks.setLatitude(lat.floatValue());
			oks.setLongitude(lng.floatValue());
		}
		
		// setSilent是设置是否显示分享窗口
		oks.setSilent(silent);  //true：silent,直接分享; false:showgui
		//指定分享平台
		if(platform != null)
		{ 
			oks.setPlatform(platform);
		}
		//根据平台的不同, 设置不同的分享类型
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			// Names are compared exactly; Wechat and WechatMoments get type 4 and QQ gets type 2,
			// and any other platform keeps the params as built.
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断是哪个平台
				if(platform.getName().equals("Wechat"))
				{
					//微信
					paramsToShare.setShareType(4);
					paramsToShare.setText(paramsToShare.getText());
				}
				else if(platform.getName().equals("WechatMoments"))
				{
					//微信朋友圈
					paramsToShare.setShareType(4);
				}
				else if(platform.getName().equals("QQ"))
				{
					//QQ
					paramsToShare.setShareType(2);
				}
			}
		});
		
		// The listener captures tempImagePath, so PublishedActivity receives the screenshot path
		// when one was taken, with text that falls back the same way as the dialog text.
		if(addCustomePlatform)
		{
			Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			String label = context.getResources().getString(R.string.bottom_button_group_3);
			final String imagePathToShare = tempImagePath;
			View.OnClickListener listener = new View.OnClickListener() 
			{ 
				@Override
				public void onClick(View v) 
				{ 
					Intent intent = new Intent(context, PublishedActivity.class);
					intent.putExtra("file", imagePathToShare);
					intent.putExtra("text", TextUtils.isEmpty(content) ? context.getResources().getString(R.string.share_default_content)
							: content);
					context.startActivity(intent);
				} 
			}; 
			oks.setCustomerLogo(logo, label, listener);
		}
		
		// 启动分享GUI
		oks.show(context);
	}
	
	/**
	 * Same share without the custom entry.
	 */
	public static void onekeyshare(Activity context,final String platform,boolean silent,
			final String title,final String content,final String url,String imagePath,String imageUrl)
	{
		onekeyshare(context, platform, silent, title, content, url, imagePath, imageUrl, false);
	}
	/**
	 * Same share without a fixed platform and without the custom entry.
	 */
	public static void onekeyshare(Activity context,boolean silent,
			final String title,final String content,final String url,String imagePath,String imageUrl)
	{
		onekeyshare(context, null, silent, title, content, url, imagePath, imageUrl, false);
	}
	
	/**
	 * Posts text plus a local image straight to Sina Weibo, reporting through listener.
	 */
	public static void shareSinaWeibo(final String msg,final String imagePath,PlatformActionListener listener)
	{
		Platform.ShareParams shareParams = new Platform.ShareParams();
		//text + image for sina weibo
		shareParams.setText(msg);
		shareParams.setImagePath(imagePath);
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		if(listener != null)
		{
			platform.setPlatformActionListener(listener);
		}
		platform.setPlatformActionListener(listener);
		platform.share(shareParams);
	}
	
	
	/**
	 * Posts text plus a local image to QZone; the listener is attached only when non-null.
	 */
	public static void shareQZone(final String msg,final String imagePath,PlatformActionListener listener)
	{
		Platform.ShareParams shareParams = new Platform.ShareParams();
		//text + image for qzone
		shareParams.setText(msg);
		shareParams.setImagePath(imagePath);
		Platform platform = ShareSDK.getPlatform(QZone.NAME);
		if(listener != null)
		{
			platform.setPlatformActionListener(listener);
		}
		platform.share(shareParams);
	}
	
	/**
	 * Unlike the other direct shares, this one also sets a title, share type 4 and the fixed site
	 * address as the link.
	 */
	public static void shareWechatMoments(final String title,final String text,final String imagePath,PlatformActionListener listener)
	{
		Platform.ShareParams shareParams = new Platform.ShareParams();
		shareParams.setTitle(title);
		shareParams.setText(text);
		shareParams.setShareType(4);
		shareParams.setImagePath(imagePath);
		shareParams.setUrl("http://www.share-site.example");
		Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
		if(listener != null)
		{
			platform.setPlatformActionListener(listener);
		}
		platform.share(shareParams);
	}
	
	/** 
	 * 新浪微博授权 
	 */  
	public static void authorizeSinaWeibo(PlatformActionListener listener)
	{  
	    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);  
	    // When the platform already reports valid, nothing happens and the listener is not
	    // attached, so it receives no callback.
	    if (!weibo.isValid())
	    {  
	    	if(listener != null)
			{
	    		weibo.setPlatformActionListener(listener);  
			}  
	        // 使用SSO授权，通过客户端授权  
	        weibo.SSOSetting(false);  
	        // 使用客户端授权  
	        weibo.authorize();  
	    }  
	} 
	
	/** 
	 * QQ空间授权 
	 */  
	public static void authorizeQZone(PlatformActionListener listener)
	{  
	    Platform qzone = ShareSDK.getPlatform(QZone.NAME);  
	    // As with Weibo, an already valid QZone platform is left untouched and the listener is not
	    // attached.
	    if (!qzone.isValid())
	    {  
	    	if(listener != null)
			{
	    		qzone.setPlatformActionListener(listener);  
			}  
	        // 使用SSO授权，通过客户端授权  
	        qzone.SSOSetting(false);  
	        // 使用客户端授权  
	        qzone.authorize();  
	    }  
	} 
	
	/** 
	 * 微信授权 
	 */  
	public static void authorizeWechatMoments(PlatformActionListener listener)
	{  
	    Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);  
	    // Authorization uses the WechatMoments platform and runs only while it is not valid.
	    if (!wechat.isValid())
	    { 
	    	if(listener != null)
			{
	    		wechat.setPlatformActionListener(listener);  
			}  
	        // 使用SSO授权，通过客户端授权  
	    	wechat.SSOSetting(false);  
	        // 使用客户端授权  
	    	wechat.authorize();  
	    }  
	}  
	
	
}
