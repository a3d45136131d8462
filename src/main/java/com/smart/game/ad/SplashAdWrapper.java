/*
 * A splash layout with an ad container and a load progress bar is laid over an activity while a
 * splash ad shows, and is taken off only after the ad has ended and requestFinish has been called,
 * in either order. showAd attaches the layout, starts a progress timer on a main-thread handler
 * and asks JJAdManager to fill the container; the dismiss, error, skip, close, timeout and
 * global-timeout callbacks all run hideAd, which clears showing and removes the layout if finish
 * was already requested. Progress rises with elapsed time over six seconds, capped by the value
 * from setProgress, until the ad is exposed; after that only the setProgress value is shown.
 */
package com.smart.game.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.game.cocos2dx.view.LoadProgressBar;
import com.smart.game.jijia.games.tianpinxiaoxiaole.vivo.R;
import common.base.app.analytics.EventReporter;
import com.smart.game.util.ChannelsHelper;
import com.smart.game.util.DeviceUtils;
import com.smart.system.jjcommon.AdPosition;
import com.smart.system.jjcommon.JJAdManager;

public class SplashAdWrapper
{
	private static SplashAdWrapper instance;
	/**
	 * Percentage stored by setProgress; it starts at 100, so the timer alone decides progress
	 * until setProgress lowers it, and it caps the timed value.
	 */
	private int progress = 100;
	private boolean showing = true;  //广告是否正在显示
	/**
	 * Set by requestFinish; lets hideAd remove the layout itself when the ad ends after finish was
	 * requested.
	 */
	private boolean finishRequested = false;
	/**
	 * While true, updateProgress skips its timed loop and shows the stored progress; set on
	 * exposure and by hideAd, cleared at each showAd.
	 */
	private boolean adExposed = false;
	private TextView loadMessage;
	private LoadProgressBar progressBar;
	private ViewGroup progressLayout, splashContainer, splashLayout;
	private Context context;
	private long startTime;
	private static final int PROGRESS_DURATION = 6000;
	private Activity activity;

