/*
 * Listens through the microphone for sound codes and turns the first usable one into navigation.
 * RecordThread reads 16-bit mono PCM and feeds each sample into the native recognizer handle.
 * RecognizeThread polls that same handle and posts the recognized ids to messageHandler on the
 * main thread as a comma-separated string. handleRecognizedCodes picks one code from that string.
 * It either returns the code to the caller or sends it to requestWaveCode, which asks the server
 * and routes the result by its type. The threads exist only between onStart and onStop, and both
 * copy audioRecHandle when they are constructed, so initAudioRecognizer must run before either is
 * created.
 */
package com.misavan.jiebuy.ui.activitys.rec;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.audiorec.AudioRecCtrl;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.misavan.jiebuy.bl.service.AppointmentService;
import com.misavan.jiebuy.bl.service.HomeManager;
import com.misavan.jiebuy.bl.service.LocationService;
import com.misavan.jiebuy.bl.service.OrderRequests;
import com.misavan.jiebuy.bl.service.UserBusiness;
import com.misavan.jiebuy.bl.vo.Advert;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.bl.vo.Touch;
import com.misavan.jiebuy.bl.vo.WaveCodeInfo;
import com.misavan.jiebuy.data.cache.DataManager;
import com.misavan.jiebuy.data.prefs2.ValidateCodeStore;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.base.WebJsBridge;
import com.misavan.jiebuy.ui.activitys.common.dialog.LoadingDialog;
import com.misavan.jiebuy.ui.activitys.common.image.MoveRepeatImageView;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.touch.TouchMergeListActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.util.CommonUtils;
import com.misavan.jiebuy.util.DeviceUtils;
import com.misavan.jiebuy.util.ImageLoaderHelper;
import com.misavan.jiebuy.util.NumberUtils;
import com.misavan.jiebuy.util.RateLimiter;
import com.misavan.jiebuy.util.ToastUtils;
import com.misavan.slowjournalism.R;

import java.util.Date;

public class WavesMainActivity extends BaseActivity {
	private ImageView logoView;
	private ImageView explainView;
	private AnimationDrawable logoAnimation;

	private MoveRepeatImageView leftHandView;
	private MoveRepeatImageView rightHandView;
	
	private ImageView bannerView;
	private TextView bannerTextView;
	
	private UserBusiness waveCodeService = new UserBusiness();
	private OrderRequests orderService = new OrderRequests();
	
	private AppointmentService hardwareService = new AppointmentService();
	private LoadingDialog loadingDialog = null;
	
	private boolean stopped = false;
	
	private boolean modeEnabled = false;
	private ImageView chatDotsView;
	
	/**
	 * Checked with each wave code and the current time in requestWaveCode; when it reports the
	 * code as limited, no request is sent.
	 */
	private RateLimiter requestThrottle = new RateLimiter(1000, 2000, 1); 
	
	private HomeManager advertService = new HomeManager();
	private LocationService locationService = new LocationService();
	
	/**
	 * Opens the merged touch list for the shop and closes this screen.
	 */
	private void openTouchMergeList(long shopId) {
		Intent intent = new Intent();
		intent.putExtra("shopId", shopId);
		startActivity(TouchMergeListActivity.class, intent);
		finish();
	}
	
	
	/**
	 * Maps codeType 1 to 6 to a WebJsBridge call, passing the id as a string. Any other codeType
	 * makes no call, and this method never calls finish itself.
	 */
	private void dispatchWaveCode(WaveCodeInfo waveCodeInfo){
		WebJsBridge bridge = new WebJsBridge(this);
		if(waveCodeInfo.getCodeType()==1){
			bridge.openAppointmentDetails(String.valueOf(waveCodeInfo.getId()));
		}else if(waveCodeInfo.getCodeType()==2){
			bridge.openShopFragment(String.valueOf(waveCodeInfo.getId()));
		}else if(waveCodeInfo.getCodeType()==3){
			bridge.openProductDetail(String.valueOf(waveCodeInfo.getId()),"");
		}else if(waveCodeInfo.getCodeType()==4){
			bridge.openShakeOrLogin();
		}else if(waveCodeInfo.getCodeType()==5){
			bridge.openAppointmentList();
		}else if(waveCodeInfo.getCodeType()==6){
			bridge.openCashCardShops();
		}
	}
	
