/*
 * Sends the app's API calls through one shared Volley request queue and turns each reply into a
 * parsed object for a DataListener. Each loader method gets its endpoint from AppConfig and
 * returns false without sending anything when that value is null or empty. Otherwise it hands the
 * url, its parameters and a reply-specific ApiParser to one of three senders: form POST, GET with
 * a query string, or multipart upload. The senders wrap the listener in SuccessParser and
 * FailedParser, so a success runs the parser on the reply text and a failure passes on only the
 * error message. The queue is created on the first send, from that call's context.
 */
package com.obdafen.mediaplayer.networkmanager;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdafen.common.AppConfig;
import com.obdafen.util.Logger;
import com.obdafen.mediaplayer.networkmanager.parser.ApiParser;
import com.obdafen.mediaplayer.networkmanager.parser.BigBannerParser;
import com.obdafen.mediaplayer.networkmanager.parser.BookmarkListParser;
import com.obdafen.mediaplayer.networkmanager.parser.CategoryListParser;
import com.obdafen.mediaplayer.networkmanager.parser.ChannelListParser;
import com.obdafen.mediaplayer.networkmanager.parser.GetNotiPushParser;
import com.obdafen.mediaplayer.networkmanager.parser.GetPushInfoParser;
import com.obdafen.mediaplayer.networkmanager.parser.PersonalCategoryListParser;
import com.obdafen.mediaplayer.networkmanager.parser.SaveBookMarkParser;
import com.obdafen.mediaplayer.networkmanager.parser.ShortCodeInfoParser;
import com.obdafen.mediaplayer.networkmanager.parser.ShortCodeShowParser;
import com.obdafen.mediaplayer.networkmanager.parser.StandardResultParser;
import com.obdafen.mediaplayer.networkmanager.parser.UserLogInsertParser;
import com.obdafen.mediaplayer.networkmanager.parser.UserLogUpdateParser;
import com.obdafen.mediaplayer.networkmanager.parser.VersionCheckParser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NetowrkManager {
    /**
     * Stays null until the first send; getRequestQueue then creates it and every later request
     * goes through the same queue.
     */
    private RequestQueue requestQueue = null;
    /**
     * Created when the class loads; getInstance returns this same object on every call.
     */
    private static NetowrkManager instance = new NetowrkManager();

    public static NetowrkManager getInstance() {
        return instance;
    }

    /**
     * POST helper. getParams() hands back the caller's map itself, so the caller should not change it
     * while the request is queued.
     */
    public void excuteJobByPost(Context context, String url, final Map<String, String> params, DataListener listener, ApiParser parser) {

        // Volley form-encodes the map returned by getParams into the POST body. SuccessParser and
        // FailedParser route the outcome back to the DataListener.
        StringRequest job = new StringRequest(Request.Method.POST, url, new SuccessParser(listener, parser), new FailedParser(listener)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // An exception thrown while adding the job is caught and printed here, and the method
        // still returns normally to the loader.
        try {
            getRequestQueue(context).add(job);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET helper. A GET carries no body, so params go out in the query string.
     */
    public void excuteJobByGet(Context context, String url, final Map<String, String> params, DataListener listener, ApiParser parser) {

        // Each entry is appended to the url, percent-encoded, in the map's iteration order. For
        // example, params {page=2} on a base url gives base?page=2, and a url that already has a
        // query keeps it and gains the new pair. Null params leave the url unchanged.
        if (params != null) {
            Uri.Builder query = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet())
                query.appendQueryParameter(param.getKey(), param.getValue());
            url = query.build().toString();
        }

        StringRequest job = new StringRequest(Request.Method.GET, url, new SuccessParser(listener, parser), new FailedParser(listener)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Logs the request's toString, which includes the final url with its query string.
        Logger.log("ExampleMedia", "[excuteJobByGet] url=" + job.toString());

        // Unlike the POST sender, an exception from add here reaches the caller.
        getRequestQueue(context).add(job);
    }

    public void excuteMultipartJob(Context context, String url, File file, String fieldName, Map<String, String> params, DataListener listener, ApiParser parser) {

        // MultipartRequest takes the error listener before the success listener, the reverse of
        // StringRequest. file.length() is read at this point, so file must be non-null. Null
        // headers make the request use Volley's defaults, and the multipart body is built inside
        // this constructor call.
        MultipartRequest multipartRequest = new MultipartRequest(url, new FailedParser(listener),
                new SuccessParser(listener, parser), file, file.length(), params, null, fieldName);

        getRequestQueue(context).add(multipartRequest);
    }

    /**
     * Volley's success callback for all three senders; it turns the reply text into the parser's
     * result for the DataListener.
     */
    public class SuccessParser implements Response.Listener<String> {
        private DataListener listener;
        private ApiParser parser;

        public SuccessParser(DataListener listener, ApiParser parser) {
            this.listener = listener;
            this.parser = parser;
        }

        @Override
        public void onResponse(String response) {

            // A null reply goes to onSuccess as null without calling the parser. Otherwise
            // whatever parse returns is passed on unchanged, including null.
            if(response == null)
                listener.onSuccess(null);
            else
                listener.onSuccess(parser.parse(response));
        }
    }

    /**
     * Volley's error callback for all three senders; it reduces the VolleyError to its message.
     */
    public class FailedParser implements Response.ErrorListener {
        private DataListener listener;

        public FailedParser(DataListener listener) {
            this.listener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only the message is forwarded, so any status code or response body in the error does
            // not reach the listener; the message can be null when the error was created without
            // one.
            listener.onError(error.getMessage());
        }
    }

    private RequestQueue getRequestQueue(Context context) {
        // The first caller's context creates the queue; contexts passed on later calls are not
        // used.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }


    // networkmanager의 메소드명은 "loader + 메소드 이름" 의 형식으로 지어줍니다.(ex : loaderVersionCheck)
    // 메소드 이름은 기능에 맞게 전달받은 url 을 이용하여 호출해야 합니다.
    // loader 메소드를 호출하면 요청이 정상적으로 시작되었는지 boolean 으로 리턴해줍니다.
    // 서버로부터 데이터를 성공적으로 받았다면 DataListener 의 onSuccess 함수로 파싱된 데이터를 리턴합니다.
    // 서버로부터 데이터 수신에 실패했다면, DataListener 의 onError 함수로 에러 메세지를 전달합니다.
    public boolean loaderVersionCheck(Context context, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderVersionCheck] start");
        // Unlike the other loaders, this endpoint lookup takes the context.
        String url = AppConfig.getVersionCheckUrl(context);

        // Every loader uses this same guard. True means the request was handed to a sender; false
        // means nothing was sent and the listener will not be called.
        if(url != null && !url.equals("")) {
            excuteJobByGet(context, url, null, listener, new VersionCheckParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderVersionCheck] url is null");
        return false;
    }

    public boolean loaderLoadBookMarkList(Context context, String user_id, String rectId, DataListener listener) {
        // The only loader that checks its arguments before looking up the url. A null or empty
        // user_id or rectId returns false and sends nothing.
        if (android.text.TextUtils.isEmpty(user_id)) {

            Logger.log("ExampleMedia", "[NetworkManager][loaderLoadBookMarkList] user_id is null");
            return false;
        }

        if (android.text.TextUtils.isEmpty(rectId)) {

            Logger.log("ExampleMedia", "[NetworkManager][loaderLoadBookMarkList] lectId is null");
            return false;
        }

        String url = AppConfig.getBookmarkListUrl();
        if(url != null && !url.equals("")) {
            Logger.log("ExampleMedia", "[NetworkManager][loaderLoadBookMarkList] start");

            // The rectId argument goes out under the key "lectId".
            Map<String, String> params = new HashMap<>();
            params.put("user_id", user_id);
            params.put("lectId", rectId);

            excuteJobByPost(context, url, params, listener, new BookmarkListParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderLoadBookMarkList] url is null");
        return false;
    }

    public boolean loaderSaveBookMark(Context context, String user_id, String rectId, long time, File file, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveBookMark] start");

        // Here the parameter map is built before the url check, and playTime is the decimal text
        // of time; for example, 90500 becomes "90500".
        Map<String, String> params = new HashMap<>();

        params.put("user_id",  user_id);
        params.put("lectId", rectId);
        params.put("playTime", Long.toString(time));

        String url = AppConfig.getSaveBookmarkUrl();
        if(url != null && !url.equals("")) {

            // The three text fields travel as parts beside the file part named "thumbnailData".
            // file must be non-null, because excuteMultipartJob reads its length before sending.
            excuteMultipartJob(context, url, file, "thumbnailData", params, listener, new SaveBookMarkParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveBookMark] url is null");
        return false;
    }

    public boolean loaderRemoveBookMark(Context context, String user_id, String rectId, String bookmarkId, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderRemoveBookMark] start");

        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        // This endpoint receives the id under the key "rectId", while the list loader sends it as
        // "lectId".
        params.put("rectId", rectId);
        params.put("bookmarkId", bookmarkId);

        String url = AppConfig.getRemoveBookmarkUrl();
        if(url != null && !url.equals("")) {

            excuteJobByPost(context, url, params, listener, new StandardResultParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderRemoveBookMark] url is null");
        return false;
    }

    public boolean loaderCategoryList(Context context, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderCategoryList] start");

        String url = AppConfig.getCategoryListUrl();
        if(url != null && !url.equals("")) {

            // A plain GET with no parameters; the url from AppConfig is sent as it stands.
            excuteJobByGet(context, url, null, listener, new CategoryListParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderCategoryList] url is null");
        return false;
    }

    public boolean loaderPersonalCategoryList(Context context, String user_id, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderPersonalCategoryList] start");

        // user_id is used only to get the url from AppConfig; no parameter map is sent with the
        // GET.
        String url = AppConfig.getPersonalCategoryListUrl(user_id);
        if(url != null && !url.equals("")) {

            excuteJobByGet(context, url, null, listener, new PersonalCategoryListParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderPersonalCategoryList] url is null");
        return false;
    }

    public boolean loaderSaveCategoryList(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveCategoryList] start");
        String url = AppConfig.getSaveCategoryListUrl();
        if(url != null && !url.equals("")) {
            // The caller's map becomes the form body as it is, with no keys added here.
            excuteJobByPost(context, url, params, listener, new StandardResultParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveCategoryList] url is null");
        return false;
    }

    public boolean loaderShortCodeInfo(Context context, String code, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderShortCodeInfo] start");
        // The code value goes only into the AppConfig url lookup; the GET carries no parameter
        // map.
        String url = AppConfig.getShortCodeInfoUrl(code);
        if(url != null && !url.equals("")) {
            excuteJobByGet(context, url, null, listener, new ShortCodeInfoParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderShortCodeInfo] url is null");
        return false;
    }

    public boolean loaderMainSetLog(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderMainSetLog] start");
        String url = AppConfig.getMainSetLogUrl();
        if(url != null && !url.equals("")) {
            // Sends the caller's map as a form POST and parses the reply with the shared
            // StandardResultParser.
            excuteJobByPost(context, url, params, listener, new StandardResultParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderMainSetLog] url is null");
        return false;
    }

    public boolean loaderGetChannelList(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderGetChannelList] start");
        String url = AppConfig.getChannelListUrl();
        if(url != null && !url.equals("")) {
            // GET with a params map. excuteJobByGet puts that map in the query string.
            excuteJobByGet(context, url, params, listener, new ChannelListParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderGetChannelList] url is null");
        return false;
    }

    public boolean loaderGetDevicePushInfo(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderGetDevicePushInfo] start");
        String url = AppConfig.getDevicePushInfoUrl();
        if(url != null && !url.equals("")) {
            // The push info is fetched with a POST, not a GET, so the caller's map travels in the
            // request body.
            excuteJobByPost(context, url, params, listener, new GetPushInfoParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderGetDevicePushInfo] url is null");
        return false;
    }

    public boolean loaderGetNotiPushInfo(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderGetNotiPushInfo] start");
        String url = AppConfig.getNotiPushInfoUrl();
        if(url != null && !url.equals("")) {
            // Also a POST with the caller's map as the body, parsed by GetNotiPushParser.
            excuteJobByPost(context, url, params, listener, new GetNotiPushParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderGetDevicePushInfo] url is null");
        return false;
    }

    public boolean loaderSaveDevicePushInfo(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveDevicePushInfo] start");
        String url = AppConfig.getSaveDevicePushInfoUrl();
        if(url != null && !url.equals("")) {
            // Sends the caller's map as a form POST; the reply goes through StandardResultParser.
            excuteJobByPost(context, url, params, listener, new StandardResultParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveDevicePushInfo] url is null");
        return false;
    }

    public boolean loaderGetBigBannerInfo(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderGetBigBannerInfo] start");
        String url = AppConfig.getBigBannerInfoUrl();
        if(url != null && !url.equals("")) {
            // A GET whose map, if non-null, becomes the query string on the banner url.
            excuteJobByGet(context, url, params, listener, new BigBannerParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderGetBigBannerInfo] url is null");
        return false;
    }

    public boolean loaderGetShortCodeShowYn(Context context, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderGetShortCodeShowYn] start");
        String url = AppConfig.getShortCodeShowUrl();
        if(url != null && !url.equals("")) {
            // A GET with no parameters, parsed by ShortCodeShowParser.
            excuteJobByGet(context, url, null, listener, new ShortCodeShowParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderGetShortCodeShowYn] url is null");
        return false;
    }

    // 사용자 정보 입력.
    public boolean loaderUserLogInsert(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderUserLogInsert] start");
        String url = AppConfig.getUserLogInsertUrl();

        if(url != null && !url.equals("")) {

            // Unlike the other log calls, this one uses its own parser rather than
            // StandardResultParser.
            excuteJobByPost(context, url, params, listener, new UserLogInsertParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderUserLogInsert] url is null");
        return false;
    }
    // 사용자 정보 갱신.
    public boolean loaderUserLogUpdate(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderUserLogUpdate] start");
        String url = AppConfig.getUserLogUpdateUrl();

        if(url != null && !url.equals("")) {

            // Posts the caller's map and parses the reply with UserLogUpdateParser, not the shared
            // result parser.
            excuteJobByPost(context, url, params, listener, new UserLogUpdateParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderUserLogUpdate] url is null");
        return false;
    }

    // 동영상 조회수 증가
    public boolean loaderSaveVodHitLog(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveVodHitLog] start");

        String url = AppConfig.getVodHitLogUrl();

        if(url != null && !url.equals("")) {

            // One of six loaders that share StandardResultParser; the caller's map is sent as the
            // form body.
            excuteJobByPost(context, url, params, listener, new StandardResultParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveVodHitLog] url is null");
        return false;
    }

    // 동영상 시청 로그
    public boolean loaderSaveVodWatchLog(Context context, Map<String, String> params, DataListener listener) {
        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveVodWatchLog] start");

        String url = AppConfig.getVodWatchLogUrl();

        if(url != null && !url.equals("")) {

            // Same form POST and shared result parser as the hit log, but sent to the watch log
            // url from AppConfig.
            excuteJobByPost(context, url, params, listener, new StandardResultParser());
            return true;
        }

        Logger.log("ExampleMedia", "[NetworkManager][loaderSaveVodWatchLog] url is null");
        return false;
    }

    /**
     * The senders use this type raw, so T is not checked against the parser. onSuccess receives
     * whatever the chosen ApiParser's parse returns, or null for a null reply. onError receives
     * the VolleyError message, which can be null.
     */
    public interface DataListener<T> {
        void onSuccess(T data);
        void onError(String errorMessage);
    }
}