	/**
	 * Inflates the splash layout once and fills the two registration text views with constant
	 * strings; these views are kept for later shows.
	 */
	public SplashAdWrapper(Context context)
	{
		this.context = context;
		splashLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.splash_layout, null);
		splashContainer = splashLayout.findViewById(R.id.splash_container);
		progressLayout = splashLayout.findViewById(R.id.progress_layout);
		loadMessage = splashLayout.findViewById(R.id.load_message);
		progressBar = splashLayout.findViewById(R.id.load_progressbar);
		TextView ruanzhuNum = splashLayout.findViewById(R.id.ruanzhu_number);
		TextView ruanzhuCompany = splashLayout.findViewById(R.id.ruanzhu_company);
		ruanzhuNum.setText("2022SR0568233");
		ruanzhuCompany.setText("示例工作室");
	}

	/**
	 * The context is used only when the instance is first built; later calls ignore it and return
	 * the existing wrapper.
	 */
	public static SplashAdWrapper getInstance(Context context)
	{
		if (instance == null) {
			synchronized (SplashAdWrapper.class) {
				if (instance == null)
					instance = new SplashAdWrapper(context);
			}
		}
		return instance;
	}

	/**
	 * Message 1 drives the progress loop on the main looper, so the view updates it makes run on
	 * the UI thread.
	 */
	private Handler progressHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void dispatchMessage(@NonNull Message msg)
		{
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				SplashAdWrapper.this.updateProgress();
			}
		}
	};

	private void updateProgress()
	{
		if (this.adExposed) {
			// 直接显示当前进度，不走正常计时方式
			showProgress(this.progress);
		}
		else {
			// 正常计时效果
			long deltaTime = Math.abs(System.currentTimeMillis() - startTime);
			// The product is cast to int before dividing. Example: 3000 ms after showAd gives 3000
			// * 100 / 6000 = 50, shown as 50 unless setProgress stored less; from 6000 ms on it
			// reaches 100.
			int currentProgress = (int) (deltaTime * 100) / PROGRESS_DURATION;
			currentProgress = Math.min(this.progress, currentProgress);
			showProgress(currentProgress);
			// Re-posts itself every 200 ms until the shown value reaches 100; removing pending
			// messages first keeps a single tick queued when setProgress also calls in.
			if (currentProgress < 100) {
				progressHandler.removeMessages(1);
				progressHandler.sendEmptyMessageDelayed(1, 200);
			}
		}
	}

	private void showProgress(int progress)
	{
		if (progressLayout.getVisibility() != View.VISIBLE) {
			progressLayout.setVisibility(View.VISIBLE);
		}

		// Clamps because setProgress stores more than 100 when count exceeds total.
		progress = Math.min(progress, 100);
		progressBar.setProgress(progress, 100);

		String progressText = context.getString(R.string.load_progress_info);
		progressText = String.format(progressText, progress)+"%";
		loadMessage.setText(progressText);
	}

	public void requestFinish()
	{
		finishRequested = true;
		removeIfHidden();
	}

	/**
	 * Removes the layout from its parent only once the ad is no longer showing; otherwise nothing
	 * happens, and hideAd repeats the call later if finish was requested.
	 */
	public void removeIfHidden()
	{
		Log.d("SplashAdWrapper", "callfinish");

		if (!showing) {// 广告关掉了,才移除开屏布局
			Log.d("SplashAdWrapper", "finish");

			if (splashLayout.getParent() != null)
				((ViewGroup) splashLayout.getParent()).removeView(splashLayout);
		}
	}

	/**
	 * 移除内容视图最上层的子视图并清空广告容器
	 */
	public void hideAd()
	{
		Log.d("SplashAdWrapper", "hideAd: ");

		// Needs the activity stored by showAd. The child count check leaves the content view's
		// only child in place when it has just one.
		ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		int childCount = rootView.getChildCount();
		if (childCount > 1) {
			rootView.removeView(rootView.getChildAt(childCount - 1));
		}
		Log.d("SplashAdWrapper", "hideAd: childCount:" + childCount);

		splashContainer.removeAllViews();
		// Marking the ad exposed stops the timed progress, so from now on only setProgress moves
		// the bar.
		adExposed = true;
		showing = false;

		if (finishRequested) {
			removeIfHidden();
		}
	}
	public boolean isAttached()
	{
		return splashLayout != null && splashLayout.getParent() != null;
	}

	public void setProgress(int count, int total)
	{
		// total must be non-zero. Example: count 3 and total 4 store 75, which updateProgress
		// shows directly after exposure or uses as the cap before it.
		progress = count * 100 / total;
		updateProgress();
	}

	public void attachTo(ViewGroup viewGroup)
	{
		Log.d("SplashAdWrapper", "show: ");

		// Detaching from any current parent first means the layout is never added to two groups.
		if (splashLayout.getParent() != null) {
			Log.d("SplashAdWrapper", "show: mSplashLayout.getParent() != null");
			((ViewGroup) splashLayout.getParent()).removeView(splashLayout);
		}
		viewGroup.addView(splashLayout); // 把splash放在整个acivity上面
	}

	/**
	 * 显示开屏广告及加载进度
	 */
	public void showAd(
			Activity activity,
			ViewGroup root,
			final String adKey,
			final String defaultAdKey) {
		Log.d("SplashAdWrapper", "showAd: ");
		this.activity = activity;

		// Resetting showing, startTime and adExposed restarts the timed progress from 0 for this
		// show, and the following updateProgress call starts the 200 ms loop.
		showing = true;
		if (!isAttached())
			attachTo(root); // 把splash放在整个activity上面
		startTime = System.currentTimeMillis();
		adExposed = false;
		updateProgress();
		EventReporter.onEvent(this.context, "splash_ad", "showSplashAd", adKey);

		AdPosition position;

		// 横屏
		if ("sensorLandscape".equals(context.getResources().getString(R.string.screenOrientation))) {
			float height = DeviceUtils.getScreenHeightContainsVirtualKeyHeight(context) / DeviceUtils.getDensity(context);
			float width = DeviceUtils.getScreenHeightExcludeVirtualKeyHeight(context) / DeviceUtils.getDensity(context);
			Log.d("devuser->", "height-" + height + " width-" + width + " d-"+DeviceUtils.getDensity(context));

			position = new AdPosition.Builder()
					.setWidth((int) height)
					.setHeight((int) width)
					.build();
		} else {
			position = new AdPosition.Builder().build();
		}

		JJAdManager.getInstance().showSplashAd(activity, adKey, splashContainer, defaultAdKey,
				new JJAdManager.LoadSplashListener()
				{
					@Override
					public void onAdLoaded()
					{
						// 广告加载成功
						EventReporter.onEvent(context, "splash_ad", "onAdLoaded", adKey);
					}

					@Override
					public void onADExposure()
					{
						// 广告曝光
						EventReporter.onEvent(context, "splash_ad", "onADExposure", adKey);
						// At its next tick updateProgress shows the stored progress directly and
						// schedules no further ticks.
						adExposed = true;
					}

					@Override
					public void onAdClick()
					{
						// 广告点击
						EventReporter.onEvent(context, "splash_ad", "onAdClick", adKey);
					}

					@Override
					public void onADDismissed()
					{
						// 广告关闭
						EventReporter.onEvent(context, "splash_ad", "onADDismissed", adKey);
						// Every end callback hides the ad and then, only when adKey is
						// "onAuthSuccess", initializes the channel SDKs through ChannelsHelper;
						// onError, onAdSkip, onAdClose, onTimeout and onGlobalTimeout repeat this
						// step.
						hideAd();
						if("onAuthSuccess".equals(adKey)) {
							ChannelsHelper.initChannelSdks(context);
						}
					}

					@Override
					public Intent getSplashCloseIntent() {
						return null;
					}

					@Override
					public void onError(String code, String message)
					{
						// 广告加载错误
						EventReporter.onEvent(context, "splash_ad", "onError", adKey, message);
						hideAd();
						if("onAuthSuccess".equals(adKey)) {
							ChannelsHelper.initChannelSdks(context);
						}
					}

					@Override
					public void onAdSkip()
					{
						// 跳过了广告
						EventReporter.onEvent(context, "splash_ad", "onAdSkip", adKey);
						hideAd();
						if("onAuthSuccess".equals(adKey)) {
							ChannelsHelper.initChannelSdks(context);
						}
					}

					@Override
					public void onAdClose()
					{
						// 广告关闭
						EventReporter.onEvent(context, "splash_ad", "onAdClose", adKey);
						hideAd();
						if("onAuthSuccess".equals(adKey)) {
							ChannelsHelper.initChannelSdks(context);
						}
					}

					@Override
					public void onTimeout()
					{
						// 加载超时
						EventReporter.onEvent(context, "splash_ad", "onTimeout", adKey);
						hideAd();
						if("onAuthSuccess".equals(adKey)) {
							ChannelsHelper.initChannelSdks(context);
						}
					}

					@Override
					public void onGlobalTimeout() {
						// 全局加载超时
						EventReporter.onEvent(context, "splash_ad", "onGlobalTimeout", adKey);
						hideAd();
						if("onAuthSuccess".equals(adKey)) {
							ChannelsHelper.initChannelSdks(context);
						}
					}

					@Override
					public void onTTAdClick() {
						EventReporter.onEvent(context, "splash_ad", "onTTAdClick", adKey);
					}
				}, false, position);
	}

}
