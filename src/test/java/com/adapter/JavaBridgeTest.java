/*
 * Tests JavaBridge's user-list sorting, first-letter spelling and locale checks under Robolectric;
 * the locale test changes the JVM default, so the @After step restores the value saved at
 * construction.
 */
package com.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JavaBridgeTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void sortUserListOrdersByInitialsAndGivesTheFirstAsLetter() {
        // Input alternates uid and name; the expected rows drop uid 0, mark the empty name and Bob
        // with #, give 张三 Z, and list the # rows first.
        String rows = JavaBridge.sortUserList(new String[]{"12", "张三", "7", "", "0", "李四", "3", "Bob"});
        assertEquals("{\"rows\":[{\"uid\":7,\"letter\":\"#\"},{\"uid\":3,\"letter\":\"#\"},{\"uid\":12,\"letter\":\"Z\"}]}", rows);
        assertEquals("", JavaBridge.sortUserList(null));
    }

    @Test
    public void getSpellsGivesFirstLettersDropsAsciiAndMarksUnmatched() {
        // Expected per character: 张 z, 三 s, 李 l, 四 s; the ASCII a is dropped.
        assertEquals("zsls", JavaBridge.getSpells("张三a李四"));
        // 亍 is outside the first level of GB2312, so no range matches.
        assertEquals("-", JavaBridge.getSpells("亍"));
    }

    @Test
    public void onlyTaiwanCountsAsTraditionalChinese() {
        Locale.setDefault(Locale.TAIWAN);
        assertTrue(JavaBridge.isTraditionalChinese());
        assertFalse(JavaBridge.isEnglish());
        Locale.setDefault(new Locale("zh", "HK"));
        assertFalse(JavaBridge.isTraditionalChinese());
        Locale.setDefault(Locale.US);
        assertTrue(JavaBridge.isEnglish());
    }
}
