/*
 * Fetches three static datasets from p.php, namely level coefficients, mappings and the task
 * cache, each through its own send method and observer. The requests carry only the c and a
 * parameters and no session id. Each observer rejects null input and otherwise calls a parse
 * method that builds a new bean from the JSON. A parse method returns false for a code other than
 * "1", an empty nested object or any exception, and true otherwise. The mapping and task result
 * callbacks hand a database write of the parsed bean to AppCommonUtils.runAsyncTask, while the
 * level coefficient bean stays in a private field.
 */
package com.torbelia.app.activties.http;

import android.util.Log;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.activties.LoginActivity;
import com.torbelia.app.bean.LevelCoefficientBean;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.TaskCacheBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.util.Enumeration;
import java.util.HashMap;

public class LoginHttpHelper {

    private static final String TAG = LoginHttpHelper.class.getName();

    /**
     * Each parser compares the response code against this value ignoring case.
     */
    private static final String CODE_SUCCESS = "1";

    private static LoginHttpHelper instance;

    /**
     * Lazily creates the single instance, and is synchronized so two threads calling at the same
     * time cannot each create one.
     */
    public static synchronized LoginHttpHelper get() {
        if (instance == null) {
            instance = new LoginHttpHelper();
        }
        return instance;
    }

    /**
     * Created once and reused for every request of their kind.
     */
    private final LevelJsonObserver levelObserver = new LevelJsonObserver();
    private final MappingJsonObserver mappingObserver = new MappingJsonObserver();
    private final TaskJsonObserver taskObserver = new TaskJsonObserver();

    /**
     * Each parse method assigns a new bean here before reading the JSON, so a bean holds only the
     * latest response and never entries from an earlier one.
     */
    private LevelCoefficientBean levelCoefficientBean;
    /**
     * Public and read by the mapping callback's runnable when that runnable executes, not when it
     * is scheduled.
     */
    public MappingBean mappingBean;
    private TaskCacheBean taskCacheBean;

    private LoginHttpHelper() {
    }

    /**
     * The action parameter alone selects the dataset: c is "Static" for all three requests, and a
     * is LevelCoefficient, Mapping or Ts.
     */
    public void sendHttpLevelCoefficientRequest() {

        String baseUrl = "p.php";

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("c", "Static");
        requestParams.put("a", "LevelCoefficient");

        String url = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl,
                requestParams);
        String params = AppHttpUrlRequestCreator
                .createRequestParamsString(requestParams);

