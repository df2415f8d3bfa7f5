/*
 * Turns text from the input field, the clipboard or a scanned QR code into an action: playing a
 * stream, opening a web page, querying a live API or switching debug settings. Every visible
 * effect is posted as a Message to the Handler given through setHandler, which shows progress,
 * toasts, the live dialog and the player. setHandler must therefore be called before any input is
 * handled. Button clicks, Enter and scanner results all reach dispatchInput, which picks a branch
 * by prefix, suffix or exact match. A SocketChecker started in onCreateView reports reachability
 * back through onStatus.
 */
package com.solrimex.www.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solrimex.www.R;
import com.solrimex.www.activity.DecodeTestActivity;
import com.solrimex.www.activity.VideoTestActivity;
import com.solrimex.www.activity.X5WebViewActivity;
import com.solrimex.www.activity.X5WebViewUnSupportActivity;
import com.solrimex.www.activity.base.APP;
import com.solrimex.www.binding.StatusSink;
import com.solrimex.www.connection.SocketChecker;
import com.solrimex.www.model.ApiResponse;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;

public class LiveFragment extends Fragment implements View.OnClickListener,View.OnKeyListener,StatusSink{
	public static final String LOG_TAG = "LiveFragment";
	/**
	 * Request code passed to the scanner activity; onActivityResult acts only on results carrying
	 * this code.
	 */
	public static final int SCAN_REQUEST_CODE=5187;

	/**
	 * Set by setHandler and used by every message-sending method, so those methods throw a
	 * NullPointerException while it is unset.
	 */
	Handler handler;
	View rootView;
	EditText liveIdEditText;
	Button scanButton;
	Button vrButton;
	private RequestQueue requestQueue;
	/**
	 * Latest reachability result from SocketChecker, written only by onStatus.
	 */
	public boolean flag = false;
	/**
	 * Returns this, so creating and wiring the fragment can be chained in one expression.
	 */
	public LiveFragment setHandler(Handler handler){
		this.handler = handler;
		return this;
	}

