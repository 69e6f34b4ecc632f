/*
 * Tests the moments JSON beans. MovingPic is built from a JSON string and round-trips through
 * getInfo, and PageInfo reads paging fields from a JSONObject. Robolectric runs them so that
 * Android's org.json classes behave as they do on a device.
 */
package com.soltetec.im.moments.Entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentsBeansTest {

    @Test
    public void movingPicReadsAndWritesItsJson() {
        MovingPic fromJson = new MovingPic("{\"typefile\":\"jpg\",\"urlsmall\":\"s.jpg\"}");
        assertEquals("jpg", fromJson.typefile);
        assertEquals("s.jpg", fromJson.urlsmall);
        // A key missing from the JSON leaves its field null, not empty.
        assertNull(fromJson.urllarge);

        // getInfo works both ways. Given a MovingPic it returns JSON text, and given a String it
        // parses one back. Text that isn't JSON gives null rather than an exception.
        String text = MovingPic.getInfo(new MovingPic("l.jpg", "s.jpg", "png"));
        MovingPic back = MovingPic.getInfo(text);
        assertEquals("l.jpg", back.urllarge);
        assertEquals("s.jpg", back.urlsmall);
        assertEquals("png", back.typefile);
        assertNull(MovingPic.getInfo("not json"));
    }

    @Test
    public void pageInfoReadsAPageObject() throws Exception {
        PageInfo page = new PageInfo(new JSONObject(
                "{\"page\":2,\"pageCount\":5,\"total\":48,\"pageSize\":10,\"hasMore\":1}"));
        assertEquals(2, page.currentPage);
        assertEquals(5, page.totalPage);
        assertEquals(48, page.totalCount);
        assertEquals(10, page.pageSize);
        assertEquals(1, page.hasMore);
        // This object has no pageSize key, and pageSize comes out as the value under count.
        assertEquals(20, new PageInfo(new JSONObject(
                "{\"page\":1,\"pageCount\":1,\"total\":3,\"count\":20}")).pageSize);
    }
}