	/**
	 * Fetches the order for the current user. Only a reply with what == 0 opens OrderActivity,
	 * carrying the order and the wave code, and closes this screen; any other reply leaves the
	 * screen as it is.
	 */
	private void openOrder(final String waveCode,long orderId) {
		DataManager manager = new DataManager(getApplicationContext());
		long userId = manager.loadCurrentUser(this).getId();// 当前用户
		orderService.loadOrderInfo(getApplicationContext(), userId, orderId, new Handler() {
					public void handleMessage(Message msg) {

						switch (msg.what) {
						case 0:
							OrderInfo orderInfo = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
							Intent intent = new Intent();
							intent.putExtra("orderInfoBo", orderInfo);
							intent.putExtra("prevWaveCode", waveCode);
							startActivity(OrderActivity.class, intent);
							finish();
						}
					}
				});
	}
	
	/**
	 * The wave code is always sent as "hardEquiId". It is also sent as "prevWaveCode" only when
	 * there is no touch, so the shop screen gets either "touch" or "prevWaveCode", never both.
	 */
	private void openShop(String waveCode,long shopId,Touch touch,boolean isStartAdv){
		Intent intent = new Intent();
		intent.putExtra("shopId", shopId);
		intent.putExtra("isStartAdv", isStartAdv);
		intent.putExtra("hardEquiId", waveCode);
		if(touch!=null){
			intent.putExtra("touch", touch);
		}else{
			intent.putExtra("prevWaveCode", waveCode);
		}
		startActivity(ShopFragmentActivity.class, intent);
		finish();
	}
	
	private void openShopWithoutTouch(String waveCode,long shopId,boolean isStartAdv) {
		openShop(waveCode, shopId, null, isStartAdv);
	}

	
	private void openWebView(String waveCode,boolean isStartAdv,String url){
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("isStartAdv", isStartAdv);
		intent.putExtra("hardEquiId", waveCode);
		startActivity(WebViewActivity.class, intent);
		finish();
	}
	