        GetHttpJsonDataPacket dataPacket = new GetHttpJsonDataPacket(url,
                levelObserver);
        dataPacket.sendHttpRequestForJson(params);
    }

    public void sendHttpMappingRequest() {

        String baseUrl = "p.php";

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("c", "Static");
        requestParams.put("a", "Mapping");

        String url = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl,
                requestParams);
        String params = AppHttpUrlRequestCreator
                .createRequestParamsString(requestParams);

        GetHttpJsonDataPacket dataPacket = new GetHttpJsonDataPacket(url,
                mappingObserver);
        dataPacket.sendHttpRequestForJson(params);
    }

    public void sendHttpTaskCacheRequest() {

        String baseUrl = "p.php";

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("c", "Static");
        requestParams.put("a", "Ts");

        String url = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl,
                requestParams);
        String params = AppHttpUrlRequestCreator
                .createRequestParamsString(requestParams);

        GetHttpJsonDataPacket dataPacket = new GetHttpJsonDataPacket(url,
                taskObserver);
        dataPacket.sendHttpRequestForJson(params);
    }

    /**
     * Example: {"code":"1","data":{"version":"v2","coefficient":{"a":"3","b":"5"}}} gives version
     * "v2" and two Coefficient entries, tag "a" with value "3" and tag "b" with value "5", in the
     * order the keys enumeration yields them. A response with code "1" but no data returns true
     * with an empty list.
     */
    private boolean parseLevelJSONData(final String jsonData) {
        boolean flag = false;

        levelCoefficientBean = new LevelCoefficientBean();

        try {

            final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

            if (JSONUtil.hasKey("code", jsonObj)) {
                levelCoefficientBean.setCode(JSONUtil.getStringFromJson("code",
                        jsonObj));
            }

            // "0" ends the parse here with false, and the bean then holds only the code.
            if (!levelCoefficientBean.getCode().equalsIgnoreCase(CODE_SUCCESS)) {
                return flag;
            }

            if (JSONUtil.hasKey("msg", jsonObj)) {
                levelCoefficientBean.setMsg(JSONUtil.getStringFromJson("msg",
                        jsonObj));
            }

            if (JSONUtil.hasKey("data", jsonObj)) {

                final JSONObject dataJsonObj = (JSONObject) JSONUtil
                        .getObjectFromJsonThenRemove("data", jsonObj);

                // Version is stored before the coefficients are read, so it stays set even when an
                // empty coefficient object makes the method return false.
                final String version = dataJsonObj.getString("version");

                levelCoefficientBean.getData().version = version;

                final JSONObject coefficientObj = (JSONObject) JSONUtil
                        .getObjectFromJsonThenRemove("coefficient", dataJsonObj);

                if (coefficientObj != null) {

                    final Enumeration<String> coefficientTags = coefficientObj
                            .keys();

                    // An empty coefficient object counts as a failed parse.
                    if (!coefficientTags.hasMoreElements()) {
                        return flag;
                    }

                    // Each key becomes one Coefficient, with the key as the tag and its string
                    // value as the level value.
                    while (coefficientTags.hasMoreElements()) {
                        final String tag = coefficientTags.nextElement();
                        final String value = JSONUtil.getStringFromJson(tag,
                                coefficientObj);

                        final LevelCoefficientBean.Data.Coefficient coefficient = new LevelCoefficientBean.Data.Coefficient();

                        coefficient.levelValue = value;
                        coefficient.tag = tag;

                        levelCoefficientBean.getData().coefficientList
                                .add(coefficient);
                    }

                }
            }

            flag = true;

        } catch (Exception e) {
            Log.e(LoginActivity.TAG, e.toString());
        }

        return flag;
    }

    /**
     * Example map entry "m1":{"name":"","icon":"a.png","sort":"2"} gives a Mapping with tag "m1",
     * name "null", icon "a.png" and sort "2"; an empty string is stored as the four-letter text
     * "null".
     */
    private boolean parseMappingJSONData(final String jsonData) {

        boolean flag = false;

        mappingBean = new MappingBean();

        try {

            final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

            if (JSONUtil.hasKey("code", jsonObj)) {
                mappingBean.setCode(JSONUtil.getStringFromJson("code", jsonObj));
            }

            // Any code other than "1" returns false before msg or data are read.
            if (!mappingBean.getCode().equalsIgnoreCase(CODE_SUCCESS)) {
                return flag;
            }

            if (JSONUtil.hasKey("msg", jsonObj)) {
                mappingBean.setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
            }

            if (JSONUtil.hasKey("data", jsonObj)) {

                final JSONObject dataJsonObject = (JSONObject) JSONUtil
                        .getObjectFromJsonThenRemove("data", jsonObj);

                final String version = dataJsonObject.getString("version");

                mappingBean.getData().version = version;

                final JSONObject mapJsonObject = (JSONObject) JSONUtil
                        .getObjectFromJsonThenRemove("map", dataJsonObject);

                // A missing map object still returns true with only the version set.
                if (mapJsonObject != null) {

                    final Enumeration<String> mapTags = mapJsonObject.keys();

                    // An empty map object counts as a failed parse.
                    if (!mapTags.hasMoreElements()) {
                        return flag;
                    }

                    while (mapTags.hasMoreElements()) {

                        final String tag = mapTags.nextElement();
                        final JSONObject valueJsonObject = (JSONObject) JSONUtil
                                .getObjectFromJsonThenRemove(tag, mapJsonObject);

                        final MappingBean.Data.Mapping mapping = new MappingBean.Data.Mapping();

                        String tmpValue = JSONUtil.getStringFromJson("name",
                                valueJsonObject);

                        if (tmpValue.equals("")) {
                            tmpValue = "null";
                        }

                        mapping.mapName = tmpValue;

                        tmpValue = JSONUtil
                                .getStringFromJson("icon", valueJsonObject);

                        if (tmpValue.equals("")) {
                            tmpValue = "null";
                        }

                        mapping.mapIcon = tmpValue;

                        tmpValue = JSONUtil
                                .getStringFromJson("sort", valueJsonObject);

                        if (tmpValue.equals("")) {
                            tmpValue = "null";
                        }

                        mapping.sort = tmpValue;
                        mapping.tag = tag;

                        mappingBean.getData().maps.add(mapping);
                    }
                }

            }

            flag = true;

        } catch (Exception e) {
            Log.e(LoginActivity.TAG, e.toString());
        }

        return flag;
    }

    /**
     * Each key under data is a task tag whose object supplies the sign and source fields. Example:
     * {"code":"1","data":{"t1":{"sign":"s","source":"x"}}} gives one TaskCache entry with tag
     * "t1", sign "s" and source "x".
     */
    private boolean parseTaskJSONData(final String jsonData) {

        boolean flag = false;

        taskCacheBean = new TaskCacheBean();

        try {

            final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

            if (JSONUtil.hasKey("code", jsonObj)) {
                taskCacheBean.setCode(JSONUtil.getStringFromJson("code",
                        jsonObj));
            }

            if (!taskCacheBean.getCode().equalsIgnoreCase(CODE_SUCCESS)) {
                return flag;
            }

            if (JSONUtil.hasKey("msg", jsonObj)) {
                taskCacheBean.setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
            }

            if (JSONUtil.hasKey("data", jsonObj)) {

                final JSONObject dataJsonObject = (JSONObject) JSONUtil
                        .getObjectFromJsonThenRemove("data", jsonObj);

                if (dataJsonObject != null) {

                    // The version is a fixed literal here, not read from the response.
                    final String version = "20150315";

                    taskCacheBean.getData().version = version;

                    final Enumeration<String> taskCachedTags = dataJsonObject
                            .keys();

                    // An empty data object counts as a failed parse, although the version is
                    // already set.
                    if (!taskCachedTags.hasMoreElements()) {
                        return flag;
                    }

                    while (taskCachedTags.hasMoreElements()) {

                        final TaskCacheBean.Data.TaskCache taskCache = new TaskCacheBean.Data.TaskCache();

                        final String tag = taskCachedTags.nextElement();

                        final JSONObject taskCacheJsonObject = (JSONObject) JSONUtil
                                .getObjectFromJsonThenRemove(tag,
                                        dataJsonObject);

                        taskCache.tag = tag;
                        taskCache.sign = JSONUtil.getStringFromJson("sign",
                                taskCacheJsonObject);
                        taskCache.source = JSONUtil.getStringFromJson("source",
                                taskCacheJsonObject);

                        taskCacheBean.getData().getTaskCacheList().add(taskCache);

                    }

                }

            }

            flag = true;

        } catch (Exception e) {
            Log.e(LoginActivity.TAG, e.toString());
        }

        return flag;
    }

    /**
     * For a null input the observer logs it and returns false without calling the parser;
     * otherwise the parser's result is returned unchanged.
     */
    private class LevelJsonObserver extends AppJsonResultObserverAdapter {

        @Override
        public boolean doParsingJsonData(final String jsonData) {

            boolean flag = false;

            if (jsonData == null) {
                Log.i(TAG, "Get a null json data object");
            } else {

                final String strJsonData = jsonData;

                Log.i("beginto parse a Json-String", strJsonData);

                try {

                    flag = parseLevelJSONData(strJsonData);

                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }

            return flag;
        }

        @Override
        public void doGetJsonResult(String jsonData) {

        }

    }

    /**
     * Same null check and delegation as LevelJsonObserver, calling the mapping parser.
     */
    private class MappingJsonObserver extends AppJsonResultObserverAdapter {

        @Override
        public boolean doParsingJsonData(final String jsonData) {

            boolean flag = false;

            if (jsonData == null) {
                Log.i(TAG, "Get a null json data object");
            } else {

                final String strJsonData = jsonData;

                Log.i("beginto parse a Json-String", strJsonData);

                try {

                    flag = parseMappingJSONData(strJsonData);

                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }

            return flag;
        }

        @Override
        public void doGetJsonResult(String jsonData) {

            // The database write of the mapping bean goes through AppCommonUtils.runAsyncTask
            // rather than running directly in this callback.
            AppCommonUtils.runAsyncTask(new Runnable() {

                @Override
                public void run() {
                    AppDatabaseManager.get().getMappingTable()
                            .restoreMappingBean(mappingBean);
                }
            });
        }

    }

    /**
     * Same null check and delegation as the other observers, calling the task cache parser.
     */
    private class TaskJsonObserver extends AppJsonResultObserverAdapter {

        @Override
        public boolean doParsingJsonData(final String jsonData) {

            boolean flag = false;

            if (jsonData == null) {
                Log.i(TAG, "Get a null json data object");
            } else {

                final String strJsonData = jsonData;

                Log.i("beginto parse a Json-String", strJsonData);

                try {

                    flag = parseTaskJSONData(strJsonData);

                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }

            return flag;
        }

        @Override
        public void doGetJsonResult(String jsonData) {

            // Stores the parsed task cache in the database through AppCommonUtils.runAsyncTask, in
            // the same way as the mapping callback.
            AppCommonUtils.runAsyncTask(new Runnable() {

                @Override
                public void run() {
                    AppDatabaseManager.get().getTaskCachedTable()
                            .restoreTaskCachedBean(taskCacheBean);
                }
            });
        }

    }

}
