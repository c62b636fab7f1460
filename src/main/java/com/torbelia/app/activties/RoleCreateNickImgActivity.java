/*
 * Lets a new user set a nickname and an avatar picture during role creation. Tapping the round
 * image opens a gallery pick-and-crop that writes a 600x600 JPEG into a fixed file on external
 * storage. On return the picture is shown and a token is requested through the shared
 * AvatarSetHttpHelper; its callbacks upload the file and then record the returned key as the
 * user's head image. The OK button checks the nickname and sends a SetNick request; its success
 * handler saves the name and moves on to RoleCreateFinishActivity. photoUri links the pick, the
 * decode and the upload, so it must be set before the picker starts.
 */
package com.torbelia.app.activties;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.meg7.widget.CircleImageView;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.file.AppFileConstants;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserver;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.tasks.http.AvatarSetHttpHelper;
import com.torbelia.app.view.PopupDefinedDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleCreateNickImgActivity extends CommonActivity implements
		AvatarSetHttpHelper.UploadAvatarCompleteListener, AvatarSetHttpHelper.GetQiNiuTokenListener {

	private PopupDefinedDialog panelMsg;

	/**
	 * Captured once when the activity is created; later callbacks change and re-save this same
	 * object.
	 */
	private UserBean userBean = AppContextUtil.getUserInfo();
	/**
	 * Subfolder under the external storage root where the upload file is created; it ends with the
	 * path separator so further names can follow it.
	 */
	public static String APP_AVATAR_DIR = "com.torbelia.app"
			+ AppFileConstants.PATH_SEP;
	private CircleImageView civLogo;
	/**
	 * Target of the crop output and source for both the preview bitmap and the upload; null until
	 * doHandlerPhoto runs.
	 */
	private Uri photoUri;
	public static final int PIC_FROM_LOCALPHOTO = 0;
	private EditText tvNick;
	private TextView tvOk;
	/**
	 * Raw nickname as typed, kept so the success handler stores the unencoded text rather than the
	 * URL-encoded value that was sent.
	 */
	private String strNickName;
	/**
	 * Server-assigned key of the last uploaded avatar, read from the upload response.
	 */
	private String avatarName;
	private final AvatarIconPreparedListener iconPreparedListener = new AvatarIconPreparedListener();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_create_nick_img);
		isShowMenu = false;
		title = getResources().getString(R.string.role_creation_one_title);
		initActionBar();
		initViews();
	}

	public void setPhotoUri(Uri imgUri){
		photoUri = imgUri;
	}
	
	public Uri getPhotoUri(){
		return photoUri;
	}
	
	/**
	 * Prepares the file uploadAvatarDir/uploadAvatarFile.jpeg under APP_AVATAR_DIR, which is
	 * reused and overwritten on every pick. It sets photoUri before building the intent because
	 * setIntentParams reads photoUri for the crop output. Any failure, such as unwritable storage,
	 * is only logged and the picker is not launched.
	 */
	private void doHandlerPhoto(int type) {
		try {
			String appImgPath = Environment.getExternalStorageDirectory()+ AppFileConstants.PATH_SEP+APP_AVATAR_DIR;
			File pictureFileDir = new File(appImgPath,"uploadAvatarDir");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			File picFile = new File(pictureFileDir,"uploadAvatarFile.jpeg");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			setPhotoUri(Uri.fromFile(picFile));
			if (type == PIC_FROM_LOCALPHOTO) {
				//set the bitmap format params.
				Intent intent = getCropImageIntent();
				startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
			}
		} catch (Exception e) {
			Log.e("HandlerPicError", "处理图片出现错误");
		}

	}


	/**
	 * Gallery pick with crop extras attached, so the chosen image comes back cropped into the file
	 * behind photoUri.
	 */
	private Intent getCropImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		setIntentParams(intent);
		return intent;
	}

	/**
	 * Asks for a square 1:1 crop scaled to 600x600 and, with return-data false, for the result to
	 * be written as JPEG to the EXTRA_OUTPUT file instead of being returned inside the result
	 * intent.
	 */
	private void setIntentParams(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}
	
	/**
	 * Wires the avatar tap and the OK button, and shows the current head image straight away.
	 */
	private void initViews(){
		civLogo = (CircleImageView) findViewById(R.id.iv_role_create_img);
		civLogo.setBackgroundResource(R.drawable.role_nick_logo);
		civLogo.setOnClickListener(imageViewClickListener);
		updateAvatarImage();
		tvNick = (EditText) findViewById(R.id.tv_role_create_nick);
		tvOk = (TextView) findViewById(R.id.tv_nick_creation_role_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String nickName = tvNick.getText().toString();
				// Rejects an empty nickname; otherwise lengths up to 10 characters pass, so an
				// 11-character name shows the too-long message and sends nothing.
				if(nickName==null || nickName.equals("")){
					messageRoleCreate(230,40,"昵称不能为空");
				}else{
					if(nickName.length()>10){
						messageRoleCreate(300,40,"昵称的长度不能超过10个字，请重新输入");
					}else{
						strNickName = nickName;
						sendSetNickNameHttpPacket(nickName);
					}
				}
				
			}
		});
	}
	
	private final View.OnClickListener imageViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doHandlerPhoto(PIC_FROM_LOCALPHOTO);
		}
	};
	
	/**
	 * Shows the user's head image. An empty name does nothing and a locally cached file is drawn
	 * directly; otherwise the image is downloaded and iconPreparedListener draws it once it is
	 * written to disk.
	 */
	private void updateAvatarImage(){
		String imageName = userBean.getData().head;
		if (!imageName.equals("")) {
			if (AppFileManager.get().checkImageFileExit(imageName)) {
				String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
				Drawable d = Drawable.createFromPath(pathName);
				civLogo.setImageDrawable(d);
			} else {
				new GetHttpImageBinaryPacket(imageName, imageName, iconPreparedListener)
						.sendHttpRequestForBinary(null);
			}
		}
	}
	
	/**
	 * Builds a SetNick GET request from the session id and the URL-encoded nickname; nothing is
	 * sent when no user info is stored.
	 */
	private void sendSetNickNameHttpPacket(String nickName){
		String url = "p.php";
		// This local shadows the field; only its session id is used, while the success handler
		// updates the field's object.
		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean != null) {
			try {
				// If encoding fails the raw nickname is sent unchanged.
				nickName = URLEncoder.encode(nickName, "utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			String userSessionId = userBean.getData().session_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "SetNick");
			params.put("nick", nickName);
			params.put("session_id", userSessionId);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			// The same parameters go both into the URL and into the string passed to
			// sendHttpRequestForJson.
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					new AppJsonResultObserver() {

						@Override
						public void doGetJsonResult(String jsonData) {
							// Stores the unencoded nickname, persists the user, and replaces this
							// screen with the finish screen.
							RoleCreateNickImgActivity.this.userBean.getData().name = strNickName;
							AppContextUtil.setUserInfo(RoleCreateNickImgActivity.this.userBean);
							Intent intent = new Intent(RoleCreateNickImgActivity.this,
									RoleCreateFinishActivity.class);
							startActivity(intent);
							finish();

						}

						@Override
						public boolean doParsingJsonData(String jsonData) {
							// Only code "1" gives true. Code "2" (name taken) and any other code
							// post their message to the UI thread and give false, as does
							// unparsable JSON. A missing code leaves jsonCode empty and falls into
							// the generic failure branch.
							Boolean flag = false;
							String jsonCode = "";
							try {
								JSONObjectDef jsonObj = JSONUtil
										.createJSONObject(jsonData);
								if (JSONUtil.hasKey("code", jsonObj)) {
									jsonCode = JSONUtil.getStringFromJson(
											"code", jsonObj);
								}
								if (jsonCode.equals("1")) {
									flag = true;
								} else if (jsonCode.equals("2")) {

									UiThreadRunnableThrower
											.doThrow(new Runnable() {
												@Override
												public void run() {
													messageRoleCreate(300,40,"昵称已存在，请重新设置");

												}
											});
								} else {
									UiThreadRunnableThrower
											.doThrow(new Runnable() {
												@Override
												public void run() {
													messageRoleCreate(300,40,"设置昵称失败");

												}
											});
								}
							} catch (Exception e) {
								flag = false;
							}
							return flag;
						}

					});
			packet.sendHttpRequestForJson(paramsString);
		}
	}
	
	/** 
	 * role creation dialog message.
	 * @param width
	 * @param height
	 * @param msg
	 */
	public void messageRoleCreate(int width,int height,final String msg){
		// panelMsg is replaced on every call. Each 2-second dismiss closes the dialog created by
		// the same call.
		panelMsg = new PopupDefinedDialog(this,width,height);
		final PopupDefinedDialog dialog = panelMsg;
		panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
			
			@Override
			public void onAddedContent(View view) {
				TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
				tvMessageUser.setText(msg);
				tvMessageUser.setAlpha(0.8f);
				// The dismiss is scheduled only once the content view has been added, so the
				// 2-second timer starts when the message text is set.
				AppCommonUtils.get().delayExecute(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				}, 2000L);
			}
		});
		panelMsg.show(null);
	}
	@Override
	protected void initActionBar() {

		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// 16 = DISPLAY_SHOW_CUSTOM
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar()
				.setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView iv_action_bar_menu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		iv_action_bar_menu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		// The back arrow opens RoleCreationPerferenceActivity and finishes this screen, instead of
		// returning to whatever was below it.
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RoleCreateNickImgActivity.this,
						RoleCreationPerferenceActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}
	
	@Override
	public void onUploadAvatarComplete(JSONObject response) {
		try {
			avatarName = response.getString("key");
			String oldImageName = userBean.getData().head;
			userBean.getData().head = avatarName;
			AppContextUtil.setUserInfo(userBean);
			AvatarSetHttpHelper.get().sendAvatarSetHeadHttpPacket(avatarName);
			AppFileManager.get().deleteFile(oldImageName);
			updateAvatarImage();
		} catch (JSONException e) {
		}

	}

	@Override
	public void onGetQiNiuToken(String token) {
		// Uploads the cropped file behind photoUri, which doHandlerPhoto set during the same pick.
		String filePath = photoUri.getPath();
		AvatarSetHttpHelper.get()
				.uploadAvatarBinary(filePath);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the gallery request is processed; a cancelled pick leaves
		// the avatar unchanged.
		switch (requestCode) {
		case PIC_FROM_LOCALPHOTO:
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				postHandleIPhoto();
			} catch (Exception e) {
				Log.e(RoleCreateNickImgActivity.class.getName(), e.getMessage());
			}
			break;
		}
	}
	
	/**
	 * Shows the cropped picture at once, then registers this activity as both callbacks on the
	 * shared helper before requesting the token, so the token and upload callbacks reach this
	 * instance.
	 */
	public void postHandleIPhoto() {
		if (photoUri != null) {
			final Bitmap bitmap = decodeUriAsBitmap(photoUri);
			civLogo.setImageBitmap(bitmap);
			AvatarSetHttpHelper.get().setGetQiNiuTokenListener(this);
			AvatarSetHttpHelper.get().setUploadAvatarCompleteListener(this);
			AvatarSetHttpHelper.get().sendGetTokenHttpPacket();
		}
	}
	
	
	/**
	 * Returns null when the file cannot be opened or does not decode; the stream is closed in
	 * every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			Log.e("AvatarTaskTodo", e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Reads the head name when the callback runs, not the name that was requested, so it draws
	 * whatever the user's current head image is at that moment.
	 */
	private class AvatarIconPreparedListener extends AppFileObserverAdapter {

		@Override
		public void onWriteGwImageDataIntoFile() {
			String imageName = userBean.getData().head;
			String pathName = AppCommonImageUtils.get().findImageDataPath(
					imageName);
			Drawable d = Drawable.createFromPath(pathName);
			civLogo.setImageDrawable(d);

		}

	}
}