	/**
	 * Sends one wave code to the server unless the throttle blocks it, and navigates according to
	 * the reply. Any exception thrown while preparing the request is printed and swallowed, so
	 * that request simply never happens.
	 */
	private void requestWaveCode(final String waveCode){
		try{
			long millisTime=new Date().getTime();
			if (!requestThrottle.isRateLimited(waveCode,millisTime)){
				loadingDialog = new LoadingDialog(this, "正在获取数据请稍后....");
			
				LocationInfo locationInfo = locationService.getSavedLocation(getApplicationContext());
				
				long cityId = locationInfo.getCityId();
				
				// A positive saved city id is used as it stands (for example 123 becomes "123"). A
				// zero or negative id falls back to the fixed code string.
				String cityCode =  cityId > 0 ? String.valueOf(cityId) : "50010000";
				
				waveCodeService.fetchWaveCode(getApplicationContext(), cityCode,waveCode, new Handler() {
							public void handleMessage(Message msg) {
								// stopped is set in onStop. Replies that arrive while it is set are
								// dropped, so no navigation starts from a stopped screen.
								if (stopped) {
									return;
								}
								loadingDialog.dismiss();

								int what = msg.what;
								// obj is read before what is checked, so every reply must carry a
								// non-null obj; on failure its text is shown as a toast.
								String msgString = msg.obj.toString();
								if (what == 0) {
									WaveCodeInfo waveCodeInfo = (WaveCodeInfo) msg.getData().getSerializable("waveCodeInfo");
									long id = waveCodeInfo.getId();
									int type = waveCodeInfo.getType();
									
									String _waveCode=waveCodeInfo.getWaveCode();
									
									// Type 1 hands the code back to the caller, 2 opens an order,
									// 3 dispatches by codeType, 4 and 7 open the jump URL or else
									// the shop, 5 opens a table-bound shop, 6 opens a URL, and any
									// other type just closes the screen.
									switch (type) {
									case 1:
										finishWithCode(_waveCode);
										break;
									case 2:
										openOrder(_waveCode,id);
										break;
									case 3:
										dispatchWaveCode(waveCodeInfo);
										break;
									case 4:
										if(!CommonUtils.isEmpty(waveCodeInfo.getJumpUrl())){
											openWebView(_waveCode, waveCodeInfo.isStartAdv(), waveCodeInfo.getJumpUrl());
										}else{
											openShopWithoutTouch(_waveCode, id,waveCodeInfo.isStartAdv());
										}
										break;
									case 5:
										// When the table has unpaid touches, the merged list for
										// this id takes priority over any jump URL or shop screen.
										if (waveCodeInfo.isHasNoPayTouch()){
											openTouchMergeList(id);
										} else {
											if(!CommonUtils.isEmpty(waveCodeInfo.getJumpUrl())){
												openWebView(_waveCode,  waveCodeInfo.isStartAdv(), waveCodeInfo.getJumpUrl());
											}else{
												// Builds a Touch from the table fields, so the shop
												// screen opens tied to that table.
												Touch touch=new Touch();
												touch.setTableId(waveCodeInfo.getTableId());
												touch.setTableCode(waveCodeInfo.getTableCode());
												touch.setTableName(waveCodeInfo.getTableName());
												
												openShop(_waveCode,id,touch ,waveCodeInfo.isStartAdv());
											}
										}
										
										// Runs after whichever navigation branch above was taken.
										// It joins Wi-Fi only when both the name and the password
										// are non-empty.
										if(!CommonUtils.isEmpty(waveCodeInfo.getWifiName())
												&&!CommonUtils.isEmpty(waveCodeInfo.getWifiPwd())){
											DeviceUtils.connectWifi(WavesMainActivity.this.getApplicationContext(), waveCodeInfo.getWifiName(), waveCodeInfo.getWifiPwd());
										}
										
										break;
									case 6:
										openUrl(waveCodeInfo.getUrl());
										break;
									case 7:
										if(!CommonUtils.isEmpty(waveCodeInfo.getJumpUrl())){
											openWebView(_waveCode, waveCodeInfo.isStartAdv(), waveCodeInfo.getJumpUrl());
										}else{
											openShopWithoutTouch(_waveCode,id,waveCodeInfo.isStartAdv());
										}
										break;
									default:
										finish();
										break;
									}
								} else {
									ToastUtils.showToast(getApplicationContext(),msgString);
								}
							}
						});
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Prefers the district code and falls back to the city code. The banner is shown only if an
	 * advert exists, its photo id is positive and that image is already cached. The image then
	 * loads asynchronously and a null bitmap changes nothing. In every other case the banner image
	 * is hidden.
	 */
	private void loadBanner(){
		LocationInfo locationInfo = locationService.getSavedLocation(getApplicationContext());
		String adressCode = !CommonUtils.isEmpty(locationInfo.getDistrictCode()) ? locationInfo.getDistrictCode() : locationInfo.getCityCode();
		Advert advert = advertService.getAdvert(getApplicationContext(), adressCode);
		if(advert!=null&&advert.getWavePhoId()>0&&advertService.isImageCached(getApplicationContext(), advert.getWavePhoId())){
			String url = ImageLoaderHelper.buildFileImageUrl(advert.getWavePhoId()+"", "_600x200");
			ImageLoaderHelper.loadImage(url, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					if(loadedImage!=null){
						bannerView.setImageBitmap(loadedImage);
						bannerView.setVisibility(View.VISIBLE);
						bannerTextView.setVisibility(View.VISIBLE);
					}
				}
			});	
		}else{
			bannerView.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Opens the URL through the bridge's web view and closes this screen.
	 */
	private void openUrl(String url) {
		WebJsBridge webJsBridge=new WebJsBridge(this);
		webJsBridge.openWebView(url,"", false);
		finish();
	}

	/**
	 * Used both for the AudioRecord and for ResetWavSamples, so the recorded audio and the
	 * recognizer agree on the rate.
	 */
	private final int sampleRate=44100;
	
	/**
	 * 0: 可接受下一个识别码
	 */
	int recognitionState=0;
	
	/**
	 * Clears the guard and flags both threads to stop, so no further codes arrive after one has
	 * been accepted.
	 */
	private void resetRecognition() {
		recognitionState = 0;
		releaseRecognizers();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -2) {// 停止
				restartListening();
			} else if(msg.what==3){
				String codeString=msg.obj.toString();
				// An empty string means that recognition round found nothing.
				if((codeString!=null&&!codeString.equals(""))){
					handleRecognizedCodes(codeString);
				}
			}
		}
	};

	/**
	 * Takes the first acceptable code, in order. For example, "0,1234," splits into "0" and "1234"
	 * (the trailing empty piece is dropped). "0" is outside 1..100, so it is skipped. "1234" has
	 * four characters, so it is returned to the caller without a request. Codes of one to three
	 * digits worth 1..100, and codes of five or more characters, go to the server instead.
	 */
	private void handleRecognizedCodes(String codeString){
		String[] codes= codeString.split(",");
		for(String code:codes){
			// While a code is being examined recognitionState is 1. Every rejected code sets it
			// back to 0, so the next code in the list is still considered.
			if (recognitionState == 0) {
				recognitionState++;
				// A short code outside 1 to 100 is skipped and recognitionState goes back to 0.
				if (code.length() <= 3) {
					int index = NumberUtils.toInt(code);
					if (index >= 1 && index <= 100) {
						DeviceUtils.vibrateTap(getApplicationContext());
						resetRecognition();
						requestWaveCode(code);
						break;
					}
					recognitionState = 0;
				} else {
					// Only lengths 4 and up reach this branch, and a code of length 4 is never
					// sent to the server.
					if(code.length() >= 5){
						resetRecognition();
						DeviceUtils.vibrateTap(this.getApplicationContext());
						requestWaveCode(code);
						break;
					}else if (code.length()==4){//4位，不往后台请求，返回上一个界面
						resetRecognition();
						DeviceUtils.vibrateTap(this.getApplicationContext());
						finishWithCode(code);
						break;
					}
					
					recognitionState = 0;
				}
			}
		}
	}
	
	/**
	 * Only stops both threads. New ones are created by startRecognizing, which runs in onStart.
	 */
	private void restartListening() {
		releaseRecognizers();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// AudioRec
	private int audioRecHandle; // AudioRec句柄

	/**
	 * Creates the native handle that both threads later copy. It must run before they are
	 * constructed, or they would keep a stale handle.
	 */
	private void initAudioRecognizer() {
		audioRecHandle = AudioRecCtrl.Create(); // AudioRec句柄
		AudioRecCtrl.SetLicenseCode(audioRecHandle, 35952365422278L, -8202578830426272792L);
	}

	private RecordThread recordThread = null;
	private RecognizeThread recognizeThread = null;

	// ///////////////////////////////////////////////////////////////////////////////////////////
	class RecognizeThread extends Thread {
		int resultCount;
		/**
		 * Holds up to 10 ids per recognition round; a larger count is clamped to this length.
		 */
		long[] resultIds = new long[10];
		boolean running = false;
		private final int handle = audioRecHandle;
		StringBuilder resultBuffer = new StringBuilder(100);

		private void stopRunning() {
			running = false;
		}

		/**
		 * Polls the handle every 10 ms until data is ready. It then posts message 2, recognizes
		 * into resultIds, and posts message 3 with the nonzero ids joined as "id,". The loop ends
		 * when running is cleared or an exception occurs, and in both cases the handle is
		 * destroyed afterwards.
		 */
		public void run() {
			try {
				running = true;
				while (running) {
					boolean isReady = AudioRecCtrl.WavDataPrepare(handle); // 识别准备操作
					if (!isReady) {
						Thread.sleep(10,0);
						continue;
					}
					{
						Message msg = messageHandler.obtainMessage(2);
						messageHandler.sendMessage(msg);
					}
					resultCount = AudioRecCtrl.WavRecognize(handle, resultIds);
					if (resultCount > 0) {
						if(resultCount > resultIds.length){
							assert(false);
							resultCount = resultIds.length;
						}
						
						// Checks running inside the loop too, so a stop request cuts the string
						// short.
						for (int i = 0; i < resultCount && running; ++i) {
							if(0 != resultIds[i]){
								resultBuffer.append(resultIds[i]);
								resultBuffer.append(",");
							}
						}
					}
					{
						Message msg = messageHandler.obtainMessage(3); // 识别完毕
						// For example, a count of 3 with ids 7, 0 and 12345 gives "7,12345,"; a
						// count of 0 gives "".
						msg.obj =  resultCount > 0 ? resultBuffer.toString(): "";
						messageHandler.sendMessage(msg);
					}
					// Cleared so the next round does not repeat earlier ids.
					resultBuffer.setLength(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This thread owns the end of the handle's life: it is destroyed here once, when the
			// recognize loop exits.
			AudioRecCtrl.Destory(handle); // 识别结束操作
		}
	}
	
	public StringBuilder resultBuffer = new StringBuilder(100);

	/**
	 * Only clears each thread's flag and does not wait for it to finish; each thread ends at its
	 * next loop check. Dropping the references lets startRecognizing create fresh threads.
	 */
	public void releaseRecognizers() {
		if (recordThread != null) {
			recordThread.stopRecording();
			recordThread = null;
		}

		if (recognizeThread != null) {
			recognizeThread.stopRunning();
			recognizeThread = null;
		}
	}

	/**
	 * Returns the code to the caller with result code 10000 and the "code" extra, and also saves
	 * it through ValidateCodeStore before closing.
	 */
	public void finishWithCode(String code) {
		Intent intent = new Intent();
		intent.putExtra("code", code);
		setResult(10000, intent);
		ValidateCodeStore.saveValidateCode(getApplicationContext(),code);
		finish();
	}

	/**
	 * The handle is created first, then the recorder that fills it, then the recognizer that reads
	 * it. A failure at any step is printed, and the threads created before it keep running.
	 */
	public void startRecognizing() {
		try {
			initAudioRecognizer();

			recordThread = new RecordThread();
			recordThread.start();

			recognizeThread = new RecognizeThread();
			recognizeThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	class RecordThread extends Thread {
		private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

		boolean recording = false;
		private final int handle = audioRecHandle;

		private void stopRecording() {
			recording = false;
		}

		public void run() {
			AudioRecord audioRecord = null;
			try {
				recording = true;

				// This single minimum size sets both the AudioRecord buffer and the length of the
				// read array.
				int miniSamples = AudioRecord.getMinBufferSize(sampleRate,channelConfig, audioFormat);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,audioFormat, miniSamples);
				short[] samples = new short[miniSamples];

				// //////////////////////////////////////////////////////////////////////////////
				audioRecord.startRecording();
				// Resets the native sample store at the same rate before any samples are fed in.
				AudioRecCtrl.ResetWavSamples(handle, sampleRate);

				while (recording) {
					int sampleCount = 0;
					// A non-positive read leaves sampleCount at zero or below, so no samples are
					// added, and it posts -2, which stops both threads.
					if ((sampleCount = audioRecord.read(samples, // 采样buffer
							0, // 偏移地址
							samples.length // 采样长度
							)) > 0) {
						
					} else {
						Message msg = messageHandler.obtainMessage(-2);
						messageHandler.sendMessage(msg);
					}
					// Feeds the samples one at a time and stops partway through if recording is
					// cleared.
					for (int i = 0; i < sampleCount && recording; ++i) {
						AudioRecCtrl.AddWavSample(handle, samples[i]);
					}
					// Pauses 1 ms between reads.
					Thread.sleep(1, 0);
				}
				audioRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
				// Reports the failure as -2 so that the recognize thread is stopped too. The
				// finally block releases the recorder whether or not an exception occurred.
				Message msg = messageHandler.obtainMessage(-2);
				messageHandler.sendMessage(msg);
			} finally {
				if (audioRecord != null) {
					audioRecord.release();
				}
			}
		}
	}

	@Override
	protected void buildConvertView() {
		logoView =(ImageView)findViewById(R.id.iv_logo);
		logoAnimation=(AnimationDrawable)logoView.getBackground();
		logoAnimation.start();
		
		explainView=(ImageView)findViewById(R.id.img_explain);
		
		bannerView=(ImageView)findViewById(R.id.iv_banner);
		
		leftHandView=(MoveRepeatImageView)findViewById(R.id.iv_lefthand);
		rightHandView=(MoveRepeatImageView)findViewById(R.id.iv_righthand);
		
		chatDotsView=(ImageView)findViewById(R.id.chat_dots);
		
		bannerTextView=(TextView)findViewById(R.id.tv_banner);
		
	}

	
	
	@Override
	protected void buildData() {
		Drawable right = getResources().getDrawable(R.drawable.nav_arrow_w);
		right.setBounds(0, 0, right.getMinimumWidth(),right.getMinimumHeight());
		tv_title.setCompoundDrawables(right, null, null, null);//(Drawable left, Drawable top, Drawable right, Drawable bottom)
		loadBanner();
		
		boolean sessionValid=advertService.isSessionValid(getApplicationContext());
		if(sessionValid){
			chatDotsView.setVisibility(View.VISIBLE);
		}else{
			chatDotsView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void buildListeners() {
		explainView.setOnClickListener(this);
	}

	@Override
	public void init(){
		super.init();
		modeEnabled = getIntent().getBooleanExtra("mode", false);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.img_explain:
			advertService.clearSession(getApplicationContext());
			chatDotsView.setVisibility(View.GONE);
			Intent intent=new Intent();
			intent.putExtra("url", "http://203.0.113.10:8080/app/rules/activityRulesList.html?platCateId=373072150612226");
			intent.putExtra("title", "声波介绍");
			startActivity(WebViewActivity.class,intent);
			break;
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "";
		super.onCreate(savedInstanceState, R.layout.audiorec_lay2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(leftHandView!=null){
			leftHandView.stopAnimation();
		}
		if(rightHandView!=null){
			rightHandView.stopAnimation();
		}
		messageHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStart() {
		super.onStart();
		stopped = false;
		startRecognizing();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Threads run only between onStart and onStop. stopped is set here and cleared in
		// onStart.
		releaseRecognizers();
		stopped = true;
	}
}
