/*
 * Lets a registered user enter an activation code and sends it with the stored phone number; if
 * the server accepts it, the app logs in again and opens OneGuide. initViews reads the user record
 * from the app context, and the phone, password and userBean fields it fills are shared by the
 * activation and login requests. On an accepted code the record is marked activated and written to
 * the context and the database, then the login request goes out. The login reply is parsed by Gson
 * into a new UserBean, which is stored again before the next screen starts. Activation results
 * appear in self-closing dialogs, and login results appear in short banners.
 */
package com.torbelia.app.activties;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;

/**
* @Description  : 验证码激活界面
*/
public class CheckKeyActivity extends CommonActivity {
  
  protected static final String TAG =RegisterActivity.class.getName();
  private String pwd;
  private Boolean bflagsucess =false;
  private final Gson gson = new Gson();
  private EditText edtActiveKey;
  private UserBean userBean;
  private SharedPreferences preferences;
  private SharedPreferences.Editor editor;
  private  AppMsg appMsg;
  /**
   * One observer instance handles the reply to every activation request this screen sends.
   */
  private final CheckKeyActivity.GetActiveKeyJsonObserver jsonGetActiveKeyObserver = new CheckKeyActivity.GetActiveKeyJsonObserver();
  private TextView tvActive;
  private String activeMsg;
  private String activeKey,phoneNumber;
  /**
   * Kept as a field, so a reply with no "code" key is judged by the previous reply's code.
   */
  private String jsonCode;
  private final CheckKeyActivity.LoginJsonObserver jsonLosginObserver = new CheckKeyActivity.LoginJsonObserver();
  private PopupDefinedDialog panelMsg;
  
  
  /**
   * Shows the code in a 130x40 dialog; the text has no "成功", so the dialog closes and the screen
   * stays open.
   */
  public void alertRegisterFailed(String errorCode) {
    final String msg ="激活失败,错误码:"+errorCode;
    messageCheck(130, 40, msg);
  }
  
  
  protected void alertActiveKeyEmpty() {
    final String msg ="激活码为空";
    messageCheck(130, 40, msg);
  }
  
  /**
   * Runs after the login reply. After 1500 ms it puts back the password read in initViews into the
   * user that parseJSONData replaced, then stores it again. OneGuide starts at once, before that
   * delayed store.
   */
  protected void alertActiveKeysucess(){
    bflagsucess=true;
    if (bflagsucess) {
      AppCommonUtils.get().delayExecute(new Runnable() {
        @Override
        public void run() {
          userBean.getData().password=pwd;
          restoreUserInfoIntoDB();
        }
      }, 1500);
    }
    
    goMainHome();
  }
  
  
  
  @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_key);
    title="激活码";
    initViews();
    initActionBar();
    
    getIntent();
  }
  /**
   * Shows msg in a popup of the given size and closes it 2000 ms after the content is added. If
   * msg contains "成功", the activity also finishes 1000 ms after that. For example, the activation
   * success text contains it, so this screen closes about 3 s after the dialog appears, while
   * failure texts leave it open for another try.
   */
  public void messageCheck(int itemWidth, int itemHeight,final String msg){
  
    final PopupDefinedDialog dialog = new PopupDefinedDialog(this, itemWidth, itemHeight);
    // Holds only the most recent dialog; each call overwrites it.
    panelMsg = dialog;
    panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
      @Override
      public void onAddedContent(View view) {
        TextView  mView= (TextView) view.findViewById(R.id.tv_message_user);
        mView.setText(msg);
        mView.setAlpha(0.8f);
       
        AppCommonUtils.get().delayExecute(new Runnable() {
          @Override
          public void run() {
            dialog.dismiss();
            if(msg.contains("成功")){
              AppCommonUtils.get().delayExecute(new Runnable() {
                @Override
                public void run() {
                  finish();
                }
              }, 1000);
            }
          
          }
        }, 2000);
      }
    });
    panelMsg.show(null);
  }
  /**
   * Wires the activate button: an empty field shows the empty-code dialog, and anything else is
   * sent. The single try covers every lookup, so a missing user or view is only logged and leaves
   * the later fields null.
   */
  private void initViews(){
    try {
    edtActiveKey = (EditText)findViewById(R.id.et_register_key);
    tvActive = (TextView) findViewById(R.id.tv_active);
    tvActive.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        activeKey=edtActiveKey.getText().toString();
        if(activeKey==null||activeKey.isEmpty()){
          alertActiveKeyEmpty();
        }
        else{
          sendActiveCodeHttpPacket();
          
        }
      }
    });
    userBean=AppContextUtil.getUserInfo();
    // phoneNumber and pwd are read once here; the activation uses the phone, the login both.
    phoneNumber=userBean.getData().phone;
    pwd=userBean.getData().password;
  }catch (Exception e) {
    Log.e(TAG,e.getMessage());
  }
    
  }
