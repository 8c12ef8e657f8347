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
import com.obdafen.mediaplayer.networkmanager.dto.GetPushInfoDto;
import com.obdafen.mediaplayer.networkmanager.dto.PersonalCategoryListDto;
import com.obdafen.mediaplayer.networkmanager.dto.ShortCodeInfoDto;
import com.obdafen.mediaplayer.networkmanager.dto.ShortCodeShowDto;
import com.obdafen.mediaplayer.networkmanager.dto.StandardResultDto;
import com.obdafen.mediaplayer.networkmanager.dto.UserLogInsertDto;
import com.obdafen.mediaplayer.networkmanager.dto.VersionCheckDto;
import com.obdafen.testing.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Each request of the API layer, through Volley, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetowrkManagerTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final NetowrkManager network = NetowrkManager.getInstance();

    /** Keeps what a request answered. */
    static class Answer<T> implements NetowrkManager.DataListener<T> {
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

        T get() {
            await(() -> done);
            assertNull("error: " + error, error);
            return data;
        }
    }

    private static Map<String, String> params(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    private VersionCheckDto checkVersion(String appVersion) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        info.versionName = appVersion;
        shadowOf(context.getPackageManager()).installPackage(info);
        Answer<VersionCheckDto> answer = new Answer<>();
        assertTrue(network.loaderVersionCheck(context, answer));
        return answer.get();
    }

    @Test
    public void versionCheckTellsCurrentOptionalAndForcedUpdates() throws Exception {
        VersionCheckDto current = checkVersion("1.2.0");
        assertTrue(current.getUpdateAvailable());
        assertFalse(current.getForceUpdate());

        VersionCheckDto optional = checkVersion("1.1.0");
        assertTrue(optional.getForceUpdate());
        assertFalse(optional.getHasNotice());
        assertEquals("1.2.0", optional.getLatestVersion());
        assertEquals("market://details?id=com.obdafen.android", optional.getUpdateUrl());

        assertTrue(checkVersion("0.9").getHasNotice());
    }

    @Test
    public void categoriesListAndPersonalChoiceSavedThenReadBack() throws Exception {
        Answer<CategoryListDto> list = new Answer<>();
        network.loaderCategoryList(context, list);
        assertTrue(list.get().getStatus());
        assertEquals(5, list.data.getCategoryCount());
        assertEquals("과학", list.data.getCategory(1).getCategoryName());

        String userId = new Encryptor().encrypt("viewer01");
        Answer<PersonalCategoryListDto> before = new Answer<>();
        network.loaderPersonalCategoryList(context, userId + "&isSecure=Y", before);
        assertFalse(before.get().getDataExists());

        Answer<StandardResultDto> save = new Answer<>();
        network.loaderSaveCategoryList(context, params("userId", userId, "isSecure", "Y", "categorys", "1,3",
                "pictDs", "S", "appOsDs", "android", "mobId", "device-1"), save);
        assertTrue(save.get().getSuccess());

        Answer<PersonalCategoryListDto> after = new Answer<>();
        network.loaderPersonalCategoryList(context, userId + "&isSecure=Y", after);
        assertTrue(after.get().getDataExists());
        assertEquals("1,3", after.data.getSettedCategories());
    }

    @Test
    public void bookmarkSavedAsMultipartThenListedThenRemoved() throws Exception {
        File thumbnail = new File(context.getCacheDir(), "thumb.jpg");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        Answer<BookMarkDto> saved = new Answer<>();
        network.loaderSaveBookMark(context, "viewer01", "L100", 65000, thumbnail, saved);
        assertNotNull(saved.get().getBookmarkId());
        assertEquals(65000, saved.data.getPlayTime());
        assertEquals(5, rule.server.calls("tvapp/bookmark/save").get(0).files.get("thumbnailData").length);

        Answer<BookmarkListDto> list = new Answer<>();
        network.loaderLoadBookMarkList(context, "viewer01", "L100", list);
        assertEquals(1, list.get().getBookmarkCount());
        assertEquals(65000, list.data.getBookmarkData(0).playTime);
        assertEquals(saved.data.getBookmarkId(), String.valueOf(list.data.getBookmarkData(0).mngSno));

        Answer<StandardResultDto> removed = new Answer<>();
        network.loaderRemoveBookMark(context, "viewer01", "L100", saved.data.getBookmarkId(), removed);
        assertTrue(removed.get().getSuccess());
        Answer<BookmarkListDto> empty = new Answer<>();
        network.loaderLoadBookMarkList(context, "viewer01", "L100", empty);
        assertEquals(0, empty.get().getBookmarkCount());
    }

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
        network.loaderGetChannelList(context, null, answer);
        ChannelGuide guide = answer.get();
        assertEquals(3, guide.getCount());
        assertEquals("CH1", guide.getSelectedChannelCode());
        assertEquals("KIDS", guide.getChannel(2).getChannelCode());
        assertEquals("만화 동산", guide.getChannel(2).getProgramTitle());
        assertEquals(rule.server.baseUrl() + "live/ch1.m3u8", guide.getChannel(0).getStreamUrl());
        assertFalse(guide.getChannel(0).getEndTime().isEmpty());
    }

    @Test
    public void devicePushConsentSavedThenReadBack() {
        Answer<GetPushInfoDto> before = new Answer<>();
        network.loaderGetDevicePushInfo(context, params("token", "t1", "appOsDs", "android", "mobId", "device-1"), before);
        assertFalse(before.get().getDataExists());

        Answer<StandardResultDto> save = new Answer<>();
        network.loaderSaveDevicePushInfo(context, params("token", "t1", "appVer", "1.2.0", "appOsDs", "android",
                "mobId", "device-1", "rcvAgree", "Y", "nightRcvAgree", "N"), save);
        assertTrue(save.get().getSuccess());

        Answer<GetPushInfoDto> after = new Answer<>();
        network.loaderGetDevicePushInfo(context, params("token", "t1", "appOsDs", "android", "mobId", "device-1"), after);
        assertTrue(after.get().getDataExists());
        assertEquals("Y", after.data.getRcvAgree());
        assertEquals("N", after.data.getNightRcvAgree());
        assertTrue(after.data.getSameMobileId());
    }

    @Test
    public void noticeAndBigBanner() {
        Answer<GetNotiPushDto> notice = new Answer<>();
        network.loaderGetNotiPushInfo(context, params("mngSno", "5"), notice);
        assertEquals("ebsplay://weblink?url=https%3A%2F%2Fwww.example.org%2Fnotice%2F5", notice.get().getUrl());

        Answer<BigBannerDto> banner = new Answer<>();
        network.loaderGetBigBannerInfo(context, null, banner);
        assertTrue(banner.get().getDataExists());
        assertEquals("B100", banner.data.getBannerId());
    }

    @Test
    public void userLogInsertedThenClosed() {
        Answer<UserLogInsertDto> insert = new Answer<>();
        network.loaderUserLogInsert(context, params("mobId", "device-1", "startDtm", "20261217100000",
                "appOsVer", "15", "appOsCd", "Android", "appId", "tv"), insert);
        String logSno = insert.get().getLog();
        assertNotNull(logSno);

        Answer<Object> update = new Answer<>();
        network.loaderUserLogUpdate(context, params("logSno", logSno, "endDtm", "20261217103000"), update);
        update.get();
        assertEquals("20261217103000", rule.server.userLog(logSno).get("endDtm"));
    }

    @Test
    public void vodHitAndWatchLogs() {
        Answer<StandardResultDto> hit = new Answer<>();
        network.loaderSaveVodHitLog(context, params("lectId", "L100", "authCd", "", "vodType", "M", "siteDsCd", "TVAPP"), hit);
        assertTrue(hit.get().getSuccess());

        Answer<StandardResultDto> watch = new Answer<>();
        network.loaderSaveVodWatchLog(context, params("courseId", "C1", "stepId", "S1", "lectId", "L100",
                "lstStdyLcn", "120", "lstContTime", "120", "siteDsCd", "TVAPP"), watch);
        assertTrue(watch.get().getSuccess());
        assertEquals("120", rule.server.lastCall("tvapp/vod/watchLog").get("lstStdyLcn"));
    }

    @Test
    public void unreachableServerReportsError() {
        rule.server.stop();
        Answer<CategoryListDto> answer = new Answer<>();
        network.loaderCategoryList(context, answer);
        await(() -> answer.done);
        assertNull(answer.data);
    }
}
