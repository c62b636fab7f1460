/*
 * Runs the account screen: it shows level and balance figures, the avatar and profile labels, and
 * lets the user change the avatar, pay account, gender, nickname, birthday and password. Each edit
 * opens a right-side MenuDrawer panel. accountSetClickListener picks the panel layout, the
 * drawer's content-set listener hands it to the matching init...Views method, and that panel's
 * save button sends a GET packet to p.php with the session id. On a success code the shared
 * userBean is updated and stored back through AppContextUtil, labels are refreshed and the drawer
 * closes. An avatar change runs as a chain: pick and crop into a fixed file, decode and show it,
 * fetch an upload token, upload, then record the returned key.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.AccountHttpHelper;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonActivityUtils;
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
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with AvatarSetHttpHelper as both the token listener and the upload-complete
 * listener in postHandleIPhoto, so the two callbacks below continue the avatar chain in that
 * order.
 */
public class AccountActivity extends CommonActivity implements AvatarSetHttpHelper.GetQiNiuTokenListener,
		AvatarSetHttpHelper.UploadAvatarCompleteListener {
	/**
	 * Folder name under external storage for the avatar work folder; doHandlerPhoto appends it to
	 * the storage root, and its trailing separator lets it join directly with the next path part.
	 */
	public static String APP_AVATAR_DIR = "com.torbelia.app" + AppFileConstants.PATH_SEP;
	/**
	 * Request code for the pick-and-crop activity; onActivityResult acts only on this code, and
	 * the same value 0 is doHandlerPhoto's gallery type.
	 */
	public static final int PIC_FROM_LOCALPHOTO = 0;

	private TextView tvCurrentLevel;
	private TextView tvLeftMoney;
	private View deviderLevel;
	private View deviderWithdraw;
	private View vAccountRecords;
	private View vAccountWithdraw;

	/**
	 * Rows in the drawer's settings list; accountSetClickListener compares the tapped view against
	 * them by identity to choose a panel layout.
	 */
	private View tvBindAliPayTodo;
	/**
	 * Label in the settings list that reads 已绑定 (bound) once a pay account is known; it is set
	 * both on resume and after a successful bind.
	 */
	private TextView tvBindAlreadyLbl;
	private View tvSetGenderTodo;
	private View tvSetNicknameTodo;
	private View tvSetBirthdayTodo;
	private View tvSetPasswordTodo;
	private TextView tvNickname;
	private TextView tvGender;
	private TextView tvBirthDay;

	/**
	 * Current user record, reloaded from AppContextUtil in onCreate and onResume; handlers change
	 * its data in place and write it back with AppContextUtil.setUserInfo after each successful
	 * change.
	 */
	private UserBean userBean;
	private static final String TAG = AccountActivity.class.getName();
	/**
	 * Attached in initMenuDrawer; it must exist before initOtherViews and onResume look up views
	 * inside it.
	 */
	protected MenuDrawer menuDrawer;
	private ImageView ivPersonalAvatar;
	/**
	 * Server key of the last uploaded avatar, taken from the key field of the upload reply.
	 */
	private String avatarName;
	/**
	 * File Uri of the fixed crop target; it is set before the picker starts because
	 * setIntentParams passes it as the crop output, and it is read again when the result arrives.
	 */
	private Uri photoUri;
	/**
	 * Most recent message popup; each messageAccount call replaces it.
	 */
	private PopupDefinedDialog panelMsg;
	/**
	 * Kept unencoded, because sendSetNickNameHttpPacket URL-encodes its own copy; the success
	 * callback shows and stores this value.
	 */
	private String strNickName; // 要保存的昵称
	private boolean isFromTaskToAlipay;
	/**
	 * Root frame of the account view; its measured width becomes the drawer panel width, so each
	 * panel spans the whole frame.
	 */
	private FrameLayout accoutViewGroup;


	// 修改性别时传递的接口
	public interface UpdategetSexListener{
		public void onGetNewSex();
	}
	/**
	 * Shared by every instance and called after the server accepts a gender or birthday change;
	 * null means nothing is listening.
	 */
	static UpdategetSexListener updateSex;
	public static UpdategetSexListener getUpdateSex() {
		return updateSex;
	}
	public static void setUpdateSex(UpdategetSexListener updateSex) {
		AccountActivity.updateSex = updateSex;
	}

	// 修改昵称时传递的接口
	public interface UpdategetNickListener{
		public void onGetNewNick();
	}
	/**
	 * Called after the server accepts a new nickname; null means nothing is listening.
	 */
	static UpdategetNickListener updateNick;
	public static UpdategetNickListener getUpdateNick() {
		return updateNick;
	}
	public static void setUpdateNick(UpdategetNickListener updateNick) {
		AccountActivity.updateNick = updateNick;
	}

	// 修改头像时传递的接口
	public interface UpdategetLogoListener{
		public void onGetNewLogo(Bitmap bmp);
	}
	/**
	 * Receives the newly cropped bitmap as soon as it is decoded, before the upload finishes; null
	 * means nothing is listening.
	 */
	static UpdategetLogoListener updateLogo;
	public static UpdategetLogoListener getUpdateLogo() {
		return updateLogo;
	}
	public static void setUpdateLogo(UpdategetLogoListener updateLogo) {
		AccountActivity.updateLogo = updateLogo;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume, so values stored through AppContextUtil since the last visit
		// are shown.
		userBean = AppContextUtil.getUserInfo();
		tvCurrentLevel = (TextView) findViewById(R.id.tv_account_current_level_content);
		// amount and cash arrive as numeric strings and are shown divided by 10, e.g. "150" shows
		// as 15.0; a non-numeric string makes parseFloat throw.
		tvCurrentLevel.setText(String.valueOf(Float.parseFloat(userBean.getData().amount) /10));

		tvLeftMoney = (TextView) findViewById(R.id.tv_account_left_money_content);
		float cashFloat = Float.parseFloat(userBean.getData().cash) / 10; 
		tvLeftMoney.setText(String.valueOf(cashFloat));

		// Looked up inside the drawer, which initViews has already attached during onCreate.
		tvBindAlreadyLbl = (TextView) menuDrawer.findViewById(R.id.tv_bind_ali_pay_todo);
		// A pay account counts as bound only when it is non-null, not the literal text "null" and
		// not empty; otherwise the label keeps its layout text.
		if (userBean.getData().payaccount != null && 
			! userBean.getData().payaccount.equalsIgnoreCase("null") &&
			! userBean.getData().payaccount.equalsIgnoreCase("")) {
			tvBindAlreadyLbl.setText("已绑定");
		}
		
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		title = "账户";
		initActionBar();
		
		Intent intent = this.getIntent();
		try {
			Bundle bundleExtra = intent.getBundleExtra("bindalipay-todo");
			if (bundleExtra != null) {
				String toBindAliPayFlag = bundleExtra.getString("bindalipay-todo");
				if (toBindAliPayFlag != null && toBindAliPayFlag.equals("true")) {
					isFromTaskToAlipay = true;
				} else {
					isFromTaskToAlipay = false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			isFromTaskToAlipay = false;
		}
		
		// initViews reads userBean, so the record must be loaded first.
		userBean = AppContextUtil.getUserInfo();
		initViews();
	}

	@Override
	protected void initActionBar() {
		// Replaces the stock action bar with a custom layout that has a title, a hidden menu icon
		// and a back arrow that finishes the activity.
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionbarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);

		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called by AvatarSetHttpHelper once the upload token is ready. The token argument is not used
	 * here; the cropped file at photoUri is uploaded by its path.
	 */
	@Override
	public void onGetQiNiuToken(String token) {
		String filePath = photoUri.getPath();
		AvatarSetHttpHelper.get().uploadAvatarBinary(filePath);	
	}

	/**
	 * Handles the upload reply. Its key becomes the new head name, which is cached locally and
	 * sent to the server; then the previous image file is deleted and the avatar view is refreshed
	 * from the new key. A reply without a key throws JSONException and leaves the profile
	 * unchanged.
	 */
	@Override
	public void onUploadAvatarComplete(JSONObject response) {
		try {
			avatarName = response.getString("key");
			// Captured before being overwritten, so that the old cached file can be deleted
			// afterwards.
			String oldImageName = userBean.getData().head;
			userBean.getData().head = avatarName;
			AppContextUtil.setUserInfo(userBean);
			AvatarSetHttpHelper.get().sendAvatarSetHeadHttpPacket(avatarName);

			AppFileManager.get().deleteFile(oldImageName);
			updateAvatarImage();
			
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * Runs after a successful crop. The cropped file is decoded for immediate display, then the
	 * token request starts the upload chain. If decoding fails the bitmap is null and the view is
	 * cleared, but the upload still goes ahead.
	 */
	public void postHandleIPhoto() {
		if (photoUri != null ) {
			Bitmap bitmap = decodeUriAsBitmap(photoUri);
			ivPersonalAvatar.setImageBitmap(bitmap);

			// Listeners are registered on the shared helper before the request, so the token reply
			// can reach onGetQiNiuToken.
			AvatarSetHttpHelper.get().setGetQiNiuTokenListener(this);
			AvatarSetHttpHelper.get().setUploadAvatarCompleteListener(this);
			AvatarSetHttpHelper.get().sendGetTokenHttpPacket();

			if(updateLogo != null)
				updateLogo.onGetNewLogo(bitmap);
		}
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	/**
	 * Fills the pay-account panel; a stored account or name that is empty or the literal "null"
	 * shows as a blank field.
	 */
	protected void initBindAliPayViews(View contentView) {
		View view = contentView.findViewById(R.id.tv_account_back);
		view.setOnClickListener(closeMenuClickListener);

		final EditText etAlipayAccount = (EditText) contentView.findViewById(R.id.et_account_bind_ali_pay_account);
		final EditText etAlipayName = (EditText) contentView.findViewById(R.id.et_account_bind_ali_pay_name);

		if( ! userBean.getData().payaccount.equals("") &&
			! userBean.getData().payaccount.equalsIgnoreCase("null")) {
			etAlipayAccount.setText(userBean.getData().payaccount);
		} else {
			etAlipayAccount.setText("");
		}
		
		if (! userBean.getData().payname.equals("") &&
			! userBean.getData().payname.equalsIgnoreCase("null")) {
			etAlipayName.setText(userBean.getData().payname);
		} else {
			etAlipayName.setText("");
		}

		Button btnBindAliPay = (Button) contentView.findViewById(R.id.btn_account_bind_ali_pay_now);
		btnBindAliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String aliPayAccount = etAlipayAccount.getText().toString();
				final String aliPayName = etAlipayName.getText().toString();
				
				// Both fields must be non-empty; the first empty field is reported and nothing is
				// sent.
				if (aliPayAccount.equals("")) {
					messageAccount(230, 40, "支付宝账号不能为空");
				} else if (aliPayName.equals("")) {
					messageAccount(230, 40, "支付宝姓名不能为空");
				}
				else if (!aliPayAccount.equals("") && !aliPayName.equals("")) {
					// Only a reply code of "1" changes the label and caches the new account and
					// name. The drawer closes for any code.
					AccountHttpHelper.get().sendBindAliPayHttpPacket(aliPayAccount, aliPayName, new AccountHttpHelper.BindAliPayResultListener() {
						@Override
						public void onBindAliPay(String code) {
							if (tvBindAlreadyLbl != null &&
								code.equalsIgnoreCase("1")) {
								tvBindAlreadyLbl.setText("已绑定");
								//----------------------------记录缓存---------------------------//
								userBean.getData().payaccount = aliPayAccount;
								userBean.getData().payname = aliPayName;
								AppContextUtil.setUserInfo(userBean);
							}

							menuDrawer.closeMenu();	
						}
					});
					
				}
			}
		});

	}


	/**
	 * Fills the birthday panel, preloading the picker from the stored yyyy-MM-dd birth, or with a
	 * fixed default when the stored value is the literal "null".
	 */
	protected void initSetBirthDayViews(View contentView) {
		View view = contentView.findViewById(R.id.tv_account_back);
		view.setOnClickListener(closeMenuClickListener);

		final DatePicker dPicker = (DatePicker) contentView.findViewById(R.id.dpPicker_account_set_birthday);
		String birthday = userBean.getData().birth;
		if (!"null".equals(birthday)){
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Calendar cl = Calendar.getInstance();
				// A birth that does not parse leaves the picker at its current date, because the
				// exception is swallowed.
				cl.setTime(sdf.parse(birthday));
				int iyear = cl.get(Calendar.YEAR);
				// Calendar months are zero-based, as DatePicker months are, so the value passes
				// straight through.
				int imonth = cl.get(Calendar.MONTH);
				int iday = cl.get(Calendar.DAY_OF_MONTH);
				dPicker.updateDate(iyear, imonth, iday);
			} catch (Exception e) {
				e.toString();
			}

		} else {
			dPicker.updateDate(1990, 1, 1);
		}

		TextView tvSave = (TextView) contentView.findViewById(R.id.tv_account_set_birthday_save);
		tvSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dPicker.getYear();
				// Adding 1 turns DatePicker's zero-based month into a calendar month. Parts are
				// not zero-padded, e.g. year 2000, month index 0 and day 5 give "2000-1-5".
				int month = dPicker.getMonth() + 1;
				int day = dPicker.getDayOfMonth();
				String date = new StringBuilder().append(String.valueOf(year)).append("-").append(String.valueOf(month)).append("-").append(String.valueOf(day)).toString();

				// The birthday goes through the same SetUserInfo call as gender, sending the
				// stored gender again.
				sendSetGenderHttpPacket(userBean.getData().gender, date);
			}
		});

	}

	/**
	 * Fills the gender panel. The choice is kept as the string tags "true" and "false" on the two
	 * check images, seeded from the stored code: "1" selects boy, "0" selects girl, and anything
	 * else selects neither.
	 */
	protected void initSetGenderViews(View contentView) {
		View view = contentView.findViewById(R.id.tv_account_back);
		view.setOnClickListener(closeMenuClickListener);

		final ImageView ivBoy = (ImageView) contentView.findViewById(R.id.iv_account_set_gender_boy_select);
		final ImageView ivGirl = (ImageView) contentView.findViewById(R.id.iv_account_set_gender_girl_select);

		if(userBean.getData().gender.equals("1")) {
			ivBoy.setImageResource(R.drawable.choice);
			ivGirl.setImageDrawable(null);
			ivBoy.setTag("true");
			ivGirl.setTag("false");
		} else if(userBean.getData().gender.equals("0")) {
			ivGirl.setImageResource(R.drawable.choice);
			ivBoy.setImageDrawable(null);
			ivBoy.setTag("false");
			ivGirl.setTag("true");
		} else {
			ivGirl.setImageDrawable(null);
			ivBoy.setImageDrawable(null);
			ivBoy.setTag("false");
			ivGirl.setTag("false");
		}

		// Tapping either label moves the check mark and sets both tags, so at most one of them is
		// "true".
		View reflactorBoy = contentView.findViewById(R.id.tv_account_set_gender_boy_tag);
		reflactorBoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivBoy.setImageResource(R.drawable.choice);
				ivGirl.setImageDrawable(null);
				ivBoy.setTag("true");
				ivGirl.setTag("false");
			}
		});
		View reflactorGirl = contentView.findViewById(R.id.tv_account_set_gender_girl_tag);
		reflactorGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivGirl.setImageResource(R.drawable.choice);
				ivBoy.setImageDrawable(null);
				ivBoy.setTag("false");
				ivGirl.setTag("true");
			}
		});

		Button btnSave = (Button) contentView.findViewById(R.id.btn_account_set_gender_save_now);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String gender;
				String tag = (String) ivBoy.getTag();
				String gtag = (String) ivGirl.getTag();

				// The tags map back to codes: boy gives "1", girl gives "0", and "2" is sent when
				// neither was picked.
				if(tag.equals("true"))
					gender = "1";
				else if(gtag.equals("true"))
					gender = "0";
				else
					gender = "2";

				// The stored birth is sent again alongside the new gender.
				String birth = userBean.getData().birth;
				sendSetGenderHttpPacket(gender, birth);
			}
		});

	}

	protected void initSetNicknameViews(View contentView) {
		View view = contentView.findViewById(R.id.tv_account_back);
		view.setOnClickListener(closeMenuClickListener);

		final EditText etNickName = (EditText) contentView.findViewById(R.id.et_account_set_nickname_account);

		Button btnSave = (Button) contentView.findViewById(R.id.btn_account_set_nickname_save_now);
		btnSave.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String nickName =  etNickName.getText().toString();
				// Rejects an empty name and any name over 10 characters; a name of exactly 10
				// characters is accepted.
				if(nickName == null || nickName.equals("")) {
					messageAccount(230, 40, "昵称不能为空");
				} else if(nickName.length() > 10) {
					messageAccount(300, 40, "昵称的长度不能超过10个字，请重新输入");
				} else {
					strNickName = nickName;
					sendSetNickNameHttpPacket(nickName);
				}
			}
		});
	}

	/**
	 * Fills the password panel; the old password the user types is checked against the one stored
	 * in userBean before anything is sent.
	 */
	protected void initSetPasswordViews(View contentView) {
		View view = contentView.findViewById(R.id.tv_account_back);
		view.setOnClickListener(closeMenuClickListener);

		final EditText etNewPassword = (EditText) contentView.findViewById(R.id.et_account_set_password_new);
		final EditText etRepeatNewPassword = (EditText) contentView.findViewById(R.id.et_account_set_password_repeat);
		final EditText etOriginPassword = (EditText) contentView.findViewById(R.id.et_account_set_password_origin);

		ImageView ivDeleteRepeatPassword = (ImageView) contentView.findViewById(R.id.iv_account_set_password_repeat_delete);
		ivDeleteRepeatPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etRepeatNewPassword.setText("");
			}
		});

		Button btnSaveNewPassword = (Button) contentView.findViewById(R.id.btn_account_set_password_save_now);
		btnSaveNewPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = userBean.getData().password;  // 原始密码
				String passwordOrg = etOriginPassword.getText().toString(); // 输入旧密码

				// Checks run in order and stop at the first failure: old password present, old
				// password matching the stored one, new password present, length 6 to 16
				// inclusive, then the repeat matching. A 5-character new password gets the length
				// message even when the repeat matches.
				if(passwordOrg != null && !passwordOrg.equals("")){
					if(!password.equals(passwordOrg))
						messageAccount(260, 40, "输入旧密码不正确");
					else{
						String passwordNew = etNewPassword.getText().toString();
						if(passwordNew != null && !passwordNew.equals("")){
							if(passwordNew.length() < 6 || passwordNew.length() > 16){ 
								messageAccount(260, 40, "密码长度不正确");
							}
							else{
								String passwordRepeat = etRepeatNewPassword.getText().toString();
								if(!passwordNew.equals(passwordRepeat))
									messageAccount(280, 40, "两次输入新密码不符");
								else{  
									// The stored password is sent as the old one; at this point it
									// equals the typed value.
									sendSetNewPasswordHttpPacket(password, passwordNew);
								}
							}

						}else
							messageAccount(260, 40, "请输入新密码");
					}
				}
				else
					messageAccount(240, 40, "请输入旧密码");

			}
		});

	}

	/**
	 * Shows msg in a width by height popup built from dialog_message_user and dismisses it 2000 ms
	 * after its content is added. The timer closes the popup it captured, not panelMsg, so a newer
	 * message does not cut short an older one.
	 */
	public void messageAccount(int width,int height,final String msg){
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this, width, height);
		panelMsg = dialog;

		panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback(){

			@Override
			public void onAddedContent(View view) {
				final TextView tvMessageUser = (TextView)view.findViewById(R.id.tv_message_user);
				tvMessageUser.setText(msg);
				tvMessageUser.setAlpha(0.8f);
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

	/**
	 * Handles only the crop request, and only on RESULT_OK; a cancelled pick leaves the avatar as
	 * it was. Exceptions thrown while starting the upload are only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PIC_FROM_LOCALPHOTO: {
			try {
				if (resultCode == RESULT_OK)
					postHandleIPhoto();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			break;
		}
		}
	}

	/**
	 * Reads the image behind uri through the content resolver. It returns null when the stream
	 * cannot be opened or BitmapFactory cannot decode it, and it closes the stream whenever one
	 * was opened.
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
					Log.e("AvatarTaskTodo", e.getMessage());
				}
			}
		}
		return bitmap;
	}

	/*
	 * type : 0,图库
	 */
	private void doHandlerPhoto(int type) {
		// Prepares a fixed target file, creating its folder and an empty file when they are
		// missing, so the crop step has somewhere to write. Every pick reuses the same file and
		// overwrites the previous crop.
		try {
			String appImgPath = Environment.getExternalStorageDirectory() + AppFileConstants.PATH_SEP + APP_AVATAR_DIR;
			File pictureFileDir = new File(appImgPath, "uploadAvatarDir");

			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			File picFile = new File(pictureFileDir, "uploadAvatarFile.jpeg");

			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			// Must come before getCropImageIntent, whose extras read photoUri as the crop output.
			this.setPhotoUri(Uri.fromFile(picFile));
			if (type == 0) {
				Intent intent = getCropImageIntent();
				this.startActivityForResult(intent, PIC_FROM_LOCALPHOTO);// 用户点击了从图库选择
			}
		} catch (Exception e) {
			// An IOException from creating the file is only logged, and no picker starts.
			Log.e("HandlerPicError", "处理图片出现错误");
		}
	}

	/*
	 * 返回可进行截图的Intent
	 */
	private Intent getCropImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		setIntentParams(intent);
		return intent;
	}

	@SuppressLint("ResourceAsColor")
	private void initMenuDrawer() {
		// The drawer sits behind this frame on the right with touch dragging turned off, so it
		// opens only through the code paths in this class.
		ViewGroup accountViewGroup = (ViewGroup) findViewById(R.id.fl_account_view_group);
		menuDrawer = MenuDrawer.attach(this, accountViewGroup, MenuDrawer.Type.BEHIND, Position.RIGHT);
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		menuDrawer.setDropShadowEnabled(false);

		menuDrawer.setContentView(R.layout.view_account_setting);
		// Each time panel content is set, the drawer opens and the panel's root id picks the init
		// method that wires it; a root id not listed here gets no wiring.
		menuDrawer.setMenuContentSetListener(new MenuDrawer.MenuContentSetListener() {
			@Override
			public void OnMenuContentSet(View contentView) {
				menuDrawer.openMenu();

				int viewId = contentView.getId();
				if (viewId == R.id.rl_account_bind_ali_pay_outter) {
					initBindAliPayViews(contentView);
				} else if (viewId == R.id.rl_account_set_gender_outter) {
					initSetGenderViews(contentView);
				} else if (viewId == R.id.rl_account_set_nickname_outter) {
					initSetNicknameViews(contentView);
				} else if (viewId == R.id.rl_account_set_birthday_outter) {
					initSetBirthDayViews(contentView);
				} else if (viewId == R.id.rl_account_set_password_outter) {
					initSetPasswordViews(contentView);
				}
			}
		});

		menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {}
			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {}
		});
	}

	/**
	 * Wires the settings rows, avatar, profile labels and navigation rows. The drawer must already
	 * be attached, since most of these lookups go through it.
	 */
	private void initOtherViews() {
		tvBindAliPayTodo = menuDrawer.findViewById(R.id.rl_bind_ali_pay_content);
		tvBindAliPayTodo.setOnClickListener(accountSetClickListener);

		tvSetGenderTodo = menuDrawer.findViewById(R.id.rl_set_gender_content);
		tvSetGenderTodo.setOnClickListener(accountSetClickListener);

		tvSetNicknameTodo = menuDrawer.findViewById(R.id.rl_set_nickname_content);
		tvSetNicknameTodo.setOnClickListener(accountSetClickListener);

		tvSetBirthdayTodo = menuDrawer.findViewById(R.id.rl_set_birthday_content);
		tvSetBirthdayTodo.setOnClickListener(accountSetClickListener);

		tvSetPasswordTodo = menuDrawer.findViewById(R.id.rl_set_password_content);
		tvSetPasswordTodo.setOnClickListener(accountSetClickListener);

		accoutViewGroup = (FrameLayout) findViewById(R.id.fl_account_view_group);

		ivPersonalAvatar = (ImageView) findViewById(R.id.iv_personal_avatar);
		// The default image is set as the background, so it stays visible until updateAvatarImage
		// places a drawable over it.
		ivPersonalAvatar.setBackgroundResource(R.drawable.moren_img);
		ivPersonalAvatar.setOnClickListener(imageViewClickListener);
		
		updateAvatarImage();

		tvNickname = (TextView) menuDrawer.findViewById(R.id.tv_set_nickname_todo);
		tvNickname.setText(userBean.getData().name);

		tvGender = (TextView) menuDrawer.findViewById(R.id.tv_set_gender_todo);
		if (userBean.getData().gender.equals("1")) {
			tvGender.setText("男");
		} else if (userBean.getData().gender.equals("0")) {
			tvGender.setText("女");
		} else {
			tvGender.setText("");
		}

		tvBirthDay = (TextView) menuDrawer.findViewById(R.id.tv_set_birthday_todo);
		// A birth shorter than 5 characters, such as the literal "null", is shown as blank.
		if (userBean.getData().birth.length() < 5) {
			tvBirthDay.setText("");
		} else {
			if (userBean.getData().birth.equals(null)){
				tvBirthDay.setText("");
				return;
			}
			tvBirthDay.setText(userBean.getData().birth);
		}


		// These rows open the records and withdraw screens without passing any extras.
		vAccountRecords = findViewById(R.id.rl_account_records);
		vAccountRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppCommonActivityUtils.get().startActivityNoParcel(AccountActivity.this, RecordsActivity.class);
			}
		});

		vAccountWithdraw = findViewById(R.id.rl_account_withdraw);
		vAccountWithdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppCommonActivityUtils.get().startActivityNoParcel(AccountActivity.this, WithdrawActivity.class);
			}
		});

		deviderLevel = findViewById(R.id.devider_level);
		deviderLevel.setAlpha(0.5f);

	}

	/**
	 * Order matters: the drawer must exist before initOtherViews looks up its rows. The action bar
	 * is then built again with the title from resources, replacing the one set in onCreate.
	 */
	private void initViews() {
		try {
			title = getResources().getString(R.string.account_actionbar_title);
			isShowMenu = true;

			initMenuDrawer();
			initOtherViews();
			initActionBar();
			
			if (isFromTaskToAlipay) {
				// The 500 ms delay runs after layout has had a chance to happen; getMeasuredWidth
				// returns 0 before the first measure pass, which would give a zero-width panel.
				AppCommonUtils.get().delayExecute(new Runnable() {
					@Override
					public void run() {
						int needWidth = accoutViewGroup.getMeasuredWidth();
						menuDrawer.setMenuSize(needWidth);
						menuDrawer.setMenuView(R.layout.menu_account_bind_ali_pay_left);
						menuDrawer.openMenu();
					}
				}, 500L);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * Sends gender and birth together through SetUserInfo and serves both the gender and the
	 * birthday panels. When birth is longer than 5 characters, age is the current year minus its
	 * first four characters, e.g. "1990-5-3" gives the current year minus 1990; a shorter birth
	 * sends age "null".
	 */
	private void sendSetGenderHttpPacket(final String gender, final String birth) {
		String Curyear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)); //当前年份
		String age = "null";
		if(birth.length() > 5) {
			String birthYear = birth.substring(0, 4); //生日年份
			int iage = Integer.parseInt(Curyear) - Integer.parseInt(birthYear);
			age = Integer.toString(iage);						
		}

		// birth is written into userBean before the reply arrives, while gender and age change
		// only on success.
		userBean.getData().birth = birth;
		final String newAge = age;
		String url = "p.php";
		String userSessionId = userBean.getData().session_id;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "SetUserInfo");
		params.put("session_id", userSessionId);
		params.put("age", age);
		params.put("gender", gender);
		params.put("birth", birth);
		// The parameters are put into the URL and are also sent as the params string.
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString= AppHttpUrlRequestCreator.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, new AppJsonResultObserver() {
			@Override
			public void doGetJsonResult(String jsonData) {
				userBean.getData().gender =gender;
				userBean.getData().age = newAge;
				AppContextUtil.setUserInfo(userBean);
				if(updateSex != null)
					updateSex.onGetNewSex();
				if(gender.equals("1"))
					tvGender.setText("男");
				else if(gender.equals("0"))
					tvGender.setText("女");
				else
					tvGender.setText("");

				tvBirthDay.setText(birth);
				menuDrawer.closeMenu();
			}
			@Override
			public boolean doParsingJsonData(String jsonData) {
				// Reports success only when the reply has code "1"; a reply that cannot be parsed
				// counts as failure.
				Boolean flag = false;
				try {
					com.go.core.utils.json.me.impl.JSONObject retJson = (com.go.core.utils.json.me.impl.JSONObject) JSONUtil.createJSONObject(jsonData);
					if (JSONUtil.hasKey("code", retJson)) {
						String ret = JSONUtil.getStringFromJson("code", retJson);
						if(ret.equals("1"))
							flag = true;
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
				return flag;
			}
		});
		packet.sendHttpRequestForJson(paramsString);		
	}

	/**
	 * Sends the nickname URL-encoded as UTF-8. The session id comes from a freshly loaded user
	 * record, but the success callback writes to the userBean field.
	 */
	private void sendSetNickNameHttpPacket(String nickName){
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		if(userBean != null ){
			try {
				nickName = URLEncoder.encode(nickName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
			}
			String userSessionId = userBean.getData().session_id;

			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "SetNick");
			params.put("nick",nickName);
			params.put("session_id", userSessionId);

			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString= AppHttpUrlRequestCreator.createRequestParamsString(params);

			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, new AppJsonResultObserver() {
				@Override
				public void doGetJsonResult(String jsonData) {
					AccountActivity.this.userBean.getData().name = strNickName;
					AppContextUtil.setUserInfo(AccountActivity.this.userBean);
					if (updateNick != null)
						updateNick.onGetNewNick();

					tvNickname.setText(strNickName);
					menuDrawer.closeMenu();
				}

				@Override
				public boolean doParsingJsonData(String jsonData) {
					Boolean flag = false;
					String jsonCode = "";
					try {
						JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
						if (JSONUtil.hasKey("code", jsonObj)) {
							jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
						}
						// Code "1" means success, "2" means the name is taken, and any other or
						// missing code shows a generic failure message.
						if (jsonCode.equals("1"))
							flag = true;
						else if (jsonCode.equals("2")) {
							UiThreadRunnableThrower.doThrow(new Runnable() {
								@Override
								public void run() {
									messageAccount(300, 40, "昵称已存在，请重新设置");
								}
							});

						} else {
							UiThreadRunnableThrower.doThrow(new Runnable() {
								@Override
								public void run() {
									messageAccount(300, 40, "设置昵称失败");
								}
							});
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
						flag = false;
					}
					return flag;
				}
			});

			packet.sendHttpRequestForJson(paramsString);

		}
	}

	/**
	 * Sends a password change. The URL is built before the old and new passwords are added, so
	 * they appear only in the params string and not in the URL.
	 */
	private void sendSetNewPasswordHttpPacket(final String passwordOld, final String passwordNew){

		String url = "p.php";
		String userSessionId = userBean.getData().session_id;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "SetPwd");
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		params.put("oldpwd",passwordOld);
		params.put("pwd",passwordNew);
		String paramsString= AppHttpUrlRequestCreator.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, new AppJsonResultObserver(){
			@Override
			public void doGetJsonResult(String jsonData) {
				// On success the cached password is replaced, so the next change is checked
				// against the new one.
				userBean.getData().password = passwordNew;
				AppContextUtil.setUserInfo(userBean);
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						messageAccount(240, 40, "密码设置成功");
					}
				});

				menuDrawer.closeMenu();
			}

			@Override
			public boolean doParsingJsonData(String jsonData) {
				Boolean flag = false;
				String jsonCode = "";
				try {
					JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
					if (JSONUtil.hasKey("code", jsonObj)) {
						jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
					}
					if (jsonCode.equals("1"))
						flag = true;
					else {
						UiThreadRunnableThrower.doThrow(new Runnable() {
							@Override
							public void run() {
								messageAccount(240, 40, "设置密码失败");
							}
						});
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
					flag = false;
				}
				return flag;
			}
		});

		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * 设置图片剪辑参数
	 */
	private void setIntentParams(Intent intent) {
		// Crop extras: square 1:1 aspect, 600 by 600 output, written as JPEG to photoUri instead
		// of being returned in the result intent, which is why postHandleIPhoto reads the file
		// back.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // x:y=1:1
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600); // 图片输出规格
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", getPhotoUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/**
	 * Sizes the drawer panel to the measured width of the account frame, then picks the panel
	 * layout by which settings row was tapped; the content-set listener in initMenuDrawer then
	 * wires and opens it.
	 */
	private final View.OnClickListener accountSetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int needWidth = accoutViewGroup.getMeasuredWidth();
			menuDrawer.setMenuSize(needWidth);

			if (v == tvBindAliPayTodo) {
				menuDrawer.setMenuView(R.layout.menu_account_bind_ali_pay_left);
			} else if (v == tvSetGenderTodo) {
				menuDrawer.setMenuView(R.layout.menu_account_set_gender_left);
			} else if (v == tvSetNicknameTodo) {
				menuDrawer.setMenuView(R.layout.menu_account_set_nickname_left);
			} else if (v == tvSetBirthdayTodo) {
				menuDrawer.setMenuView(R.layout.menu_account_set_birthday_left);
			} else if (v == tvSetPasswordTodo) {
				menuDrawer.setMenuView(R.layout.menu_account_set_password_left);
			}
		}
	};

	/**
	 * Shared by the back view of every panel to close the drawer.
	 */
	protected View.OnClickListener closeMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuDrawer.closeMenu();
		}
	};

	private void showAccountSetMessage(String msg){
		AppMsg appMsg = AppMsg.makeText(AccountActivity.this, msg, AppMsg.STYLE_INFO);
		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.setAlpha(180);
		appMsg.setDuration(1000);
		appMsg.show();
	}

	/**
	 * A single listener instance serves every avatar download.
	 */
	private final AvatarIconPreparedListener iconPreparedListener = new AvatarIconPreparedListener();
	/**
	 * Shows the avatar named in userBean. An empty name keeps the default image, a name with a
	 * local file is loaded from disk, and any other name is downloaded and shown once the listener
	 * hears the file was written.
	 */
	private void updateAvatarImage() {
		String imageName = userBean.getData().head;
		if (imageName.equals(""))
			return;
		
		if( AppFileManager.get().checkImageFileExit(imageName) ) {
			String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
			Drawable d = Drawable.createFromPath(pathName);
			ivPersonalAvatar.setImageDrawable(d);
		} else {
			new GetHttpImageBinaryPacket(imageName, imageName, iconPreparedListener).sendHttpRequestForBinary(null);
		}
	}

	private class AvatarIconPreparedListener extends AppFileObserverAdapter {
		@Override
		public void onWriteGwImageDataIntoFile() {
			// Reads the head name again at callback time, so it shows whichever avatar is current
			// when the file lands.
			String imageName = userBean.getData().head;
			// 根据图片文件名查找图片文件路径
			String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
			Drawable d = Drawable.createFromPath(pathName);
			ivPersonalAvatar.setImageDrawable(d);
		}
	}

	/**
	 * Tapping the avatar starts the gallery pick with crop, using type 0.
	 */
	private final View.OnClickListener imageViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doHandlerPhoto(0);
		}
	};

}