public void alertLoginSucess() {
    final String msg ="登录成功";
    showRegisterMessage(msg);
  }
  
  public void alertLoginFailed() {
    final String msg ="登录失败";
    showRegisterMessage(msg);
  }
  
  //激活成功
  public void alertActiveKeySuccessed() {
    final String msg ="激活成功，马上开启您的上游戏钱吧之旅！";
    messageCheck(320, 40, msg);
  }
  
  //激活失败
  public void alertActiveKeyFailed(String msg) {
   final String  msgs ="激活失败，激活码错误或者已使用。";
    messageCheck(320, 40, msgs);
  }
  
  
  /**
   * A "code" of "1" means accepted. For example, {"code":"1"} shows the success dialog, marks the
   * user activated, stores it and logs in. Any other value, such as "0", shows a fixed failure
   * text rather than the server's msg.
   */
  private void parseActiveKeyString(String jsonData){

    try{
      JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
      if(JSONUtil.hasKey("code", jsonObj)){
        jsonCode  = JSONUtil.getStringFromJson("code",   jsonObj);
    }
    if(!jsonCode.equals("1")){
      activeMsg=JSONUtil.getStringFromJson("msg",jsonObj);
      alertActiveKeyFailed(activeMsg);
    }else{
      activeMsg=JSONUtil.getStringFromJson("msg",jsonObj);
      alertActiveKeySuccessed();
    
      // The stored user is marked activated only on success, before it is written back; then
      // the user logs in again, which leads on to the newcomer's guide.
      userBean.getData().activate="1";
      restoreUserInfoIntoDB();
      sendHttpLoginPacket();
    }
    } catch (Exception e) {
      Log.e(TAG,e.getMessage());
    }

    
  }

  /**
   * Writes the same record to the app context and to the user table; it runs on activation
   * success, on the login reply, and once more 1.5 s later.
   */
  public void restoreUserInfoIntoDB(){
    AppContextUtil.setUserInfo(userBean);
    AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userBean);
  }
  
  public boolean parseJSONData(String jsonData) {
    boolean flag = false;
    
    try {
      final Type type = new TypeToken<UserBean>() {}.getType();
      // On success userBean is replaced by the parsed login response. Any Gson exception leaves
      // userBean as it was and shows the login failure message, as does a reply without user data.
      final UserBean parsed = gson.fromJson(jsonData, type);
      if (parsed != null && parsed.getData() != null) {
        userBean = parsed;
        flag = true;
      }
    } catch (Exception e) {
    }
   
    // The login banner is chosen here, and it reports success only when the reply carried user
    // data.
    if(!flag){
      alertLoginFailed();
    }else{
      alertLoginSucess();
    }
    return flag;
   
  }
  /**
   * Answers true for every reply; the accept-or-reject check happens in parseActiveKeyString.
   */
  private boolean parseActiveKeyJson(String jsonData){
    return true;
    
  }
  //向服务器发送数据
  protected void sendHttpLoginPacket() {
    final String url = "p.php";
    final HashMap<String, String> params = new HashMap<String, String>();
    params.put("c", "Public");
    params.put("a", "Login");  
    params.put("phone", phoneNumber);
    // The URL is built before pwd is added, so the password travels only in the params string
    // below, not in the URL.
    final String requestUrl =  AppHttpUrlRequestCreator.createGetRequestParams(url, params);
    params.put("pwd", pwd);
    final String requestParams =  AppHttpUrlRequestCreator.createRequestParamsString(params);
    
    final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(requestUrl, jsonLosginObserver);
    packet.sendHttpRequestForJson(requestParams);
  }
  public void sendActiveCodeHttpPacket() {
    final String url = "p.php";
    final HashMap<String, String> params = new HashMap<String, String>();
    try {
      // Replaces activeKey with its UTF-8 URL-encoded form, so "a b" becomes "a+b"; the next tap
      // reads the field again.
      activeKey = URLEncoder.encode(activeKey, "utf-8");
    } catch (UnsupportedEncodingException e) {
      Log.e(TAG,e.getMessage());
    }
    params.put("c", "Public");
    params.put("a", "ActivateUser");
    params.put("phone", phoneNumber);
    params.put("code", activeKey);
    // Unlike the login request, every parameter, the code included, appears in both the URL and
    // the params string.
    final String requestUrl =  AppHttpUrlRequestCreator.createGetRequestParams(url, params);
    
    final String requestParams =  AppHttpUrlRequestCreator.createRequestParamsString(params);
    final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(requestUrl, jsonGetActiveKeyObserver);
    packet.sendHttpRequestForJson(requestParams);
  
  
  }
  
  
  private void showRegisterMessage(String msg){
    // A new banner replaces appMsg on each call, and both login outcomes use the info style.
    appMsg = AppMsg.makeText(this, msg, AppMsg.STYLE_INFO);
    appMsg.setLayoutGravity(Gravity.TOP);
    //设置透明度;
    appMsg.setAlpha(180);
    // 设置显示时间;
    appMsg.setDuration(1000);
    appMsg.show();
  }
  
  /**
   * doParsingJsonData answers true through parseActiveKeyJson, and doGetJsonResult hands the raw
   * reply text to parseActiveKeyString.
   */
  class GetActiveKeyJsonObserver extends AppJsonResultObserverAdapter {

    @Override
    public void doGetJsonResult(String jsonData) {
          parseActiveKeyString(jsonData);
    }

    @Override
    public boolean doParsingJsonData(String jsonData) {
      return parseActiveKeyJson(jsonData);
    }

  }
  
  /**
   * doParsingJsonData parses the reply into userBean and shows the login banner, and
   * doGetJsonResult then stores the user and moves on to the next screen.
   */
  class LoginJsonObserver extends AppJsonResultObserverAdapter {

    @Override
    public void doGetJsonResult(String jsonData) {
      // the login response carries user data, so its body is not logged
      Log.i(TAG, "Get a parsed Json object");
      restoreUserInfoIntoDB();
      alertActiveKeysucess();
    }

    @Override
    public boolean doParsingJsonData(String jsonData) {
      return parseJSONData(jsonData);
    }

  }
  /**
   * Starts OneGuide without finishing this screen; the success dialog's delayed finish is what
   * closes it.
   */
  private void goMainHome(){
    final Intent intent = new Intent(this, OneGuide.class);
    startActivity(intent);
  }
  
  
  
  
  @Override
  protected void initActionBar() {
    getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
    // As in the other screens, this one flag replaces all display options, so only the custom view
    // shows.
    getSherlock().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

    final TextView tvActionBarTitle = (TextView)findViewById(R.id.tv_action_bar_title);
    // 菜单按钮
    ImageView ivActionbarMenu = (ImageView)findViewById(R.id.iv_action_bar_menu);
    ivActionbarMenu.setVisibility(View.INVISIBLE);
    tvActionBarTitle.setText(title);  

    // 后退按钮
    ImageView ivActionbarBack   =   (ImageView)findViewById(R.id.iv_action_bar_back);
    ivActionbarBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
  
}
