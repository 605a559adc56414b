/*
 * Builds the Apache HttpClient request objects the app sends to its backend, one static factory
 * per endpoint, and returns them without executing them. Most factories join a base prefix, an
 * endpoint path and a query string that starts with uid, clientversion, version and sid, then add
 * keys specific to that endpoint. Some POST factories also carry fields, or carry all of them, in
 * a form-encoded body instead. No instance state exists: the only shared values are the constants
 * and the two public version strings. The caller executes each request and handles its response.
 */
package viva.android.pad.http;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import viva.android.pad.util.Base64;
import viva.android.pad.util.Log;
import viva.android.pad.util.Util;

public class RequestManager {

    /**
     * Base prefix for every factory except getAdRequest and adCountRequest, which use the two
     * prefixes below; each factory appends a path constant, then "?" and its query.
     */
    public static final String URLPREF = "http://interface.magapp.example/apad/interface/";
    /**
     * Prefix used only by getAdRequest, which appends getadlist.jsp to it.
     */
    private static final String AD_REQUEST = "http://interface.magapp.example/DataService/interface/ad/";
    /**
     * Prefix used only by adCountRequest, which appends log.jsp to it.
     */
    private static final String AD_URLPREF_LOG = "http://interface.magapp.example/applog/interface/";

    /**
     * Path segments appended directly after a prefix, one per factory, except MAGLIST_URL, which
     * both magazine-list factories share.
     */
    private static final String QUERY_BOOKMARK_URL = "getBookmark.jsp";
    private static final String ADDMARK_URL = "bookmark.jsp";
    private static final String SEARCH_URL = "search.jsp";
    private static final String SEARCH_TAG_URL = "getTagList.jsp";
    private static final String DOWNLOAD_MAG_URL = "getMagazine.jsp";
    private static final String LOGIN_URL = "login.jsp";
    private static final String DETAIL_URL = "getViewV2.jsp";
    private static final String MAGLIST_URL = "getMaglistV2.jsp";
    private static final String BRANDLIST_URL = "getBrandlistV2.jsp";
    private static final String HOME_URL = "getIndexV2.jsp";
    private static final String COMMENT_URL = "comment.jsp";
    private static final String GET_COMMENT_URL = "getComment.jsp";
    private static final String PRODUCT_CONFIG_URL = "getProductConfig.jsp";
    private static final String USER_READ_RECORD_URL = "readrecord.jsp";
    private static final String HOT_ARTICLE_RECORD_URL = "article.jsp";
    private static final String BOOK_MAG_URL = "subscribe.jsp";
    private static final String VMAGLEVEL_URL = "level.jsp";
    private static final String AD_REPORT_URL = "advisit.jsp";
    private static final String MAGLEVEL_URL = "andrd_getArticleLevel.jsp";

    private static final String AUTH_URL = "shareAuth.jsp";
    private static final String SHARED_URL = "share.jsp";
    private static final String HOTARTICLE_URL = "getArticleList.jsp";
    private static final String SUBSCRIBE_URL = "getSubscribe.jsp";
    private static final String RANK_URL = "getRank.jsp";

    /**
     * These strings are the literal parameter names put on the wire, so changing one changes every
     * request built with it.
     */
    private static final String KEY_UID = "uid";

    private static final String KEY_ARTICLEID = "articleid";
    private static final String KEY_VERSION = "version";
    private static final String KEY_SID = "sid";

    private static final String KEY_CONTENT = "content";

    private static final String KEY_MAGIC_CID = "cid";
    private static final String KEY_MAGIC_BID = "bid";
    private static final String KEY_MAGIC_MID = "vmagid";
    private static final String KEY_MAGIC_PAGEINDEX = "pageindex";
    private static final String KEY_MAGIC_PAGESIZE = "pagesize";

    private static final String KEY_KEYWORD = "keyword";

    private static final String KEY_SEARCH_SOURCE = "source";

    private static final String KEY_TYPE = "type";
    private static final String KEY_FORMAT = "format";
    private static final String KEY_CLIENTVERSION = "clientversion";

    /**
     * Sent as the clientversion parameter by every factory except adCountRequest.
     */
    public static final String clientVersion = "GoogleAS";
    /**
     * Sent as the version parameter; getMagLevelRequest, accountAuthRequest, adCountRequest and
     * getAdRequest leave it out.
     */
    public static final String version = "VIVACD_Android3.0(Pad)_AH_S1032.0003_V3.0.0_030715";

