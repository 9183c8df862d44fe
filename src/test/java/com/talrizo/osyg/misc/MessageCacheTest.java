/*
 * Exercises MessageCache against the test server. One test adds 45 notices for a new user and
 * walks loadSystemPage with a cursor equal to the last id shown. It checks page sizes, the hasMore
 * flag, strict newest-first order and that every notice lands in the cache. The other test checks
 * unread counts, and that a notice marked read stays read after a refresh that brings a newer one.
 * loadMore and refresh block on waitFor until their callbacks report.
 */
package com.talrizo.osyg.misc;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.core.model.User;
import com.talrizo.core.model.message.Notice;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.MessageListResult;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules: MessageCache pages system notices by the id of the oldest shown one, and keeps what was read read. */
public class MessageCacheTest extends AppTest {
    private final MessageCache cache = MessageCache.getInstance();

    @Test
    public void pagesGoOlderUntilTheLastOne() {
        Signup.newUser();
        refresh(); // another account's notices were on this device before
        User me = Signup.newUser();
        // The 45 added plus the 2 notices a new account starts with give 47, which pages as 20, 20
        // and 7.
        for (int i = 1; i <= 45; i++) {
            server.addNotice(me.getId(), "Notice " + i, null);
        }
        List<Long> shown = new ArrayList<>();
        // Expected hasMore per page: true after 20 and after 20, false after the short page of 7.
        boolean[] more = {true, true, false};
        for (int page = 0; page < 3; page++) {
            // Cursor 0 asks for the newest page; after that the cursor is the last id shown, which
            // is the oldest so far.
            MessageListResult result = loadMore(shown.isEmpty() ? 0 : shown.get(shown.size() - 1));
            assertEquals(page < 2 ? 20 : 7, result.getMessages().size());
            assertEquals("page " + page, more[page], BaseResult.hasMore(result.isLast(), result.getMessages(), 20));
            for (Notice n : result.getMessages()) {
                // Ids must fall strictly below the cursor, so no notice repeats across pages.
                assertTrue("newest first, older than the cursor", shown.isEmpty() || n.getId() < shown.get(shown.size() - 1));
                assertEquals(n.getContent(), cache.getMessage(n.getId()).getContent());
                shown.add(n.getId());
            }
        }
        // Index 46 is the 47th and oldest notice, one the account got at sign-up, read through its
        // system message form.
        assertEquals("Pick a free program and join it to start training.", cache.getMessage(shown.get(46)).messageSystem().getContent());
        // The cache's system id order must equal the order shown, page by page.
        assertEquals(shown, new ArrayList<>(cache.getSystemIds()));
    }

    @Test
    public void readNoticesStayReadAcrossRefreshes() {
        User me = Signup.newUser();
        refresh();
        List<Long> ids = new ArrayList<>(cache.getSystemIds());
        // A fresh account starts with 2 notices, both unread.
        assertEquals(2, ids.size());
        assertEquals(2, cache.getSystemNewCount());
        // Index 1 is the older of the two, since ids come newest first.
        Notice welcome = cache.getMessage(ids.get(1));
        assertTrue(cache.isNewMessage(welcome));

        final boolean[] told = new boolean[1];
        EventDispatcher.EventListener listener = (key, value) -> told[0] = true;
        EventDispatcher.getInstance().register(listener, "NOTIFICATION_MESSAGE_READ");
        // told is checked right after with no wait, so the read event must be sent during this
        // call.
        cache.markNewAsRead(welcome.getId());
        assertTrue(told[0]);
        assertFalse(cache.isNewMessage(welcome));
        // 2 unread minus the one just read leaves 1.
        assertEquals(1, cache.getSystemNewCount());

        long fresh = server.addNotice(me.getId(), "Fresh news", null);
        refresh();
        // The fresh notice has the highest id, so it comes first.
        assertEquals(fresh, cache.getSystemIds().iterator().next().longValue());
        assertTrue(cache.isNewMessage(cache.getMessage(fresh)));
        assertFalse("read stays read", cache.isNewMessage(cache.getMessage(welcome.getId())));
        // The 1 left unread plus the fresh one gives 2.
        assertEquals(2, cache.getSystemNewCount());
    }

    private MessageListResult loadMore(long cursor) {
        final MessageListResult[] result = new MessageListResult[1];
        // Page size 20, the same limit that hasMore is checked against.
        cache.loadSystemPage(context(), cursor, 20, (rq, rs, r) -> result[0] = r);
        waitFor("a page", () -> result[0] != null);
        return result[0];
    }

    private void refresh() {
        final boolean[] done = new boolean[1];
        // done is set only on a successful result, so a failed refresh keeps the wait going.
        cache.refreshSystemMessages(context(), (rq, rs, r) -> done[0] = BaseResult.isSuccess(r));
        waitFor("the refresh", () -> done[0]);
    }

    private static Context context() {
        return App.currentApp().getApplicationContext();
    }
}
