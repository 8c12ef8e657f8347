/*
 * Calls each request method of NetowrkManager against the ApiServer held by ServerRule, and checks
 * both what the app decoded from the answer and what the server recorded as sent. Requests answer
 * through a DataListener callback, so each test builds an Answer, starts the request, then calls
 * get(), which waits for the callback and fails on onError. Checks on rule.server.lastCall or
 * calls come after get(), so the server has already recorded the request. Some tests also write
 * the returned object to an ObjectOutputStream, which throws if anything reachable from it is not
 * Serializable.
 */
package com.obdafen.mediaplayer.networkmanager;

import static com.obdafen.testing.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import com.obdafen.common.AppConfig;
import com.obdafen.common.util.Encryptor;
import com.obdafen.mediaplayer.model.ChannelGuide;
import com.obdafen.mediaplayer.networkmanager.dto.BigBannerDto;
import com.obdafen.mediaplayer.networkmanager.dto.BookMarkDto;
import com.obdafen.mediaplayer.networkmanager.dto.BookmarkListDto;
import com.obdafen.mediaplayer.networkmanager.dto.CategoryListDto;
import com.obdafen.mediaplayer.networkmanager.dto.GetNotiPushDto;
import com.obdafen.mediaplayer.networkmanager.dto.ShortCodeInfoDto;
import com.obdafen.mediaplayer.networkmanager.dto.ShortCodeShowDto;
import com.obdafen.mediaplayer.networkmanager.dto.StandardResultDto;
import com.obdafen.mediaplayer.networkmanager.dto.UserLogInsertDto;
import com.obdafen.mediaplayer.networkmanager.dto.VersionCheckDto;
import com.obdafen.mediaplayer.networkmanager.parser.UserLogInsertParser;
import com.obdafen.stubserver.ApiServer;
import com.obdafen.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Each request of the API layer, through Volley, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetowrkManagerTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule and
     * reaches its server as rule.server.
     */
    @Rule
    public ServerRule rule = new ServerRule();

    /**
     * The Robolectric application, used for the package manager and the cache directory, and
     * passed to every request.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NetowrkManager network = NetowrkManager.getInstance();

    /** Keeps what a request answered. */
    static class Answer<T> implements NetowrkManager.DataListener<T> {
        /**
         * done is set after data or error in both callbacks, so once get() sees it, the other
         * field holds the outcome.
         */
        T data;
        String error;
        boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
            done = true;
        }

        /**
         * Blocks until either callback has run, then fails with the error text in the message if
         * onError fired; for example onError("timeout") fails with "error: timeout". On success it
         * returns the payload, which may be null.
         */
        T get() {
            await(() -> done);
            assertNull("error: " + error, error);
            return data;
        }
    }

    /**
     * Reads the arguments two at a time as key then value, so params("a", "1", "b", "2") gives
     * {a=1, b=2}; a repeated key keeps its last value, and an odd count throws at pairs[i + 1].
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * Rewrites versionName in the package info Robolectric holds for this app, so
     * loaderVersionCheck reads appVersion as the installed version; true from that call means the
     * request was sent.
     */
    private VersionCheckDto checkVersion(String appVersion) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.versionName = appVersion;
        shadowOf(context.getPackageManager()).installPackage(info);
        Answer<VersionCheckDto> answer = new Answer<>();
        assertTrue(network.loaderVersionCheck(context, answer));
        return answer.get();
    }

    @Test
    public void versionCheckSendsTheAppsVersionAndReadsTheUpdateOffered() throws Exception {
        VersionCheckDto optional = checkVersion("1.1.0");
        // appVer is the form field the server recorded for the last versionCheck call.
        assertEquals("1.1.0", rule.server.lastCall("tvapp/versionCheck").get("appVer"));
        // For 1.1.0 the server offers 1.2.0 as an optional update, so mustUpdate is false.
        assertTrue(optional.getUpdateAvailable());
        assertFalse(optional.getMustUpdate());
        assertEquals("1.2.0", optional.getLatestVersion());
        assertEquals("market://details?id=com.obdafen.android", optional.getUpdateUrl());
    }

    @Test
    public void categoriesListedAndTheChoiceSentAsAForm() throws Exception {
        Answer<CategoryListDto> list = new Answer<>();
        network.loaderCategoryList(context, list);
        assertTrue(list.get().getStatus());
        assertEquals(5, list.data.getCategoryCount());
        assertEquals("과학", list.data.getCategory(1).getCategoryName());
        // Serialization check: writeObject throws NotSerializableException if the list or any
        // category in it cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(list.data);

        // The id goes out already encrypted, with isSecure "Y"; the server must record exactly
        // that string, so the request passes it on unchanged.
        String userId = new Encryptor().encrypt("viewer01");
        Answer<StandardResultDto> save = new Answer<>();
        network.loaderSaveCategoryList(context, params("userId", userId, "isSecure", "Y", "categorys", "1,3",
                "pictDs", "S", "appOsDs", "android", "mobId", "device-1"), save);
        assertTrue(save.get().getSuccess());
        Map<String, String> sent = rule.server.lastCall("tvapp/category/save");
        assertEquals(userId, sent.get("userId"));
        assertEquals("1,3", sent.get("categorys"));
    }

    @Test
    public void bookmarkSavedAsMultipart() throws Exception {
        // A five-byte file in the app's cache dir serves as the thumbnail part of the multipart
        // body.
        File thumbnail = new File(context.getCacheDir(), "thumb.jpg");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        Answer<BookMarkDto> saved = new Answer<>();
        network.loaderSaveBookMark(context, "viewer01", "L100", 65000, thumbnail, saved);
        assertNotNull(saved.get().getBookmarkId());
        assertEquals(65000, saved.data.getPlayTime());
        // files maps each part name to the bytes received, so the length 5 shows the whole file
        // was uploaded; this request names its user field user_id, not userId.
        ApiServer.Call sent = rule.server.calls("tvapp/bookmark/save").get(0);
        assertEquals(5, sent.files.get("thumbnailData").length);
        assertEquals("viewer01", sent.params.get("user_id"));
        assertEquals("L100", sent.params.get("lectId"));
        assertEquals("65000", sent.params.get("playTime"));

        // Reading the list back for the same user and lecture returns the bookmark just saved,
        // with its playTime.
        Answer<BookmarkListDto> list = new Answer<>();
        network.loaderLoadBookMarkList(context, "viewer01", "L100", list);
        assertEquals(65000, list.get().getBookmarkData(0).playTime);
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(list.data);
    }

    /**
     * An empty userId or a null lectId makes the loader return false without sending anything, so
     * no callback is awaited here.
     */
    @Test
    public void bookmarkListNeedsBothIds() {
        Answer<BookmarkListDto> list = new Answer<>();
        assertFalse(network.loaderLoadBookMarkList(context, "", "L100", list));
        assertFalse(network.loaderLoadBookMarkList(context, "viewer01", null, list));
    }

    @Test
    public void shortCodeFoundNotFoundAndShown() {
        Answer<ShortCodeInfoDto> found = new Answer<>();
        network.loaderShortCodeInfo(context, "2048", found);
        assertTrue(found.get().getDataExists());
        assertEquals("B", found.data.getLinkDsCd());
        assertEquals("https://www.example.org/event/2048", found.data.getCdUrl());

        // An unknown code is not an error: the status is true and only dataExists is false.
        Answer<ShortCodeInfoDto> missing = new Answer<>();
        network.loaderShortCodeInfo(context, "9999", missing);
        assertTrue(missing.get().getStatus());
        assertFalse(missing.data.getDataExists());

        Answer<ShortCodeShowDto> show = new Answer<>();
        network.loaderGetShortCodeShowYn(context, show);
        assertEquals("Y", show.get().getContent());
    }

    @Test
    public void channelListGivesEachChannelWithItsProgramme() {
        Answer<ChannelGuide> answer = new Answer<>();
        // A null second argument still returns the whole guide, with its first channel selected.
        network.loaderGetChannelList(context, null, answer);
        ChannelGuide guide = answer.get();
        assertEquals(3, guide.getCount());
        assertEquals("CH1", guide.getSelectedChannelCode());
        assertEquals("KIDS", guide.getChannel(2).getChannelCode());
        assertEquals("만화 동산", guide.getChannel(2).getProgramTitle());
        // The stream URL comes back under the server's own base URL.
        assertEquals(rule.server.baseUrl() + "live/ch1.m3u8", guide.getChannel(0).getStreamUrl());
        assertFalse(guide.getChannel(0).getEndTime().isEmpty());
    }

    @Test
    public void noticeAndBigBanner() {
        Answer<GetNotiPushDto> notice = new Answer<>();
        network.loaderGetNotiPushInfo(context, params("mngSno", "5"), notice);
        assertEquals("ebsplay://weblink?url=https%3A%2F%2Fwww.example.org%2Fnotice%2F5", notice.get().getUrl());

        Answer<BigBannerDto> banner = new Answer<>();
        // The space in mobId must reach the server intact, which shows form values are encoded and
        // decoded symmetrically.
        network.loaderGetBigBannerInfo(context, params("mobId", "device 1"), banner);
        assertTrue(banner.get().getDataExists());
        assertEquals("B100", banner.data.getBannerId());
        assertEquals("device 1", rule.server.lastCall("tvapp/banner").get("mobId"));
    }

    @Test
    public void userLogNumberReadFromXmlAndTheCloseSent() {
        Answer<UserLogInsertDto> insert = new Answer<>();
        network.loaderUserLogInsert(context, params("mobId", "device-1", "startDtm", "20261217100000",
                "appOsVer", "15", "appOsCd", "Android", "appId", "tv"), insert);
        // The log number of the insert is read from the XML answer and must be all digits; it is
        // then sent back unchanged by the update.
        String logSno = insert.get().getLog();
        assertTrue(logSno.matches("\\d+"));

        // Only completion matters for the update, so the payload type is Object.
        Answer<Object> update = new Answer<>();
        network.loaderUserLogUpdate(context, params("logSno", logSno, "endDtm", "20261217103000"), update);
        update.get();
        assertEquals(logSno, rule.server.lastCall("tvapp/userLog/update").get("logSno"));
        assertEquals("20261217103000", rule.server.lastCall("tvapp/userLog/update").get("endDtm"));

        // A cut-off XML answer gives a null log rather than throwing.
        assertNull(new UserLogInsertParser().parseUserLogInsert("<result><logSno>12").getLog());
    }

    @Test
    public void unreachableServerReportsError() {
        // Stopping the server first makes the request fail at the connection.
        rule.server.stop();
        Answer<CategoryListDto> answer = new Answer<>();
        network.loaderCategoryList(context, answer);
        // Waits on done directly instead of get(), since get() would fail on the error that is
        // expected here.
        await(() -> answer.done);
        assertNull(answer.data);
    }
}
