/*
 * Splash activity that sets the app language, records the screen size, shows the version and a
 * background, and then moves to Registration. For enterprise-class users with a network, a
 * background thread loads a logo from the app files, or asks a server for its URL and downloads
 * it, and then starts the timer. Otherwise a saved logo, if one exists, is shown and the timer
 * starts at once. A tap on the background or the timer's first tick leads to goMain, and the
 * gomain flag limits that to one run.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatro.android.HttpUtils;
import com.gartatro.android.RecycleUtils;
import com.gartatro.android.SystemUtils;
import com.priralio.smart002v.biz.BizDbManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SplashScreen extends Activity
{

	ImageView splashimage;

	Timer myTimer;

	int timerCount;

	Bitmap imgBitmap;

	int mainBgId;

	ImageView enterpriseImage;

	/**
	 * Set by whichever comes first, a tap or a timer tick; both run on the UI thread, so the
	 * second one always sees it set.
	 */
	boolean gomain = false;

	// 언어 설정 및 화면의 폭과 높이 구하기 및 인터넷 연결 확인 후 업체 로고 인지 여부 파악하여 타이머 호출 및 타이머 메소드 정의
	@Override
	public void onResume()
	{
		super.onResume();

		LocalizeUtil.getInstance(this).setLanguage(this, LocalizeUtil.getInstance(this).getCurLanguage(this));

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		String curLan = LocalizeUtil.getInstance(this).getCurLanguage(this);

		// A saved language wins; otherwise the LOCALE string resource chooses Korean or English.
		if (curLan != null && curLan != "")
		{
			LocalizeUtil.getInstance(this).setLanguage(this, curLan);
		}
		else
		{
			// 방한판만 ko로 세팅하고, 나머지는 en로 세팅한다
			if (getString(R.string.LOCALE).equals("ko"))
			{
				LocalizeUtil.getInstance(this).setLanguage(this, "ko");
			}
			else
			{
				LocalizeUtil.getInstance(this).setLanguage(this, "en");
			}
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The screen size goes into static fields; the width is later sent as the resolution in
		// the logo request.
		Constant.LCD_WIDTH = display.getWidth();
		Constant.LCD_HEIGHT = display.getHeight();

		Intent intent = getIntent();

		// When launched from a link, the target query parameter becomes the enterprise code.
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			Uri uri = intent.getData();
			Constant.EntpriseCode = uri.getQueryParameter("target");

		}

		setContentView(R.layout.splashscreen_hd);

		TextView versionView = (TextView) findViewById(R.id.tvversion);
		String versionNumber = null;

		PackageInfo pi = null;
		try
		{
			pi = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(),
					0);
			versionNumber = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// If the package lookup fails, versionNumber stays null and the label reads "vnull".
		versionView.setText("v" + versionNumber);

		splashimage = (ImageView) findViewById(R.id.splashimage);

		SharedPreferences pref = getSharedPreferences("appStart", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt("true", 1);
		editor.commit();

		mainBgId = 0;

		// In this branch no timer is started here; downloadImg starts it after the logo is
		// handled.
		if (StringUtils.equals(BizDbManager.getCurrentEnterpriseClassType(this), "enterprise")
				&& SystemUtils.checkNetworkState(getApplicationContext()))
		{
			mainBgId = R.drawable.android_splash_bg_720x1280;
			splashimage.setImageResource(mainBgId);

			enterpriseImage = (ImageView) findViewById(R.id.enterpriseimage);

			new Thread(downloadImg).start();

		}
		else
		{

			String localimage = "logo_image.png";

			String path = Environment.getDataDirectory().getAbsolutePath();
			path += "/data/com.priralio.smart002v/files/" + localimage;
			File file = new File(path);

			if (file.exists())
			{

				mainBgId = R.drawable.android_splash_bg_720x1280;

				imgBitmap = BitmapFactory.decodeFile(path);
			}
			else
			{

				mainBgId = R.drawable.main_bg_hd;
				splashimage.setImageResource(mainBgId);

			}

			// imgBitmap is only non-null here when a saved logo file was found and decoded.
			if (imgBitmap != null)
			{
				splashimage.setImageResource(mainBgId);
				enterpriseImage = (ImageView) findViewById(R.id.enterpriseimage);
				enterpriseImage.setImageBitmap(imgBitmap);
				enterpriseImage.setVisibility(View.VISIBLE);
				enterpriseImage.setAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));

			}

			// First tick after 2000 ms, then every 5500 ms until onDestroy cancels the timer; only
			// the first tick navigates, because of gomain.
			if (myTimer == null)
			{
				myTimer = new Timer();
				myTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{

						TimerMethod();

					}

				}, 2000, 5500);
			}

		}

		// A tap skips the wait and goes to the next screen at once.
		splashimage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (gomain == false)
				{
					gomain = true;
					goMain();

				}

			}

		});

	}

	/**
	 * finish() removes the splash from the back stack, so Back from Registration does not return
	 * here.
	 */
	private void goMain()
	{

		Intent intent;

		intent = new Intent(SplashScreen.this, Registration.class);

		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		finish();

	}

	// onDestroy Process
	// 메모리 줄이는 부분
	@Override
	public void onDestroy()
	{
		try
		{
			// myTimer can still be null if the download thread has not scheduled it yet. The catch
			// swallows that; the thread then finds the screen finishing and starts none.
			myTimer.cancel();
		}
		catch (Exception e)
		{
		}

		if (imgBitmap != null)
		{
			imgBitmap.recycle();

		}

		// From Android M on, a helper unbinds the layout's views; older versions recycle the view
		// tree instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			ViewUnbindHelper.unbindReferences(this, R.layout.splashscreen_hd);
		}
		else
		{
			RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		}

		System.gc();
		super.onDestroy();

	}

	private Runnable Timer_Tick = new Runnable()
	{
		public void run()
		{

			if (gomain == false)
			{

				gomain = true;
				goMain();

			}

		}

	};

	/**
	 * Called on the timer's thread; the tick is posted to the UI thread because goMain starts an
	 * activity and finishes this one.
	 */
	private void TimerMethod()
	{
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Runs on a worker thread. A logo already saved in the app files is used without any network
	 * call; otherwise the server is asked for an image URL first.
	 */
	private Runnable downloadImg = new Runnable()
	{

		public void run()
		{

			String localimage = "logo_image.png";
			String path = getFilesDir().getAbsolutePath();

			path += "/" + localimage;

			File file = new File(path);

			if (file.exists())
			{

				imgBitmap = BitmapFactory.decodeFile(path);
				Log.i("", " downLoad FILE");

				setEnterprizeImg();

				// A tap or Back has finished the screen already, and onDestroy found no timer.
				if (isFinishing())
				{
					return;
				}

				myTimer = new Timer();
				myTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{

						TimerMethod();

					}

				}, 2000, 5500);

			}
			else
			{

				String id = SystemUtils.getPhoneNumber(SplashScreen.this);

				// The phone number may arrive in international form; for example, "+82101234"
				// becomes "0101234".
				if (id.startsWith("+82"))
				{ // phoneinfo에서 국가번호가 붙은채로 넘어옴

					id = "0" + id.substring(3);

				}

				String did = SystemUtils.getDID(SplashScreen.this);

				String imgUrl = null;

				try
				{

					Map<String, String> params = new ConcurrentHashMap<String, String>();
					params.put("cmd", "bizimg");
					params.put("id", id);
					params.put("did", did);
					params.put("resolution", Integer.toString(Constant.LCD_WIDTH));

					String xml;

					try
					{

						xml = HttpUtils.requestHttpsPost("https://api.callservice.example:31043/smartAPP.jsp", params).trim();

					}
					catch (ConnectTimeoutException cte)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(getApplicationContext(), getString(R.string.NET_ERROR_MSG),
										Toast.LENGTH_LONG).show();
							}
						});
						return;
					}

					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					XmlPullParser xpp;

					xpp = factory.newPullParser();

					xpp.setInput(new StringReader(xml));
					int eventType = xpp.getEventType();

					String respTag = "imgname";

					String sTag = "";
					String sKey = "";
					String sVal = "";

					// A code of "failure" stops parsing with the default background; an imgname
					// element's text becomes the image URL.
					while (eventType != XmlPullParser.END_DOCUMENT)
					{
						if (eventType == XmlPullParser.START_TAG)
						{
							sTag = xpp.getName();

							// 실패 코드면 기본 배경으로
							if (StringUtils.equals(sTag, "code"))
							{
								sKey = xpp.nextText();

								if (StringUtils.equals("failure", sKey))
								{
									mainBgId = R.drawable.main_bg_hd;
									break;
								}
								else
								{

									mainBgId = R.drawable.android_splash_bg_720x1280;

								}

							}

							if (StringUtils.equals(sTag, respTag))
							{
								sVal = xpp.nextText();
								imgUrl = sVal;
							}

						}
						else if (eventType == XmlPullParser.END_TAG)
						{
							xpp.getName();
						}

						eventType = xpp.next();
					}

				}
				catch (Exception e)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(SplashScreen.this, "Connect failed", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}

				// With a URL and no saved file, the image is downloaded into the files directory
				// and then decoded from that path; with no URL, a bundled default image is used
				// instead.
				if (!StringUtils.isEmpty(imgUrl) == true && file.exists() == false)
				{
					imgBitmap = GetImageFromURL(imgUrl);
					imgBitmap = BitmapFactory.decodeFile(path);
				}
				else if (StringUtils.isEmpty(imgUrl) == true && file.exists() == false)
				{
					imgBitmap = BitmapFactory.decodeResource(SplashScreen.this.getResources(),
							R.drawable.android_400x400_default);

				}

				setEnterprizeImg();

				// A tap or Back has finished the screen already, and onDestroy found no timer.
				if (isFinishing())
				{
					return;
				}

				myTimer = new Timer();
				myTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{

						TimerMethod();

					}

				}, 2000, 5500);

			}
		}

	};

	/**
	 * Posts to the UI thread because it is called from the worker thread; it does nothing while
	 * imgBitmap is null.
	 */
	private void setEnterprizeImg()
	{

		runOnUiThread(new Runnable()
		{

			public void run()
			{

				if (imgBitmap != null)
				{

					enterpriseImage.setImageBitmap(imgBitmap);
					enterpriseImage.setVisibility(View.VISIBLE);
					enterpriseImage.setAnimation(AnimationUtils.loadAnimation(SplashScreen.this, R.anim.zoom_out));

				}

			}
		});

	}

	/**
	 * Streams the image at the URL into logo_image.png in the app's private files. It returns null
	 * for a null URL, and errors are printed rather than thrown.
	 */
	private Bitmap GetImageFromURL(String strImageURL)
	{
		Bitmap imgBitmap = null; // 비트맵객체생성
		if (strImageURL == null)
		{
			return imgBitmap;
		}

		try
		{
			URL url = new URL(strImageURL);

			URLConnection conn;
			// Both branches give a URLConnection, so the rest of the transfer is the same for http
			// and https.
			if (url.getProtocol().toLowerCase().equals("https"))
			{
				conn = (HttpsURLConnection) url.openConnection();
			}
			else
			{
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.connect();
			int nSize = conn.getContentLength();
			// No length (chunked) or an empty one: read in blocks of the usual buffer size.
			if (nSize <= 0)
			{
				nSize = 8192;
			}

			String localimage = "logo_image.png";

			String path = Environment.getDataDirectory().getAbsolutePath();
			path += "/data/com.priralio.smart002v/files/" + localimage;

			// The buffer is sized by Content-Length when the server reports one.
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), nSize);

			byte[] raster = new byte[nSize];

			// openFileOutput writes into the directory returned by getFilesDir(), where
			// downloadImg looks for the saved logo.
			FileOutputStream fos = openFileOutput(localimage, Context.MODE_PRIVATE);

			int readCount;

			// Copies the stream in chunks of up to nSize bytes until read reports end of stream.
			while ((readCount = bis.read(raster)) > 0)
			{
				fos.write(raster, 0, readCount);
			}
			fos.close();
			// 비트맵으로 변환
			imgBitmap = BitmapFactory.decodeStream(bis);
			bis.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return imgBitmap;
	}

}