	public LiveFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialise the QR code scanner library
		com.uuzuche.lib_zxing.activity.ZXingLibrary.initDisplayOpinion(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_live, container, false);
		initViews();
		// Reads the host from the live.host system property and falls back to the built-in default
		// when it is absent; results come back through onStatus because this fragment is passed as
		// the sink.
		SocketChecker.create(System.getProperty("live.host", "192.168.1.211"), 1935, this);
		return rootView;
	}
	private void initViews(){
		liveIdEditText = (EditText) rootView.findViewById(R.id.fragment_live_editText_liveID);
		scanButton = (Button) rootView.findViewById(R.id.btnScanQrcode);
		vrButton = (Button) rootView.findViewById(R.id.btnInitVR);
		scanButton.setOnClickListener(this);
		vrButton.setOnClickListener(this);
		liveIdEditText.setOnKeyListener(this);
	}

	/**
	 * Reads the first item of the primary clip, clears the clipboard and returns dispatchInput's
	 * result for the text. No clip, empty text or two failed reads give false. Because of the
	 * clearing, an immediate second call reads an empty string and returns false rather than
	 * repeating the action.
	 */
	public boolean pasteFromClipboard() {
		String CharSeq = null;
		try {
			ClipboardManager clipboard = (ClipboardManager) APP.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
			if (!(clipboard.hasPrimaryClip())) {
				return false;
			}
			ClipData clip = clipboard.getPrimaryClip();
			ClipData.Item item = clip.getItemAt(0);
			CharSeq = item.getText().toString();
			clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
		} catch (Exception e) {
			Log.e(LOG_TAG,"e:"+e.getMessage());
			// fall back to the legacy clipboard API
			try{
				android.text.ClipboardManager clipboard_old = (android.text.ClipboardManager) APP
						.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
				CharSeq = clipboard_old.getText().toString();
				clipboard_old.setText("");
			}catch (Exception e1){
				Log.e(LOG_TAG,"e1:"+e1.getMessage());
			}

		}
		if (CharSeq != null && CharSeq.length() != 0) {
			return dispatchInput(CharSeq);
		}
		return false;
	}

	/**
	 * On failure the error text goes out as HANDLER_SHOW_MSG, the same code showToast uses.
	 */
	public void handleInput(String CharSeq,String error){
		if(!dispatchInput(CharSeq)){
			Message msg = new Message();
			msg.what = FragmentMainActivity.HANDLER_SHOW_MSG;
			msg.obj = error;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Branches are tested in order, so the first match wins. The result is false only when the
	 * protocol branch throws; for example, if the protocol text ends the input, split yields one
	 * element and urls[1] is out of range.
	 */
	public boolean dispatchInput(String CharSeq){
		Log.i(LOG_TAG,"initVR:"+CharSeq);
		boolean success = true;
		if(CharSeq.contains("#") && CharSeq.contains(APP.get(R.string.live_protocol))){
			showLoading();
			if (liveIdEditText != null) {
				liveIdEditText.setText(CharSeq);
			}
			String[] urls = CharSeq.split(APP.get(R.string.live_protocol));
			try {
				String nameStart = urls[1];
				if(nameStart.startsWith("rtmp://") || nameStart.startsWith("http://") || nameStart.startsWith("https://")) {
					playStream(nameStart);
				}else {
					String ajson = CharSeq.split("#")[1];
					loadLiveApi(ajson,nameStart);
				}
			}catch (Exception e){
				Log.i(LOG_TAG,"startVR:"+e.getMessage());
				success = false;
			}

		}else if((CharSeq.startsWith("http://") || CharSeq.startsWith("https://"))
				&& !(CharSeq.endsWith(".m3u8") || CharSeq.contains("mp4") || CharSeq.contains("MP4"))){
			Intent intent= new Intent(getContext(), X5WebViewActivity.class);
			intent.putExtra("url",CharSeq);
			startActivity(intent);
		}else if(CharSeq.startsWith("rtsp://") || CharSeq.startsWith("rtmp://") || CharSeq.endsWith(".mp4") || CharSeq.endsWith(".flv") || CharSeq.endsWith(".m3u8")){
			playStream(CharSeq);
		}else if(CharSeq.startsWith("video")){
			Intent intent= new Intent(getActivity(), VideoTestActivity.class);
			getActivity().startActivity(intent);
		}else if(CharSeq.equals("on")){
			// debug commands typed into the input field
			APP.getInstance().setShowDecodeInfo(true);
			showToast("开启解码信息.");
		}else if(CharSeq.equals("off")){
			APP.getInstance().setShowDecodeInfo(false);
			showToast("关闭解码信息.");
		}else if(CharSeq.equals("h264")){
			Intent intent= new Intent(getActivity(), DecodeTestActivity.class);
			startActivity(intent);
		}else if(CharSeq.equals("pn")){
			Intent intent= new Intent(getActivity(), X5WebViewUnSupportActivity.class);
			intent.putExtra("url","http://i.vrportal.example/?a=wapview&id=o26063");
			startActivity(intent);
		}
		else if(CharSeq.equals("dev")){
			if(APP.getInstance().isDev()) {
				APP.getInstance().setDev(false);
				showToast("关闭开发模式,重启生效.");
			}else {
				APP.getInstance().setDev(true);
				showToast("开启开发模式,重启生效.");
			}
		}else if(CharSeq.equals("status")){
			showToast("isDev:"+APP.getInstance().isDev());
		}
		else{
			loadLiveApi(CharSeq, CharSeq);
		}
		return success;
	}

	/**
	 * Sends a GET through Volley. Success posts HANDLER_SHOW_VRLIVE_DIALOG with an ApiResponse named
	 * ajson. An error only shows a toast, so the caller has already reported success.
	 */
	public void loadLiveApi(final String ajson,final String name){
		showLoading();
		// The URL is built by APP from name alone; ajson is only carried into the ApiResponse.
		String url = APP.getInstance().getLiveApi(name);
		Log.i(LOG_TAG,"getLiveApi:"+url);
		JsonObjectRequest liveIPRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(LOG_TAG, response.toString());
						hideLoading();
						Message msg = new Message();
						msg.what = FragmentMainActivity.HANDLER_SHOW_VRLIVE_DIALOG;
						msg.obj = new ApiResponse().setName(ajson).setJson(response);
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(LOG_TAG, error.getMessage(), error);
				hideLoading();
				showToast("分享码错误.");
			}
		});
		showToast("正在加载:"+name);
		// One request queue is reused across calls and stopped in onDestroy.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getContext());
		}
		requestQueue.add(liveIPRequest);
	}

	/**
	 * Normalises the address and posts it as HANDLER_SHOW_VRLIVE_ACTIVITY. rtmp and rtsp pass
	 * unchanged, and null is posted as is.
	 */
	public void playStream(String CharSeq){
		if(CharSeq != null) {
			try {
				if (CharSeq.startsWith("rtmp://") || CharSeq.startsWith("rtsp://")) {

				} else if (CharSeq.contains("视维云.live/")) {
					CharSeq = CharSeq.replace("视维云.live/", "");
					CharSeq = APP.getInstance().getString(R.string.player7niuURL) + CharSeq + ".m3u8";

				} else if (CharSeq.contains("live_panda")) {
					CharSeq = APP.getInstance().getString(R.string.playerpandaURL) + CharSeq + ".m3u8";
				} else if (!CharSeq.contains("http://") && !CharSeq.contains("https://")) {
					CharSeq = "http://" + CharSeq;
				}
				Log.i(LOG_TAG, "initAppLink:" + CharSeq);
			} catch (Exception e) {

			}
		}
		Message msg = new Message();
		msg.what = FragmentMainActivity.HANDLER_SHOW_VRLIVE_ACTIVITY;
		msg.obj = CharSeq;
		handler.sendMessage(msg);
		hideLoading();
	}

	/**
	 * HANDLER_HIDE_PROGRESS hides the loading view and HANDLER_SHOW_PROGRESS shows it.
	 * HANDLER_SHOW_MSG carries toast text in obj.
	 */
	private void hideLoading(){
		Message msg = new Message();
		msg.what = FragmentMainActivity.HANDLER_HIDE_PROGRESS;
		handler.sendMessage(msg);
	}

	private void showLoading(){
		Message msg = new Message();
		msg.what = FragmentMainActivity.HANDLER_SHOW_PROGRESS;
		handler.sendMessage(msg);
	}

	private void showToast(String obj){
		Message msg = new Message();
		msg.what = FragmentMainActivity.HANDLER_SHOW_MSG;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// Exceptions from hiding the keyboard or from handleInput are caught in this case and
		// produce no toast.
		switch (v.getId()) {
			case R.id.btnInitVR:
				try {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					String input = liveIdEditText.getText().toString().trim();
					handleInput(input,"分析码错误.");
				}catch (Exception e){

				}
				break;
			case R.id.btnScanQrcode: {
				Intent intent = new Intent(getContext(), CaptureActivity.class);
				// The scan result returns through onActivityResult under SCAN_REQUEST_CODE.
				startActivityForResult(intent,SCAN_REQUEST_CODE);
				break;
			}
		}
	}

	@Override
	public boolean onKey(View view, int i, KeyEvent keyEvent) {
		boolean consumed = false;
		// Every Enter event is consumed, but only the key up clicks the button.
		if(i == KeyEvent.KEYCODE_ENTER){
			if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
				// performClick runs onClick's btnInitVR case, so Enter and the button share one
				// path.
				vrButton.performClick();
			}
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing extras Bundle returns early. result_type 1 carries the decoded text, and 2
		// shows a toast directly rather than through the handler. Any other value, including the 0
		// that getInt returns for a missing key, does nothing.
		switch (requestCode){
			case SCAN_REQUEST_CODE:
				if (data != null) {
					Bundle bundle = data.getExtras();
					if(bundle == null){
						return;
					}
					if (bundle.getInt("result_type") == 1) {
						String result = bundle.getString("result_string");
						try {
							handleInput(result,"解析直播失败");
						}catch (Exception e){
							showToast("出了一点问题,重试一次吧~");
						}
					} else if (bundle.getInt("result_type") == 2) {
						Toast.makeText(getContext(), "解析二维码失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
		}

	}

	/**
	 * onStart through onStop only call super; the only extra cleanup in this class is in
	 * onDestroy.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Clearing the field lets a later loadLiveApi build a fresh queue instead of adding to a
		// stopped one.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStatus(String host, int port, boolean flag) {
		Log.i(LOG_TAG,host+":"+port+" flag:"+flag);
		this.flag = flag;
	}
}