    private static final String TAG = RequestManager.class.getName();

    /**
     * Builds the login GET, which identifies the device by a hashed id and describes the screen,
     * model, build and OS release in four headers. The Context must supply the wifi and telephony
     * services; reading the MAC and device id needs the ACCESS_WIFI_STATE and READ_PHONE_STATE
     * permissions.
     */
    public static HttpGet login(Context context, String uid) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Device id: the wifi MAC address, else the IMEI, else "0"
        String imei = getLocalMacAddress(context);
        if(imei==null) {
            imei = telephonyManager.getDeviceId();
        }
        if (null==imei) {
            imei="0";
        }
        // Only the Util.md5 hash of the id is sent as mid, so the raw MAC or IMEI never appears in
        // the URL; every device that falls back to "0" sends the same hash.
        imei = Util.md5(imei);

        // uid is appended as given with no encoding, and a null uid becomes the text null, because
        // StringBuffer.append writes a null String that way; the same holds for every query value
        // in this class.
        StringBuffer sb = new StringBuffer(URLPREF).append(LOGIN_URL)
                .append("?").append("mid").append("=")
                .append(imei).append("&").append(KEY_UID)
                .append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_VERSION).append("=").append(version);

        HttpGet request = new HttpGet(sb.toString());

        // 带入头信息
        String display = new StringBuilder()
                .append(context.getResources().getDisplayMetrics().heightPixels)
                .append("x")
                .append(context.getResources().getDisplayMetrics().widthPixels)
                .append("x")
                .append(context.getResources().getDisplayMetrics().density).toString();

        // The display header is height x width x density, so heightPixels 800, widthPixels 1280
        // and density 1.0 give 800x1280x1.0; height comes first, so the value follows the current
        // orientation.
        request.addHeader("display", display);

        // Brand and model are joined with one space; a null model leaves just the brand followed
        // by a trailing space.
        String device = new StringBuilder().append(Build.BRAND)
                .append(" ")
                .append(Build.MODEL == null ? "" : Build.MODEL).toString();

        request.addHeader("device", device);

        // Build.DISPLAY goes out as the ua header, or an empty string when it is null.
        String ua = Build.DISPLAY == null ? "" : Build.DISPLAY;

        request.addHeader("ua", ua);

        // No space separates the prefix from the release, so release 4.0.3 gives Android4.0.3, and
        // a null release gives just Android.
        String os = new StringBuilder().append("Android")
                .append(Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE)
                .toString();

        request.addHeader("os", os);

        return request;
    }

    /**
     * Queries level data for one magazine by vmagid; unlike most factories it sends no version
     * parameter.
     */
    public static HttpGet getMagLevelRequest(String uid, String sid,
                                             String vmagid) {

        StringBuffer sb = new StringBuffer(URLPREF).append(MAGLEVEL_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Requests the home index for the given type; the full URL, including uid and sid, is written
     * to the debug log through the app's Log wrapper before the request is built.
     */
    public static HttpGet indexRequest(String uid, String sid, String type) {
        StringBuffer sb = new StringBuffer(URLPREF).append(HOME_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_TYPE).append("=").append(type);

        Log.d(TAG, "indexRequest=" + sb.toString());
        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Has the same query shape as indexRequest but targets the subscription list endpoint; type is
     * forwarded unchecked.
     */
    public static HttpGet subscribeRequest(String uid, String sid, String type) {
        StringBuffer sb = new StringBuffer(URLPREF).append(SUBSCRIBE_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_TYPE).append("=").append(type);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Sends only the four common parameters to the article list endpoint.
     */
    public static HttpGet hotArticleRequest(String uid, String sid) {
        StringBuffer sb = new StringBuffer(URLPREF).append(HOTARTICLE_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Has the same query shape as indexRequest, aimed at the rank endpoint.
     */
    public static HttpGet rankRequest(String uid, String sid, String type) {
        StringBuffer sb = new StringBuffer(URLPREF).append(RANK_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_TYPE).append("=").append(type);
        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Lists brands for one category id; unlike the other factories it logs the URL with
     * android.util.Log at info level rather than through the app's Log wrapper.
     */
    public static HttpGet brandListRequest(String uid, String sid, String cid) {
        StringBuffer sb = new StringBuffer(URLPREF).append(BRANDLIST_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_CID).append("=").append(cid);

        HttpGet request = new HttpGet(sb.toString());

        android.util.Log.i("------------", "url==================" + sb.toString());

        return request;
    }

    /**
     * Asks for one brand's magazine list as a single page, with pageindex fixed at 0 and pagesize
     * at 1000, so only the first page of up to 1000 entries is requested.
     */
    public static HttpGet magListRequest_ljw(String uid, String sid, String cid,
                                             String bid) {

        StringBuffer sb = new StringBuffer(URLPREF).append(MAGLIST_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_BID).append("=").append(bid)
                .append("&").append(KEY_MAGIC_PAGEINDEX).append("=").append("0")
                .append("&").append(KEY_MAGIC_PAGESIZE).append("=").append("1000");
        HttpGet request = new HttpGet(sb.toString());
        return request;

    }

    /**
     * General paged list query that always sends all eight keys; a caller passing null for a
     * filter it doesn't need sends the text null (for example cid=null) instead of leaving the key
     * out.
     */
    public static HttpGet magListRequest(String uid, String sid, String cid,
                                         String bid, String vmagid, String type, String pageindex, String pagesize) {

        StringBuffer sb = new StringBuffer(URLPREF).append(MAGLIST_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_BID).append("=").append(bid)
                .append("&").append(KEY_MAGIC_CID).append("=").append(cid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid)
                .append("&").append(KEY_TYPE).append("=").append(type)
                .append("&").append(KEY_MAGIC_PAGEINDEX).append("=").append(pageindex)
                .append("&").append(KEY_MAGIC_PAGESIZE).append("=").append(pagesize);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Requests the view data of one magazine; source is sent under the same key the search and
     * download requests use.
     */
    public static HttpGet magzineDetailsRequest(String uid, String sid,
                                                String vmagid, String source) {
        StringBuffer sb = new StringBuffer(URLPREF).append(DETAIL_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid)
                .append("&").append(KEY_SEARCH_SOURCE).append("=").append(source);
        Log.d("usr", "url==" + sb.toString());
        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Builds the magazine download request; type, source and format are appended exactly as given,
     * with no check on their values.
     */
    public static HttpGet downloadRequest(String uid, String sid,
                                          String vmagid, String type, String source, String format) {
        StringBuffer sb = new StringBuffer(URLPREF)
                .append(DOWNLOAD_MAG_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid)
                .append("&").append(KEY_TYPE).append("=").append(type)
                .append("&").append(KEY_SEARCH_SOURCE).append("=").append(source)
                .append("&").append(KEY_FORMAT).append("=").append(format);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Fetches the tag list using only the four common parameters.
     */
    public static HttpGet searchTagRequest(String uid, String sid) {

        StringBuffer sb = new StringBuffer(URLPREF).append(SEARCH_TAG_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Search is a POST: paging and source travel in the query string, while the keyword travels in
     * the form body.
     */
    public static HttpPost searchMagzineRequest(String uid, String sid,
                                                String keyword, String pageindex, String pagesize, String source) {
        StringBuffer sb = new StringBuffer(URLPREF).append(SEARCH_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_PAGEINDEX).append("=").append(pageindex)
                .append("&").append(KEY_MAGIC_PAGESIZE).append("=").append(pagesize)
                .append("&").append(KEY_SEARCH_SOURCE).append("=").append(source);

        Log.d("UI", "searchMagzineRequest = " + sb.toString());

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
        // The keyword is percent-encoded here and encoded again by UrlEncodedFormEntity, so a
        // space becomes + here and then %2B in the body.
        params.add(new BasicNameValuePair(KEY_KEYWORD, URLEncoder.encode(keyword)));

        HttpPost request = new HttpPost(sb.toString());
        // UTF-8 is a charset every Java runtime must support, so this catch does not trigger in
        // practice; if it did, the request would go out with no body.
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Share is a POST whose URL carries type, magid and articleid, while slist is Base64-encoded
     * from its bytes and sent as the only form field; slist must not be null, or getBytes throws
     * NullPointerException.
     */
    public static HttpPost shareRequest(String uid, String sid, String type,
                                        String magid, String articleid, String itemid, String content, String slist) {
        StringBuffer sb = new StringBuffer(URLPREF).append(SHARED_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_TYPE).append("=").append(type)
                .append("&").append("magid").append("=").append(magid)
                .append("&").append(KEY_ARTICLEID).append("=").append(articleid);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
        // getBytes uses the platform default charset, so any non-ASCII text is converted to bytes
        // with that charset before Base64 encoding.
        params.add(new BasicNameValuePair("slist", Base64.encode(slist.getBytes())));
        HttpPost request = new HttpPost(sb.toString());

        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Submits a level for one magazine entirely through the query string of a GET.
     */
    public static HttpGet postLevelRequest(String uid, String sid,
                                           String vmagid, String level) {
        StringBuffer sb = new StringBuffer(URLPREF).append(VMAGLEVEL_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid)
                .append("&").append("level").append("=").append(level);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * A POST with no entity: every field, including type, is carried in the query string.
     */
    public static HttpPost addBookMarkRequest(String uid, String sid,
                                              String vmagid, String articleid, String type) {
        StringBuffer sb = new StringBuffer(URLPREF).append(ADDMARK_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid)
                .append("&").append(KEY_ARTICLEID).append("=").append(articleid)
                .append("&").append(KEY_TYPE).append("=").append(type);

        HttpPost request = new HttpPost(sb.toString());
        return request;
    }

    /**
     * Reads the bookmarks stored for one magazine and logs the URL at debug level under the UI
     * tag.
     */
    public static HttpGet queryBookMarkRequest(String uid, String sid,
                                               String vmagid) {

        StringBuffer sb = new StringBuffer(URLPREF).append(QUERY_BOOKMARK_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid);
        Log.d("UI", "getBookMarkRequest" + sb.toString());

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Sends a subscription change for one brand to the subscribe endpoint; bid and type are
     * forwarded unchanged, and the URL is logged after the request is built.
     */
    public static HttpGet orderMagRequest(String uid, String sid,
                                          String bid, String type) {
        StringBuffer sb = new StringBuffer(URLPREF).append(BOOK_MAG_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_BID).append("=").append(bid)
                .append("&").append(KEY_TYPE).append("=").append(type);

        HttpGet request = new HttpGet(sb.toString());
        Log.d("UI", "取消订阅：" + sb.toString());
        return request;
    }

    /**
     * Posts a comment: the identifying ids go in the query string and only the content goes in the
     * body.
     */
    public static HttpPost postCommentRequest(String uid, String sid,
                                              String vmagid, String articleid, String itemid, String content) {

        StringBuffer sb = new StringBuffer(URLPREF).append(COMMENT_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid)
                .append("&").append(KEY_ARTICLEID).append("=").append(articleid)
                .append("&").append("itemid").append("=").append(itemid);

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
        // The content is percent-encoded before the entity encodes it again; because the result is
        // plain ASCII, the entity's default charset, used here because none is passed, cannot
        // change it.
        params.add(new BasicNameValuePair(KEY_CONTENT, URLEncoder.encode(content)));

        HttpPost request = new HttpPost(sb.toString());
        try {
            request.setEntity(new UrlEncodedFormEntity(params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Fetches comments keyed by article, magazine and item id, and logs the URL at debug level
     * under the url tag.
     */
    public static HttpGet getCommentRequest(String uid, String sid, String articleid,
                                            String vmagid, String itemid) {

        StringBuffer sb = new StringBuffer(URLPREF).append(GET_COMMENT_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_ARTICLEID).append("=").append(articleid).append("&")
                .append(KEY_MAGIC_MID).append("=").append(vmagid).append("&")
                .append("itemid").append("=").append(itemid);
        Log.d("url", "url==" + sb.toString());

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Requests product configuration; type and dataversion are appended as given, after the common
     * keys.
     */
    public static HttpGet productionConfigRequest(String uid, String sid,
                                                  String type, String dataversion) {

        StringBuffer sb = new StringBuffer(URLPREF).append(PRODUCT_CONFIG_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_TYPE).append("=").append(type)
                .append("&").append("dataversion").append("=").append(dataversion);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Reports a read record as a POST with no body; token is a long written in decimal (42 gives
     * token=42), and detail is appended as given, so it must already be URL-safe, with no bare &
     * or # characters.
     */
    public static HttpPost userReadRecordRequest(String uid, String sid,
                                                 String vmagid, long token, String detail) {
        StringBuffer sb = new StringBuffer(URLPREF).append(USER_READ_RECORD_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid)
                .append("&").append("token").append("=").append(token)
                .append("&").append("detail").append("=").append(detail);
        HttpPost request = new HttpPost(sb.toString());
        return request;
    }

    /**
     * A POST with no body to the article endpoint, carrying the common keys plus vmagid.
     */
    public static HttpPost articleReportRequest(String uid, String sid,
                                                String vmagid) {
        StringBuffer sb = new StringBuffer(URLPREF).append(HOT_ARTICLE_RECORD_URL).append("?")
                .append(KEY_UID).append("=").append(uid).append("&")
                .append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append(KEY_VERSION).append("=").append(version)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_MAGIC_MID).append("=").append(vmagid);
        HttpPost request = new HttpPost(sb.toString());
        return request;
    }

    /**
     * Unlike the query-string factories, this one posts to the bare endpoint URL and sends all
     * five fields in a UTF-8 form body, so adlist needs no manual encoding.
     */
    public static HttpPost adVisitRequest(String uid, String sid,
                                          String adlist) {
        StringBuffer sb = new StringBuffer(URLPREF).append(AD_REPORT_URL);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair(KEY_CLIENTVERSION, clientVersion));
        params.add(new BasicNameValuePair(KEY_VERSION, version));
        params.add(new BasicNameValuePair(KEY_SID, sid));
        params.add(new BasicNameValuePair("adlist", adlist));
        HttpPost request = new HttpPost(sb.toString());
        try {
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Packs username and password into one string of the form username=...&password=...,
     * Base64-encodes its default-charset bytes, and sends the result as the auth form field next
     * to uid, clientversion and sid.
     */
    public static HttpPost accountAuthRequest(String uid, String sid,
                                              String username, String password) {
        StringBuffer params = new StringBuffer();
        params.append("username=").append(username).append("&password=").append(password);

        StringBuffer sb = new StringBuffer(URLPREF).append(AUTH_URL);
        List<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
        httpParams.add(new BasicNameValuePair("uid", uid));
        httpParams.add(new BasicNameValuePair(KEY_CLIENTVERSION, clientVersion));
        httpParams.add(new BasicNameValuePair(KEY_SID, sid));
        httpParams.add(new BasicNameValuePair("auth", Base64.encode(params.toString().getBytes())));
        HttpPost request = new HttpPost(sb.toString());
        try {
            request.setEntity(new UrlEncodedFormEntity(httpParams, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Posts to log.jsp under the log prefix; uid and sid go both in the query string and in the
     * form body beside detail, and neither clientversion nor version is sent.
     */
    public static HttpPost adCountRequest(String uid, String sid,
                                          String detail) {
        StringBuffer sb = new StringBuffer(AD_URLPREF_LOG).append("log.jsp").append("?")
                .append(KEY_UID).append("=").append(uid)
                .append("&").append(KEY_SID).append("=").append(sid);

        List<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
        httpParams.add(new BasicNameValuePair(KEY_UID, uid));
        httpParams.add(new BasicNameValuePair(KEY_SID, sid));
        httpParams.add(new BasicNameValuePair("detail", detail));

        HttpPost request = new HttpPost(sb.toString());

        try {
            request.setEntity(new UrlEncodedFormEntity(httpParams, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Requests an ad list under the ad prefix; no version is sent, and vmagid and platform use
     * literal key strings.
     */
    public static HttpGet getAdRequest(String uid, String sid, String vmagid, String platform, String type) {

        StringBuffer sb = new StringBuffer(AD_REQUEST).append("getadlist.jsp").append("?")
                .append(KEY_UID).append("=").append(uid)
                .append("&").append(KEY_SID).append("=").append(sid)
                .append("&").append(KEY_CLIENTVERSION).append("=").append(clientVersion)
                .append("&").append("vmagid").append("=").append(vmagid)
                .append("&").append("platform").append("=").append(platform)
                .append("&").append(KEY_TYPE).append("=").append(type);

        HttpGet request = new HttpGet(sb.toString());
        return request;
    }

    /**
     * Returns the MAC address from the current wifi connection info; login treats a null result as
     * missing and moves on to the next fallback.
     */
    public static String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
}
