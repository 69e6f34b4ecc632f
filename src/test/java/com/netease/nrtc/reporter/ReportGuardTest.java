/*
 * Checks the ReportGuard singleton's mark calls: the first mark of a timestamp under a group and
 * tag returns true and a repeat returns false. Other groups, tags and timestamps count apart, tag
 * 2 is refused, and clearAll forgets every mark.
 */
package com.netease.nrtc.reporter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReportGuardTest {

    @Test
    public void marksEachTimestampOncePerGroupAndTag() {
        ReportGuard guard = ReportGuard.getInstance();
        // The instance is shared between tests, so its marks are cleared before any assertion
        // relies on a fresh start.
        guard.clearAll();
        assertTrue(guard.markFirstGroupA(7L, 0));
        assertFalse(guard.markFirstGroupA(7L, 0));
        assertTrue(guard.markFirstGroupA(7L, 1));
        assertTrue(guard.markFirstGroupB(7L, 0));
        assertTrue(guard.markFirstGroupC(7L, 1));
        assertFalse(guard.markFirstGroupC(7L, 1));
        assertTrue(guard.markFirstGroupA(8L, 0));
        assertFalse(guard.markFirstGroupB(9L, 2));
        guard.clearAll();
        assertTrue(guard.markFirstGroupA(7L, 0));
    }
}
