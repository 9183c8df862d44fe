/*
 * Checks core request and storage rules against the real application context. A GET request with a
 * list parameter comes back with exactly the requested videos. ServerManager picks its server from
 * the bundled list and a stored name. FileStore saves and reads back lists, bean maps and text,
 * and clears stored data when given an empty collection. VideoManager trims old entries from the
 * newest-video file, and PurchaseCache keeps purchases across a restart until its last sync time
 * is too old; each restart is a new object given initialize or load.
 */
package com.talrizo.osyg.platform;

import android.content.Context;

import com.talrizo.core.api.request.video.GetVideosRequest;
import com.talrizo.core.b.train.RecentProgramList;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.model.ProgramProgress;
import com.talrizo.core.model.ServerEndpoint;
import com.talrizo.core.model.Video;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.response.VideoListResult;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.video.NewestVideos;
import com.talrizo.core.video.VideoManager;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Core rules that need the app's context: the request url, the server list and the stored caches. */
public class CoreCachesTest extends AppTest {
    /**
     * Application context shared by every test.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void getRequestSendsItsParamsAsAQuery() {
        final AtomicReference<VideoListResult> reply = new AtomicReference<>();
        RequestSender.enqueueTyped(new GetVideosRequest(c, Arrays.asList(4, 2)), VideoListResult.class,
                (request, response, result) -> reply.set(result));
        waitFor("the videos", () -> reply.get() != null);
        List<Integer> ids = new ArrayList<>();
        for (Video v : reply.get().getVideos()) {
            ids.add(v.getId());
        }
        // Sorted because only which ids come back is asserted, not their order.
        Collections.sort(ids);
        assertEquals(Arrays.asList(2, 4), ids);
    }

    @Test
    public void serverListComesFromTheAssetAndTheStoredChoice() {
        // A fresh manager reads the server list, and its current server is the list's default by
        // name.
        ServerManager fresh = new ServerManager();
        List<ServerEndpoint> servers = fresh.loadServerList(c).getServers();
        assertEquals(fresh.getServerList().getDefaultServer(), fresh.getCurrentServer().getName());
        assertTrue(fresh.getCurrentServer().getBase().startsWith("http://127.0.0.1:"));

        ServerEndpoint last = servers.get(servers.size() - 1);
        // The stored choice is what a second manager picks up in load.
        fresh.setCurrentServer(c, last);
        ServerManager restarted = new ServerManager();
        restarted.load(c);
        assertEquals(last.getBase(), restarted.getCurrentServer().getBase());

        // A stored name matching no server falls back to the first in the list; commit writes it
        // before load reads it.
        c.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("currentServerName", "gone").commit();
        ServerManager stale = new ServerManager();
        stale.load(c);
        assertEquals(servers.get(0).getName(), stale.getCurrentServer().getName());
    }

    @Test
    public void storedCachesReadBackAsTheyWereSaved() {
        // program history: most recently trained first, kept across a restart
        List<ProgramProgress> items = new ArrayList<>();
        for (int id : new int[]{1001, 1002, 101}) {
            ProgramProgress p = new ProgramProgress();
            p.setProgramId(id);
            items.add(p);
        }
        RecentProgramList history = new RecentProgramList();
        history.set(items);
        // update(101, 1011) records the daily id and moves 101 to the front: 1001, 1002, 101
        // becomes 101, 1001, 1002.
        history.update(101, 1011);
        FileStore.save(c, "platform_history", history);
        RecentProgramList read = FileStore.read(c, "platform_history", RecentProgramList.class);
        assertEquals(Arrays.asList(101, 1001, 1002), new ArrayList<>(read.getIds()));
        assertEquals(1011, read.get(101).getLastDailyId());

        // a map of beans keeps its key and value types; the token is stored as plain text
        Video video = new Video();
        video.setId(4);
        video.setTitle("Core");
        FileStore.save(c, "platform_videos", Collections.singletonMap(4, video));
        // The key and value classes are passed so the map comes back typed.
        Map<Integer, Video> videos = FileStore.loadMap(c, "platform_videos", Integer.class, Video.class);
        assertEquals("Core", videos.get(4).getTitle());
        FileStore.save(c, "platform_token", "a1b2");
        assertEquals("a1b2", FileStore.readText(c, "platform_token"));

        // an empty collection clears the stored one, so the next start reads nothing
        FileStore.save(c, "platform_videos", Collections.emptyMap());
        // After the empty save, loadMap returns null, not an empty map.
        assertNull(FileStore.loadMap(c, "platform_videos", Integer.class, Video.class));
    }

    @Test
    public void newestVideosKeepTheirRecentEntriesWhenOldOnesAreTrimmed() {
        NewestVideos newest = new NewestVideos();
        newest.update(Arrays.asList(7));
        NewestVideos.VideoItem old = new NewestVideos.VideoItem();
        old.setVideoId(8);
        // Fifteen days ago: 15 × 24 × 3600 × 1000 = 1,296,000,000 ms before now.
        old.setUpdateTime(System.currentTimeMillis() - 15L * 24 * 3600 * 1000);
        newest.getVideos().add(old);
        FileStore.save(c, "KEY_FILE_NEWEST_VIDEOS", newest);
        // reset then initialize reloads the saved file as on a new start; only video 7 is expected
        // to remain.
        VideoManager.getInstance().reset();
        VideoManager.getInstance().initialize(c);
        assertEquals(Arrays.asList(7), FileStore.load(c, "KEY_FILE_NEWEST_VIDEOS", NewestVideos.class).getAllIds());
    }

    @Test
    public void purchasedProgramsSurviveARestartForTenDays() {
        new PurchaseCache().setProgramPurchased(c, 1002, true);
        // Waits until the file exists, since the save can finish after the call returns.
        waitFor("the saved purchases", () -> FileStore.readBytes(c, "KEY_FILE_PURCHASHED_PROGRAMS") != null);
        PurchaseCache restarted = new PurchaseCache();
        restarted.initialize(c);
        assertTrue(restarted.isProgramPurchased(1002));
        assertFalse(restarted.isProgramPurchased(1003));

        // Sync time eleven days back (950,400,000 ms), past the ten days the test name allows.
        SimpleCache.getInstance().putLong("KEYSC_L_PROGRAM_PURCHARSE_LASY_SYNC_TIME",
                System.currentTimeMillis() - 11L * 24 * 3600 * 1000);
        PurchaseCache late = new PurchaseCache();
        late.initialize(c);
        assertFalse(late.isProgramPurchased(1002));
        // The expired cache also leaves no stored purchase file.
        assertNull(FileStore.readBytes(c, "KEY_FILE_PURCHASHED_PROGRAMS"));
    }
}
