/*
 * Shows the preference mappings stored in the local database as a grid of icons, lets the user
 * pick three of them into slots A, B and C, and then submits the chosen tags to the server.
 * onCreate loads the mapping table twice. The first copy goes into mappingBeanlist and maps, which
 * are used for name-to-tag lookups. The second goes into staticBeanlist, which feeds the grid. A
 * grid click adds a tag to tagsList and a bean to userMasBeanlist, then fills the next empty slot;
 * a slot click undoes both. The OK button sends a DoNMas request, and DoNMasJsonObserver stores
 * the selection and moves on to RoleCreateNickImgActivity.
 */
package com.torbelia.app.activties;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RoleCreationPerferenceActivity extends CommonActivity {
	/**
	 * Static listener shared by every instance of this activity; it is notified after a successful
	 * submit, and only if other code has set it through setUpdatePerference.
	 */
	static UpdategetPreferenceListener updatePerference;
	public static UpdategetPreferenceListener getUpdatePerference() {
		return updatePerference;
	}

	public static void setUpdatePerference(UpdategetPreferenceListener updatePerference) {
		RoleCreationPerferenceActivity.updatePerference = updatePerference;
	}

	private GridView gvPerferenceAll;
	private HorizontalScrollView hlPerference;
    // 每个按钮项的 图片
    private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Grid source beans, refilled and sorted by initStaticsBeans.
	 */
	private final List<PerferenceItemBean> staticBeanlist = new ArrayList<PerferenceItemBean>();
	/**
	 * Beans the user has picked, in pick order; this list is what gets published to AppContextUtil
	 * on success.
	 */
	private List<PerferenceItemBean> userMasBeanlist = new ArrayList<PerferenceItemBean>();
	/**
	 * Every mapping as a bean, sorted by sort; getTagByName searches it to turn a displayed name
	 * back into a tag.
	 */
	private final List<PerferenceItemBean> mappingBeanlist = new ArrayList<PerferenceItemBean>();
	/**
	 * Tags currently chosen. The click handlers hold it to at most 3 entries, and OK requires
	 * exactly 3.
	 */
	List<String> tagsList = new ArrayList<String>(); 
	/**
	 * Image/text maps for the picked items, rebuilt on each pick; slot click handlers check
	 * membership here before clearing a slot.
	 */
	ArrayList<HashMap<String, Object>> lstImageItemadded;
	private ImageView rolePerferenceA;
	private ImageView rolePerferenceB;
	private ImageView rolePerferenceC;
	private TextView tvInfoA;
	private TextView tvInfoB;
	private TextView tvInfoC;
	private TextView tvOk;

	private final DoNMasJsonObserver commitNMasJsonObserver = new DoNMasJsonObserver();
	private SharedPreferences preferences;
	private String jsonCode;
	/**
	 * Raw mapping rows from initMapplingBeans; createPerferenceItemFormKey looks up tags here, so
	 * it must be filled before any grid click.
	 */
	List<MappingBean.Data.Mapping> maps ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_creation_perference);
		// Hides the menu and sets the title for CommonActivity before initActionBar reads them.
		isShowMenu = false;
		title = this.getResources().getString(R.string.role_creation_one_title);
		initActionBar();

		// Must run before initViews, because the click handlers depend on maps and
		// mappingBeanlist.
		initMapplingBeans();
		initViews();
	}
	/**
	 * Returns true only when the response's "code" value is the string "1". If the key is absent,
	 * jsonCode stays null, the equals call throws, and the empty catch turns that into false, as
	 * it does for any parse failure.
	 */
	private boolean parseDoNMasJson(final String jsonData) {
		Boolean flag = false;
		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if(jsonCode.equals("1")){
				flag = true;
				return flag;
			}
		} catch (final Exception e) {
		}
		return flag;
	}
	/**
	 * Copies every mapping row into mappingBeanlist, replacing any earlier contents. If the
	 * database has no MappingBean, both maps and the list stay as they were.
	 */
	private void initMapplingBeans(){
		final MappingBean mappingBean = AppDatabaseManager.get().getMappingTable().getMappingBean();
		if(mappingBean!=null){
			maps = mappingBean.getData().maps;
			final int mapsSize =maps.size();
			
			mappingBeanlist.clear();
			for(int i = 0 ;i<mapsSize ; i++){
				final PerferenceItemBean bean = new PerferenceItemBean();
				bean.setName(maps.get(i).mapName);
				bean.setIcon(maps.get(i).mapIcon);
				bean.setTag(maps.get(i).tag);
				bean.setSort(maps.get(i).sort);
				mappingBeanlist.add(bean);
			}
			Collections.sort(mappingBeanlist, new Comparator<PerferenceItemBean>(){

				@Override
				public int compare(final PerferenceItemBean arg0, final PerferenceItemBean arg1) {
					// Sorts on the integer value of the sort string, so "2" comes before "10",
					// which plain string order would reverse.
					final int sort0 = Integer.parseInt(arg0.getSort());
					final int sort1 = Integer.parseInt(arg1.getSort());
					return sort0>sort1?1:(sort0<sort1?-1:0);
				}} );
		}
	}

	private void initViews(){
		final LinearLayout linearLayout_gridtableLayout = (LinearLayout)findViewById(R.id.linearLayout_gridtableLayout);
		// Gives the grid container a fixed width of 2380 and the parent's full height.
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(2380, FrameLayout.LayoutParams.FILL_PARENT);
		linearLayout_gridtableLayout.setLayoutParams(lp);

		gvPerferenceAll = (GridView) findViewById(R.id.gv_perference_all);

		initStaticsBeans();


		final Class<R.drawable> drawableClazz = R.drawable.class;

		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Builds one adapter row per grid bean, pairing its drawable id with its name; the row
		// order follows staticBeanlist's sorted order.
		for (int i = 0; i < staticBeanlist.size(); i++) {
			final PerferenceItemBean bean = staticBeanlist.get(i);

			int resId = 0;
			try {
				resId = -1;
				final String tagName = bean.getTag();
				// A tag whose first character is an ASCII uppercase letter (code point 65–90) is
				// lowercased and doubled around an underscore, so tag "A" looks up the field a_a;
				// any other tag, such as "ab", is used as the field name unchanged.
				final int codeInt = tagName.codePointAt(0);
				String tagTranslate;
				if(codeInt>=65 && codeInt<=90){
					tagTranslate = new StringBuilder(String.valueOf(tagName.toLowerCase())).append("_").append(tagName.toLowerCase()).toString();
				}else{
					tagTranslate = tagName;
				}
				// Looks up the drawable id by reflection on the static fields of R.drawable. If
				// the name has no field, the exception is caught and resId stays -1.
				final Field resField = drawableClazz.getDeclaredField(tagTranslate);
				if(resField!=null)
					resId =resField.getInt(drawableClazz);
			} catch (final NoSuchFieldException e) {
			} catch (final IllegalAccessException e) {
			} catch (final IllegalArgumentException e) {
			}
			// Any tag with no matching drawable falls back to R.drawable.f.
			if (resId==-1) {
				resId = R.drawable.f;
			}
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", resId);// 添加图像资源的ID
			map.put("ItemText", ""+bean.getName());
			lstImageItem.add(map);
		}



		// Binds ItemImage to the logo ImageView and ItemText to the label TextView in each
		// list_item_my_preference cell.
		final SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,// 数据来源
				R.layout.list_item_my_preference,// item的XML实现

				new String[]{"ItemImage", "ItemText"},
				new int[]{R.id.iv_my_preference_logo,R.id.tv_my_preference_label});

		gvPerferenceAll.setAdapter(saImageItems);

		//		GridView item clickListener         	
		gvPerferenceAll.setOnItemClickListener(new ItemClickListener());




		tvOk = (TextView) findViewById(R.id.tv_perference_role_ok);

		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Fewer than three picks shows a popup instead of submitting.
				if(tagsList.size()<3){
					UiThreadRunnableThrower.doThrow(new Runnable(){

						@Override
						public void run() {
							messageMyPreference(240,40, "请选择3个偏好");
						}});
				}
				else{
					sendCommitNMasHttpPacket(tagsList);
				}
			}
		});
	}
	/**
	 * Builds a GET request to p.php with c=U, a=DoNMas, the session id and one indexed attrs entry
	 * per tag. For example, tags [x, y, z] become attrs[0]=x, attrs[1]=y and attrs[2]=z. If no
	 * user is logged in, nothing is sent.
	 */
	private void sendCommitNMasHttpPacket(final List<String> tags){
		String url= "p.php";
		final UserBean userBean = AppContextUtil.getUserInfo();
		if(userBean!=null){
			final String userSessionId = userBean.getData().session_id;
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "DoNMas");

			params.put("session_id", userSessionId);
			int i=0;
			for(final String tag : tags){
				params.put("attrs["+String.valueOf(i)+"]", tag);
				i++;
			}

			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			final String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
			// The response goes to commitNMasJsonObserver, which parses it and handles navigation.
			final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, commitNMasJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	}

	/**
	 * Runs after each grid pick with the newly picked tag. It rebuilds tagsList and
	 * lstImageItemadded from userMasBeanlist, then shows the item for curTag in the first slot
	 * whose view tag is null. If userMasBeanlist is empty, it returns after only looking up the
	 * views.
	 */
	private void initOtherViews(final String curTag){
		rolePerferenceA = (ImageView)findViewById(R.id.role_perference_a);
		rolePerferenceB = (ImageView)findViewById(R.id.role_perference_b);
		rolePerferenceC = (ImageView)findViewById(R.id.role_perference_c);
		tvInfoA = (TextView)findViewById(R.id.tv_perference_info_a);
		tvInfoB = (TextView)findViewById(R.id.tv_perference_info_b);
		tvInfoC = (TextView)findViewById(R.id.tv_perference_info_c);
		if(userMasBeanlist==null||userMasBeanlist.size()==0)
			return;

		// tagsList is rebuilt here from userMasBeanlist, so a tag added by the click handler
		// survives only if createPerferenceItemFormKey actually added its bean.
		tagsList.clear();

		final Class<R.drawable> drawableClazz = R.drawable.class;
		lstImageItemadded = new ArrayList<HashMap<String, Object>>();

		final List<String> tList = new ArrayList<String>();
		HashMap<String, Object> curMap = new HashMap<String, Object>();
		for (int i = 0; i < userMasBeanlist.size(); i++) {
			final PerferenceItemBean bean = userMasBeanlist.get(i);
			tagsList.add(bean.getTag());
			tList.add(bean.getTag());
			int resId = 0;
			try {
				resId = -1;
				final String tagName = bean.getTag();
				final int codeInt = tagName.codePointAt(0);
				String tagTranslate;
				if(codeInt>=65 && codeInt<=90){
					tagTranslate = new StringBuilder(String.valueOf(tagName.toLowerCase())).append("_").append(tagName.toLowerCase()).toString();
				}else{
					tagTranslate = tagName;
				}
				final Field resField = drawableClazz.getDeclaredField(tagTranslate);
				if(resField!=null)
					resId =resField.getInt(drawableClazz);
			} catch (final NoSuchFieldException e) {
			} catch (final IllegalAccessException e) {
			} catch (final IllegalArgumentException e) {
			}
			if (resId==-1) {
				resId = R.drawable.f;
			}
			final HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", resId);// 添加图像资源的ID
			map.put("ItemText", ""+bean.getName());
			lstImageItemadded.add(map);

			// Remembers the map for the tag just picked; only this map is placed into a slot
			// below.
			if(curTag.equals(bean.getTag().toString())){
				curMap = map;
			}
		}



		lstImageItemadded.size();
		// The view tag marks a slot as occupied. Slots fill in A, B, C order, and a slot freed by
		// a click is refilled before any later one.
		if(rolePerferenceA.getTag()==null){
			final int icon = (Integer) curMap.get("ItemImage");
			final String info = (String) curMap.get("ItemText");
			rolePerferenceA.setImageResource(icon);
			tvInfoA.setText(info);
			rolePerferenceA.setTag(curMap);
		}else if(rolePerferenceB.getTag()==null){
			final int icon = (Integer) curMap.get("ItemImage");
			final String info = (String) curMap.get("ItemText");
			rolePerferenceB.setImageResource(icon);
			tvInfoB.setText(info);
			rolePerferenceB.setTag(curMap);
		}
		else if(rolePerferenceC.getTag()==null){
			final int icon = (Integer) curMap.get("ItemImage");
			final String info = (String) curMap.get("ItemText");
			rolePerferenceC.setImageResource(icon);
			tvInfoC.setText(info);
			rolePerferenceC.setTag(curMap);
		}

		lstImageItemadded.size();
		// A slot's stored map comes from an earlier call, but lstImageItemadded is a new list.
		// contains still matches because HashMap equality compares contents, that is, the same
		// image id and text. For an empty slot, the tag is null and nothing happens.
		rolePerferenceA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(lstImageItemadded.size()>0){
					@SuppressWarnings("unchecked")
					final HashMap<String, Object> m = (HashMap<String, Object>) rolePerferenceA.getTag();
					if(lstImageItemadded.contains(m)){
						lstImageItemadded.remove(m);
						rolePerferenceA.setImageResource(0);
						// The tag is recovered from the displayed name, and the matching bean and
						// tag are then dropped so the slot can be picked again.
						final String tag = getTagByName(tvInfoA.getText().toString());
						removePerferenceItemFormKey(tag);
						tagsList.remove(tag);
						tvInfoA.setText("");
						rolePerferenceA.setTag(null);
					}
				}
			}
		});

		rolePerferenceB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(lstImageItemadded.size()>0){
					@SuppressWarnings("unchecked")
					final HashMap<String, Object> m = (HashMap<String, Object>) rolePerferenceB.getTag();
					if(lstImageItemadded.contains(m)){
						final String tag = getTagByName(tvInfoB.getText().toString());
						removePerferenceItemFormKey(tag);
						tagsList.remove(tag);
						lstImageItemadded.remove(m);
						rolePerferenceB.setImageResource(0);
						tvInfoB.setText("");
						rolePerferenceB.setTag(null);
					}
				}
			}
		});

		rolePerferenceC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(lstImageItemadded.size()>0){
					@SuppressWarnings("unchecked")
					final HashMap<String, Object> m = (HashMap<String, Object>) rolePerferenceC.getTag();
					if(lstImageItemadded.contains(m)){
						final String tag = getTagByName(tvInfoC.getText().toString());
						removePerferenceItemFormKey(tag);
						tagsList.remove(tag);
						lstImageItemadded.remove(m);
						rolePerferenceC.setImageResource(0);
						tvInfoC.setText("");
						rolePerferenceC.setTag(null);
					}
				}
			}
		});

	}

	/**
	 * Removes the first bean in userMasBeanlist whose tag equals the given tag. Any exception is
	 * swallowed.
	 */
	private void removePerferenceItemFormKey(final String tag){
		try {
			int index = 0;
			for(int i =0;i<userMasBeanlist.size(); i++){
				final PerferenceItemBean bean = userMasBeanlist.get(i);
				if(tag.equals(bean.getTag())){
					index = i;
					break;
				}
			}
			if(userMasBeanlist.size()>0){
				userMasBeanlist.remove(index);
			}


		} catch (final Exception e) {

		}
	}

	
	/**
	 * Finds the mapping row whose tag equals mapKey and appends a matching bean to
	 * userMasBeanlist. An unknown key adds nothing.
	 */
	private void createPerferenceItemFormKey(final String mapKey,List<MappingBean.Data.Mapping> maps) {
		final PerferenceItemBean bean = new PerferenceItemBean();
		MappingBean.Data.Mapping tmpMapping = null;
		for(int i = 0 ;i<maps.size(); i++){
			final MappingBean.Data.Mapping map = maps.get(i);
			if(mapKey.equals(map.tag)){
				tmpMapping = map;
				break;
			}
		}

		if(tmpMapping!=null){
			bean.setName(tmpMapping.mapName);
			bean.setIcon(tmpMapping.mapIcon);
			bean.setSort(tmpMapping.sort);
			bean.setTag(mapKey);
			userMasBeanlist.add(bean);
		}
	}
	/**
	 * Case-insensitive name match against mappingBeanlist; the first match wins, and an empty
	 * string is returned when no name matches.
	 */
	private String getTagByName(final String name){
		String tag = "";
		for(int i = 0 ;i<mappingBeanlist.size(); i++ ){
			final PerferenceItemBean userBean = mappingBeanlist.get(i);
			if(userBean.getName().equalsIgnoreCase(name)){
				tag = userBean.getTag();
				break;
			}
		}
		userMasBeanlist.size();

		return tag;
	}
	/**
	 * Handles grid clicks. It refuses a fourth pick and refuses a duplicate tag; otherwise it
	 * records the tag, creates its bean, and refreshes the slots, in that order.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(final AdapterView<?> arg0,//The AdapterView where the click happened
				final View arg1,//The view within the AdapterView that was clicked
				final int arg2,//The position of the view in the adapter
				final long arg3//The row id of the item that was clicked
					)
		{
			//在本例中arg2=arg3
			if(tagsList.size()==3){
				UiThreadRunnableThrower.doThrow(new Runnable(){

					@Override
					public void run() {
						messageMyPreference(240,40, "最多选择3个偏好");
					}});
			}else {
				@SuppressWarnings("unchecked")
				final HashMap<String, Object> item=(HashMap<String, Object>) arg0.getItemAtPosition(arg2);
				// Sets the activity title to the picked item's label.
				setTitle((String) item.get("ItemText"));

				final String tag = getTagByName(item.get("ItemText").toString());
				if(tagsList.contains(tag)){
					messageMyPreference(240, 40, "不能重复选择");	
				}else{
					tagsList.add(tag);
					createPerferenceItemFormKey(tag,maps);
					initOtherViews(tag);	
				}
			}

		}
	}
	//	自定义弹出面板信息提示
	public void messageMyPreference(final int width,final int height,final String msg){
		final PopupDefinedDialog panelMsg = new PopupDefinedDialog(this, width, height);

		panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
			@Override
			public void onAddedContent(final View view) {
				final TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
				tvMessageUser.setText(msg);
				tvMessageUser.setAlpha((float) 0.8);

				AppCommonUtils.get().delayExecute(new Runnable() {
					@Override
					public void run() {
						panelMsg.dismiss();
					}
				}, 2000L);
			}
		});
		// The popup is shown before the dismiss timer starts, since the timer is scheduled from
		// the content callback.
		panelMsg.show(null);
	}



	/**
	 * Fills staticBeanlist from the mapping table and sorts it numerically by sort. Rows whose
	 * name already appears in userMasBeanlist are skipped; during onCreate that list is still
	 * empty, so every row is kept.
	 */
	private void initStaticsBeans() {
		final MappingBean mappingBean = AppDatabaseManager.get().getMappingTable().getMappingBean();
		if(mappingBean!=null){
			final List<MappingBean.Data.Mapping> maps = mappingBean.getData().maps;
			final int mapsSize =maps.size();
			staticBeanlist.clear();
			for(int i = 0 ;i<mapsSize ; i++){
				final PerferenceItemBean bean = new PerferenceItemBean();
				bean.setName(maps.get(i).mapName);
				bean.setIcon(maps.get(i).mapIcon);
				bean.setTag(maps.get(i).tag);
				bean.setSort(maps.get(i).sort);
				if(!isContainThisTag(bean)){
					staticBeanlist.add(bean);	
				}

			}
			Collections.sort(staticBeanlist, new Comparator<PerferenceItemBean>(){

				@Override
				public int compare(final PerferenceItemBean arg0, final PerferenceItemBean arg1) {
					final int sort0 = Integer.parseInt(arg0.getSort());
					final int sort1 = Integer.parseInt(arg1.getSort());
					return sort0>sort1?1:(sort0<sort1?-1:0);
				}} );
		}
	}
	/**
	 * Compares by name, ignoring case, not by tag.
	 */
	private boolean isContainThisTag(final PerferenceItemBean bean){
		boolean flag = false;
		final String tagName = bean.getName();
		if(userMasBeanlist!=null){

			for(int i = 0 ;i<userMasBeanlist.size(); i++ ){
				final PerferenceItemBean userBean = userMasBeanlist.get(i);
				if(userBean.getName().equalsIgnoreCase(tagName)){
					flag = true;
					break;
				}
			}

			return flag;
		}else{
			return flag;
		}

	}
	/**
	 * Callback used to tell other screens that the saved preferences have changed.
	 */
	public interface UpdategetPreferenceListener{
		public void onGetNewPerference();
	}


	@Override
	protected void initActionBar() {
		//		ActionBar: switch to customnavigation mode, make the back button and title disappear     	
		this.getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// Switches the action bar to a custom layout, whose title, menu and back views are looked
		// up right after.
		this.getSherlock().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);
		final TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		final ImageView ivActionBarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionBarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		final ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Chooses the previous screen from the stored gender value: "0" opens
				// RoleCreationBirthdayWoManActivity, "1" opens RoleCreationBirthdayManActivity,
				// and "2" or any other value leaves this screen open.
				final String sex = AppContextUtil.getUserInfo().getData().gender.toString() ;
				if(sex.equals("0")){
					final Intent intent = new Intent(RoleCreationPerferenceActivity.this, RoleCreationBirthdayWoManActivity.class);
					startActivity(intent);
					finish();
				}else if(sex.equals("1")){
					final Intent intent = new Intent(RoleCreationPerferenceActivity.this, RoleCreationBirthdayManActivity.class);
					startActivity(intent);									
					finish();
				}else if(sex.equals("2")){

				}
			}
		});
	}

	/**
	 * Handles the DoNMas response: doParsingJsonData decides success from the "code" field, and
	 * doGetJsonResult acts on the result.
	 */
	private class DoNMasJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(final String jsonData) {
			// Publishes the picked beans before notifying the listener, so the listener can read
			// them through AppContextUtil.
			AppContextUtil.setUserMasBeanlist(userMasBeanlist);
			
			if(updatePerference!=null){

				updatePerference.onGetNewPerference();
			}
			
			// Moves on to RoleCreateNickImgActivity and finishes this screen.
			final Intent intent = new Intent(RoleCreationPerferenceActivity.this, RoleCreateNickImgActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public boolean doParsingJsonData(final String jsonData) {
			// A null response counts as a failure before any parsing is attempted.
			if (jsonData == null) {
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			boolean flag = false;
			try {
				flag = parseDoNMasJson(jsonData);
			} catch (final JSONException e) {
			}
			return flag;
		}
	}
}
