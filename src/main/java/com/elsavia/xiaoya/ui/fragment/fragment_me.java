/*
 * Shows the user's profile page. Its rows open login, avatar picking, nickname, favorites,
 * comments or settings screens, and every row except settings depends on SessionManager's login
 * state. bindUserInfo fills the avatar, nickname and city from the session and AppSetting, and
 * runs at view creation and again on each userinfo refresh broadcast. A second receiver takes a
 * file path from a userheader broadcast and posts that file as a multipart upload. It swaps in the
 * decoded bitmap as the avatar only when the server responds. Both receivers are registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.elsavia.xiaoya.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.elsavia.xiaoya.Constant;
import com.elsavia.xiaoya.R;
import com.elsavia.xiaoya.SessionManager;
import com.elsavia.xiaoya.ui.activity.FavoriteActivity;
import com.elsavia.xiaoya.ui.activity.LoginActivity;
import com.elsavia.xiaoya.ui.activity.NicknameActivity;
import com.elsavia.xiaoya.ui.activity.OwncommentActivity;
import com.elsavia.xiaoya.ui.activity.PictureActivity;
import com.elsavia.xiaoya.ui.activity.SettingsActivity;
import com.elsavia.xiaoya.ui.widget.DialogType;
import com.elsavia.xiaoya.ui.widget.MyDialog;
import com.elsavia.xiaoya.util.AppSetting;
import com.elsavia.xiaoya.util.HttpRequestService;
import com.elsavia.xiaoya.util.volley.BitmapCache;
import com.elsavia.xiaoya.util.volley.MultiPartStack;
import com.elsavia.xiaoya.util.volley.MultiPartStringRequest;
import com.elsavia.xiaoya.util.volley.RequestFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class fragment_me extends Fragment implements View.OnClickListener {

	protected LinearLayout me_row_login; // 头像部分
	protected LinearLayout me_row_settings; // 设置
	protected LinearLayout me_row_nickname; // 修改昵称
	protected LinearLayout me_row_favorite; // 我的收藏
	protected LinearLayout me_row_comment; // 我的评论

	protected TextView user_nickname;
	protected NetworkImageView user_header;
	protected ImageLoader imageLoader;
	protected AppSetting appSetting;
	protected TextView user_city;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		me_row_login = (LinearLayout) view.findViewById(R.id.me_row_login);
		me_row_login.setOnClickListener(this);
		me_row_settings = (LinearLayout) view
				.findViewById(R.id.me_row_settings);
		me_row_settings.setOnClickListener(this);
		me_row_nickname = (LinearLayout) view
				.findViewById(R.id.me_row_nickname);
		me_row_nickname.setOnClickListener(this);
		me_row_favorite = (LinearLayout) view
				.findViewById(R.id.me_row_favorite);
		me_row_favorite.setOnClickListener(this);
		me_row_comment = (LinearLayout) view.findViewById(R.id.me_row_comment);
		me_row_comment.setOnClickListener(this);

		// 用户信息
		user_nickname = (TextView) view.findViewById(R.id.user_nickname);
		user_header = (NetworkImageView) view.findViewById(R.id.user_header);
		user_city = (TextView) view.findViewById(R.id.user_city);
		// The loader uses the shared RequestFactory.queue and the BitmapCache singleton, so avatar
		// bitmaps already fetched can be served from that cache.
		imageLoader = new ImageLoader(RequestFactory.queue, BitmapCache.getInstance());
		// Default and error images are the same, so a pending or failed avatar download both show
		// the default head.
		user_header.setDefaultImageResId(R.mipmap.default_head_62);
		user_header.setErrorImageResId(R.mipmap.default_head_62);

		appSetting = new AppSetting(getActivity());

		// 绑定
		bindUserInfo();

		IntentFilter intentFilter = new IntentFilter("com.elsavia.xiaoya.action.refresh.userinfo");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		IntentFilter intentFilterHeader = new IntentFilter("com.elsavia.xiaoya.action.refresh.userheader");
		// This one uploads the file its broadcast names, so from API 33 on it takes broadcasts from
		// this app only (the picture screen's).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(broadcastReceiverHeader, intentFilterHeader, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(broadcastReceiverHeader, intentFilterHeader);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registrations in onCreateView.
		getActivity().unregisterReceiver(broadcastReceiver);
		getActivity().unregisterReceiver(broadcastReceiverHeader);
		super.onDestroyView();
	}

	protected void bindUserInfo() {
		// The logged-in branch calls getUser() and expects it to be non-null whenever isLogin()
		// returns true.
		if (SessionManager.getInstance().isLogin()) {
			Log.d("XIAOYA_LOG", "logined");
			user_header.setImageUrl(SessionManager.getInstance().getUser().getSmall_avatar(), imageLoader);
			user_city.setText(appSetting.getCityText());
			user_nickname.setText(SessionManager.getInstance().getUser().getNickname());
		} else {
			// When logged out, the nickname slot shows the login prompt and the city text is
			// cleared.
			Log.d("XIAOYA_LOG", "unlogin");
			user_header.setImageUrl("http://127.0.0.1/aaa.png", imageLoader);
			user_nickname.setText(getResources().getString(R.string.me_login));
			user_city.setText("");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_row_login:
			if (SessionManager.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), PictureActivity.class);
				// Started through the host activity, so the result goes to that activity's
				// onActivityResult with Constant.PICTUREACTIVITY as the request code, not to this
				// fragment.
				getActivity().startActivityForResult(intent, Constant.PICTUREACTIVITY);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.me_row_nickname:
			if (SessionManager.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), NicknameActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
			} else {
				// Nickname, favorites and comments all fall back to this warning dialog when
				// logged out; only settings opens regardless of login state.
				MyDialog dialog = new MyDialog(getActivity(),
						DialogType.WARIN, getResources().getString(R.string.warn_unlogin));
				dialog.show();
			}
			break;
		case R.id.me_row_favorite:
			if (SessionManager.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), FavoriteActivity.class);
				getActivity().startActivity(intent);
			} else {
				MyDialog dialog = new MyDialog(getActivity(), DialogType.WARIN, getResources().getString(
								R.string.warn_unlogin));
				dialog.show();
			}
			break;
		case R.id.me_row_comment:
			if (SessionManager.getInstance().isLogin()) {
				Intent intent = new Intent(getActivity(), OwncommentActivity.class);
				getActivity().startActivity(intent);
			} else {
				MyDialog dialog = new MyDialog(getActivity(), DialogType.WARIN, getResources().getString(R.string.warn_unlogin));
				dialog.show();
			}
			break;
		case R.id.me_row_settings:
			// Settings is the one row not gated on login.
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			getActivity().startActivity(intent);
			break;
		}
	}

	/**
	 * 重新绑定用户组件
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			bindUserInfo();
		}
	};
	BroadcastReceiver broadcastReceiverHeader = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The path comes only from the broadcast's "path" extra; the same value is decoded
			// here and re-read by getFileUploads when the request body is built.
			final String t_path = intent.getStringExtra("path");
			Log.d("XIAOYA_LOG", "broadcastReceiver  " + t_path);
			// Decoded up front and captured, so the success handler can show exactly the picture
			// that was sent without reading the file again.
			final Bitmap bitmap = BitmapFactory.decodeFile(t_path, null);

			HttpRequestService service = new HttpRequestService("member", "avatar");
			// The member id comes from the session, so this receiver assumes a logged-in user, as
			// does the picture screen that sends the broadcast.
			service.addParam("memberid", SessionManager.getInstance().getUser().getId());
			// A fresh queue with MultiPartStack is built for each broadcast, so multipart uploads
			// stay off the shared RequestFactory.queue.
			RequestQueue mSingleQueue = Volley.newRequestQueue(
								getActivity(), new MultiPartStack());
			MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
					Request.Method.POST, service.getUrl(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("XIAOYA_LOG", "onResponse:" + response);
							// The new picture shows only once the server has it.
							user_header.setImageBitmap(bitmap);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the old avatar stays in place and an error dialog reports
							// the failed upload.
							new MyDialog(getActivity(), DialogType.ERROR, getResources().getString(R.string.return_msg_head)).show();
						}
					}) {
				@Override
				public Map<String, File> getFileUploads() {
					// The image file travels under the multipart part name "file".
					Map<String, File> maps = new HashMap<String, File>();
					maps.put("file", new File(t_path));
					return maps;
				}

				@Override
				public Map<String, String> getStringUploads() {
					// A token form field is sent alongside the file part.
					Map<String, String> maps = new HashMap<String, String>();
					maps.put("token", "YOUR_UPLOAD_TOKEN");
					return maps;
				}
			};
			// Adding the request to the queue starts it, and Volley delivers both listeners on the
			// main thread, where touching views is allowed.
			mSingleQueue.add(multiPartRequest);
		}
	};
}
