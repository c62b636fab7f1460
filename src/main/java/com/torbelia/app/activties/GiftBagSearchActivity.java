/*
 * Gift search screen that loads two game lists from the server and lets the user pick a game,
 * either from a rotating grid of nine hot-game names or from a comma-tokenized autocomplete box.
 * onCreate binds the views, then sends a HotGame request and a SGameName request, and each reply
 * is parsed by its own observer into GameObject entries by matching JSON keys to field names. Hot
 * games fill hotGameList and are shown nine at a time by refreshHotGameTextView. All game names
 * fill gameList, which then becomes listGamesStr and the name-to-id map ht_game behind the
 * autocomplete. Every game tap looks up the id in ht_game and opens the detail screen with it,
 * while the search icon passes the raw typed text instead.
 */
package com.torbelia.app.activties;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftBagSearchActivity extends CommonActivity {
    /**
     * Nine hot-game name slots, filled in order tv1..tv9 by refreshHotGameTextView; each slot's
     * click handler maps its shown text back to an id through ht_game.
     */
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;
    private LinearLayout tvchange;
    /**
     * Null until the all-game-names reply reaches refreshResultList, which looks it up and wires
     * its adapter and listeners.
     */
    private MultiAutoCompleteTextView multiutoGiftSearch;
    private String content;
    private LinearLayout llHotSearchContent;
    private RelativeLayout rlGiftSearch;
    private ArrayAdapter<String> multiAutoTextViewAdapter;

    /**
     * Backing list of the autocomplete adapter; initSearchResult appends one appname per parsed
     * game.
     */
    private List<String> listGamesStr = new ArrayList<String>();

    /**
     * Read once when the activity object is built; both requests send its session_id.
     */
    private UserBean userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();

    /**
     * Extra key for the raw text typed in the search box, sent to GiftSearchButtonDetailActivity.
     */
    public static final String Gift_SEARCH_CONDITION_BUNDLE = "giftSearch_condition_bundle";
    /**
     * Extra key for a game _id, sent to GiftSearchMultiAutoDetailActivity by autocomplete picks
     * and by hot-name taps alike.
     */
    public static final String GiftSEARCH_CONDITION_BUNDLE = "gift_search_condition_bundle";
    public static final String Gift_SEARCH_LIST_CONDITION_BUNDLE = "giftSearch_list_condition_bundle";

    private GiftSearchActivityJsonObserver giftbagSearchObserver = new GiftSearchActivityJsonObserver();

    /**
     * Handles the SGameName reply: parsing fills gameList, and the result callback turns it into
     * the autocomplete list and sets up the box.
     */
    private class GiftSearchActivityJsonObserver extends
            AppJsonResultObserverAdapter {

        @Override
        public void doGetJsonResult(String result) {

            // initSearchResult must run first so that listGamesStr and ht_game hold the names
            // before refreshResultList builds the adapter from them.
            GiftBagSearchActivity.this.initSearchResult();

            GiftBagSearchActivity.this.refreshResultList();
        }

        @Override
        public boolean doParsingJsonData(String jsonData) {

            if (null == jsonData) {
                return false;
            }

            Log.e("beginto parse a Json-String", jsonData);

            boolean ret = false;

            // A JSONException leaves ret false; other exception types thrown while parsing are not
            // caught here.
            try {
                ret = GiftBagSearchActivity.this.parseJSONData(jsonData);
            } catch (JSONException e) {}
            return ret;
        }
    }

    private HotGamesActivityJsonObserver hotGameJsonObserver = new HotGamesActivityJsonObserver();

    /**
     * Handles the HotGame reply: parsing fills hotGameList, and the result callback shows its
     * first nine names.
     */
    private class HotGamesActivityJsonObserver extends
            AppJsonResultObserverAdapter {

        @Override
        public void doGetJsonResult(String result) {

            GiftBagSearchActivity.this.refreshHotGameTextView();
        }

        @Override
        public boolean doParsingJsonData(String jsonData) {

            if (null == jsonData) {
                return false;
            }

            Log.e("beginto parse a Json-String", jsonData);

            boolean ret = false;

            try {
                ret = GiftBagSearchActivity.this.parseHotGamesJSONData(jsonData);
            } catch (JSONException e) {}
            return ret;
        }
    }

    /**
     * Accepts a reply whose code is "1" or "2" and whose data is an object mapping any key to a
     * game encoded as a JSON string, such as data {"0": "<game JSON>"}. Returns false when code is
     * missing or different, or when data is missing, not an object or has no keys. Returns true
     * once every entry has been handed to handleHotGameBean, even if some entries were dropped
     * there.
     */
    public boolean parseHotGamesJSONData(String jsonData) {

        Boolean bret = false;

        JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

        String code = "";

        if (JSONUtil.hasKey("code", jsonObj)) {
            code = JSONUtil.getStringFromJson("code", jsonObj);
        }

        if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2")) {
            // success data
            if (JSONUtil.hasKey("data", jsonObj)) {
                JSONObject dataJsonObj;
                try {
                    // data is removed from jsonObj as it is read; a value that is not an object
                    // throws on the cast and gives false.
                    dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
                } catch (Exception e) {
                    return bret;
                }

                Enumeration<String> dataKeys = dataJsonObj.keys();
                // An empty data object counts as failure, not as an empty list.
                if (!dataKeys.hasMoreElements()) {
                    return bret;
                }
                while (dataKeys.hasMoreElements()) {
                    String key = dataKeys.nextElement();
                    // Each value is read as a string and parsed again, so each game arrives as its
                    // own encoded JSON object.
                    String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);
                    JSONObject beanJsonObj = (JSONObject) JSONUtil.createJSONObject(currentData);

                    handleHotGameBean(beanJsonObj);
                }
                bret = true;
            }
        }

        return bret;
    }

    /**
     * Same reply shape and success rules as parseHotGamesJSONData, but entries go to gameList
     * through handleGameBean.
     */
    public boolean parseJSONData(String jsonData) {

        Boolean bret = false;

        JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

        String code = "";

        if (JSONUtil.hasKey("code", jsonObj)) {
            code = JSONUtil.getStringFromJson("code", jsonObj);
        }

        if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2")) {
            // success data
            if (JSONUtil.hasKey("data", jsonObj)) {
                // ht_Hotgame is cleared here, before data is read, even if data then turns out
                // empty or malformed.
                ht_Hotgame.clear();
                JSONObject dataJsonObj;
                try {
                    dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
                } catch (Exception e) {
                    return bret;
                }

                Enumeration<String> dataKeys = dataJsonObj.keys();
                if (!dataKeys.hasMoreElements()) {
                    return bret;
                }
                while (dataKeys.hasMoreElements()) {
                    String key = dataKeys.nextElement();
                    String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);
                    JSONObject beanJsonObj = (JSONObject) JSONUtil.createJSONObject(currentData);

                    handleGameBean(beanJsonObj);
                }
                bret = true;
            }
        }

        return bret;
    }

    /**
     * The field names double as JSON keys, because the bean handlers copy any key that matches a
     * declared field name. Both default to an empty string, so a missing key gives an empty name
     * or id rather than null.
     */
    private class GameObject {
        public String _id;
        public String appname;

        public GameObject() {
            _id = "";
            appname = "";
        }
    }

    /**
     * Games from the SGameName reply, in the order the data keys were enumerated; initSearchResult
     * copies them into listGamesStr and ht_game.
     */
    private final List<GameObject> gameList = new ArrayList<GameObject>();

    /**
     * Hot games from the HotGame reply; refreshHotGameTextView pages through this list nine at a
     * time.
     */
    private final List<GameObject> hotGameList = new ArrayList<GameObject>();

    /**
     * Both map appname to _id; a repeated appname keeps the _id of the last entry put.
     */
    private Map ht_game = new HashMap();
    private Map ht_Hotgame = new HashMap();

    /**
     * Builds one GameObject by reflection and adds it to hotGameList and ht_Hotgame, removing
     * matched keys from beanJsonObj as they are copied. Any exception, such as a failing
     * field.set, is swallowed and that entry is skipped, so one bad entry does not stop the loop
     * in parseHotGamesJSONData.
     */
    private void handleHotGameBean(JSONObject beanJsonObj) {
        try {
            GameObject actBean = new GameObject();
            Class<?> beanClazz = (Class<?>) GameObject.class;
            Field[] fields = beanClazz.getDeclaredFields();
            for (Field field : fields) {
                String fieldName = field.getName();
                if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
                    String value = JSONUtil
                            .getStringFromJsonThenRemove(fieldName, beanJsonObj);
                    field.set(actBean, value);
                }
            }

            if (actBean != null) {
                hotGameList.add(actBean);
                ht_Hotgame.put(actBean.appname, actBean._id);
            }

        } catch (Exception e) {}

    }

    /**
     * Same reflective copy as handleHotGameBean, but the result goes only to gameList; the
     * name-to-id map for these games is built later in initSearchResult.
     */
    private void handleGameBean(JSONObject beanJsonObj) {
        try {
            GameObject actBean = new GameObject();
            Class<?> beanClazz = (Class<?>) GameObject.class;
            Field[] fields = beanClazz.getDeclaredFields();
            for (Field field : fields) {
                String fieldName = field.getName();
                if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
                    String value = JSONUtil
                            .getStringFromJsonThenRemove(fieldName, beanJsonObj);
                    field.set(actBean, value);
                }
            }

            if (actBean != null) {
                gameList.add(actBean);
            }
        } catch (Exception e) {}
    }

    /**
     * Copies every parsed game into the autocomplete list and ht_game. Nothing is cleared first,
     * so running it again over the same gameList would add each name to listGamesStr a second
     * time.
     */
    private void initSearchResult() {

        for (int i = 0; i < gameList.size(); i++) {
            GameObject gmObject = gameList.get(i);

            listGamesStr.add(gmObject.appname);
            ht_game.put(gmObject.appname, gmObject._id);
        }

    }

    /**
     * initViews and initAllTextView run before the requests, so the hot-search block and the nine
     * TextViews exist when a reply calls refreshHotGameTextView. Hot-name taps find an id only
     * after the SGameName reply has filled ht_game; until then the id extra is null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_bag_search);

        initViews();
        this.initAllTextView();
        this.initActionBar();
        this.sendHttpGetHotNames("1");
        this.sendHttpGetAllGameNames();

    }

    /**
     * Finds and configures the search box once game names are loaded. A threshold of 1 shows
     * suggestions after one typed character, and CommaTokenizer matches only the text after the
     * last comma, so typing "a, b" suggests names for "b".
     */
    private void refreshResultList() {
        multiutoGiftSearch = (MultiAutoCompleteTextView) findViewById(R.id.multiuto_gift_search);

        multiutoGiftSearch.setThreshold(1);
        multiutoGiftSearch.setDropDownBackgroundResource(R.color.white);
        multiutoGiftSearch.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // The adapter wraps listGamesStr itself, so it offers the names initSearchResult added.
        multiAutoTextViewAdapter = new ArrayAdapter<String>(GiftBagSearchActivity.this,
                R.layout.completetextview_item, listGamesStr);
        multiutoGiftSearch.setAdapter(multiAutoTextViewAdapter);

        // Shows the hot-search block only while the box is empty, and hides it as soon as any text
        // is typed or set.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = multiutoGiftSearch.getText().toString();

                if (content.equalsIgnoreCase("")) {
                    llHotSearchContent.setVisibility(View.VISIBLE);
                } else {
                    llHotSearchContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        multiutoGiftSearch.addTextChangedListener(textWatcher);

        multiutoGiftSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // CommaTokenizer appends a comma and a space after a picked suggestion, so the
                // chosen name is read from the adapter at the picked position. Only that name is
                // kept in the box and looked up in ht_game.
                String subString = (String) parent.getItemAtPosition(position);
                String gameID = (String) ht_game.get(subString);

                multiutoGiftSearch.setText(subString);
                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                Bundle bundle = new Bundle();
                // The id goes under GiftSEARCH_CONDITION_BUNDLE, the same key the hot-name taps
                // use.
                bundle.putString(GiftSEARCH_CONDITION_BUNDLE, gameID);
                intent.putExtras(bundle);

                startActivity(intent);
            }

        });

        ImageView ivGiftTitleSearch = (ImageView) findViewById(R.id.iv_gift_title_search);
        ivGiftTitleSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The box text is passed as typed, commas and spaces included, with no lookup in
                // ht_game.
                String content = multiutoGiftSearch.getText().toString();

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchButtonDetailActivity.class);
                intent.putExtra(Gift_SEARCH_CONDITION_BUNDLE, content);
                startActivity(intent);

            }
        });

    }

    /**
     * Lets onResume skip clearing the box on the first resume after onCreate.
     */
    private boolean ifFirstResume = true;

    @Override
    protected void onResume() {

        // the search box only exists once the game names have been loaded
        if (!ifFirstResume && multiutoGiftSearch != null) {
            // Clearing the box on return from a detail screen fires the TextWatcher, which shows
            // the hot-search block again.
            multiutoGiftSearch.setText("");
        }
        ifFirstResume = false;
        super.onResume();
    }

    /**
     * tvchange acts as a next-page control: each tap shows the next nine hot games and wraps to
     * the start after the last one.
     */
    private void initViews() {
        llHotSearchContent = (LinearLayout) findViewById(R.id.ll_hot_search_content);
        rlGiftSearch = (RelativeLayout) findViewById(R.id.rl_gift_search);
        this.tvchange = (LinearLayout) findViewById(R.id.ll_gift_search_refresh);

        this.tvchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                refreshHotGameTextView();
            }
        });

    }

    @Override
    protected void initActionBar() {
        getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
        getSherlock().getActionBar()
                .setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSherlock().getActionBar().setCustomView(R.layout.include_search_gift_title);
        // The back icon lives in the custom title layout, so it is looked up after setCustomView
        // has put that layout in the action bar.
        ImageView ivSearchBarBack = (ImageView) findViewById(R.id.iv_search_bar_back);
        ivSearchBarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Requests every game name with c=Gift, a=SGameName and the session id. The same params go
     * into both the URL query and the separate params string sent with the request.
     */
    private void sendHttpGetAllGameNames() {

        String url = "p.php";
        String userSessionId = userBean.getData().session_id;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "Gift");
        params.put("a", "SGameName");
        params.put("session_id", userSessionId);
        url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
        String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
        GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
                giftbagSearchObserver);
        packet.sendHttpRequestForJson(paramsString);
    }

    /**
     * Requests one page of hot games (a=HotGame) with num fixed at 100 and currentpage from the
     * caller; onCreate asks only for page 1.
     */
    private void sendHttpGetHotNames(String curPage) {

        String url = "p.php";
        String userSessionId = userBean.getData().session_id;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("c", "Gift");
        params.put("a", "HotGame");
        params.put("session_id", userSessionId);
        params.put("num", "100");
        params.put("currentpage", curPage);
        url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
        String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
        GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
                hotGameJsonObserver);
        packet.sendHttpRequestForJson(paramsString);
    }

    /**
     * Index in hotGameList of the next game to show; it persists between calls so each refresh
     * continues where the last one stopped.
     */
    private int curItem = 0;

    /**
     * Fills tv1..tv9 from hotGameList starting at curItem. With 20 games, the first call shows 0-8
     * and leaves curItem 9, and the second shows 9-17 and leaves 18. The third writes 18 and 19
     * into tv1 and tv2 while tv3..tv9 keep their earlier names, and the fourth wraps curItem to 0.
     * With an empty list nothing is shown.
     */
    private void refreshHotGameTextView() {

        int totalCount = 9;
        int ncount = 1;

        // Wraps only when the last call used up the list exactly; curItem advances only inside the
        // loop, so it cannot pass the list size.
        if (curItem == hotGameList.size()) {
            curItem = 0;
        }

        for (int i = curItem; i < hotGameList.size(); i++) {
            // A tenth item causes a return before it is touched, so curItem is left pointing at it
            // for the next call.
            if (ncount == totalCount + 1) {
                return;
            }
            GameObject gobject = hotGameList.get(i);

            if (ncount == 1) {
                tv1.setText(gobject.appname);
            }
            if (ncount == 2) {
                tv2.setText(gobject.appname);
            }
            if (ncount == 3) {
                tv3.setText(gobject.appname);
            }
            if (ncount == 4) {
                tv4.setText(gobject.appname);
            }
            if (ncount == 5) {
                tv5.setText(gobject.appname);
            }
            if (ncount == 6) {
                tv6.setText(gobject.appname);
            }
            if (ncount == 7) {
                tv7.setText(gobject.appname);
            }
            if (ncount == 8) {
                tv8.setText(gobject.appname);
            }
            if (ncount == 9) {
                tv9.setText(gobject.appname);
            }
            ncount++;
            curItem++;
        }
    }

    /**
     * All nine slots get the same handler: the slot's current text is looked up in ht_game, and
     * the id, null if the name is absent, is sent to GiftSearchMultiAutoDetailActivity.
     */
    private void initAllTextView() {
        tv1 = (TextView) findViewById(R.id.tv_search_gift_one_a);

        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String oneA = tv1.getText().toString();
                String gameID = (String) ht_game.get(oneA);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);
            }
        });
        tv2 = (TextView) findViewById(R.id.tv_search_gift_one_b);
        tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String oneB = tv2.getText().toString();
                String gameID = (String) ht_game.get(oneB);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);
            }
        });
        tv3 = (TextView) findViewById(R.id.tv_search_gift_one_c);
        tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String oneC = tv3.getText().toString();
                String gameID = (String) ht_game.get(oneC);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);
            }
        });
        tv4 = (TextView) findViewById(R.id.tv_search_gift_two_a);
        tv4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String twoA = tv4.getText().toString();
                String gameID = (String) ht_game.get(twoA);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);

            }
        });
        tv5 = (TextView) findViewById(R.id.tv_search_gift_two_b);
        tv5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String twoB = tv5.getText().toString();
                String gameID = (String) ht_game.get(twoB);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);
            }
        });
        tv6 = (TextView) findViewById(R.id.tv_search_gift_two_c);
        tv6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String twoC = tv6.getText().toString();
                String gameID = (String) ht_game.get(twoC);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);
            }
        });
        tv7 = (TextView) findViewById(R.id.tv_search_gift_three_a);
        tv7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String threeA = tv7.getText().toString();
                String gameID = (String) ht_game.get(threeA);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);
            }
        });
        tv8 = (TextView) findViewById(R.id.tv_search_gift_three_b);
        tv8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String threeB = tv8.getText().toString();
                String gameID = (String) ht_game.get(threeB);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);
            }
        });
        tv9 = (TextView) findViewById(R.id.tv_search_gift_three_c);
        tv9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String threeC = tv9.getText().toString();
                String gameID = (String) ht_game.get(threeC);

                Intent intent = new Intent(GiftBagSearchActivity.this,
                        GiftSearchMultiAutoDetailActivity.class);
                intent.putExtra(GiftSEARCH_CONDITION_BUNDLE, gameID);
                startActivity(intent);
            }
        });
    }

    /**
     * Reports zero rows, so a list bound to it would never ask getView for a row.
     */
    class MultiutoGiftSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

}
