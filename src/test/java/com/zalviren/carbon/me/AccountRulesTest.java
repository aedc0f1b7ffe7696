package com.zalviren.carbon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalviren.carbon.provider.helper.AccountHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handle rules J34 rests on: a link or a bare handle gives the handle, hashtags get their "#", bad input is refused. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void handlesFromInput() {
        assertEquals("mayachen", AccountHelper.getRealDetail("https://twitter.com/@mayachen", 2));
        assertEquals("maya.c", AccountHelper.getRealDetail(" https://www.instagram.com/maya.c/ ", 3));
        assertEquals("#carbon", AccountHelper.getRealDetail("carbon", 22));
        assertEquals("#carbon", AccountHelper.getRealDetail("#carbon", 22));
        assertEquals("49301234567", AccountHelper.getRealDetail(" +49 (30) 1234-567 ", 8));
        assertFalse(AccountHelper.isRealDetailValid("maya chen", 6));
        assertFalse(AccountHelper.isRealDetailValid("   ", 3));
        assertFalse(AccountHelper.isRealDetailValid("https://twitter.com/a/b", 2));
    }
}
