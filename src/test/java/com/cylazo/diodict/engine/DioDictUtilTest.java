/*
 * Checks DioDictUtil's lookups against two tiny tab-separated dictionaries that are written into
 * DBPATH before each test and deleted after it, so every test starts from the same files.
 * writeDictionaries and removeDictionaries are public and static, so other tests can build the
 * same files. Each getMeaning call is checked together with getHeadWord, which then gives the
 * entry that the lookup matched.
 */
package com.cylazo.diodict.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DioDictUtilTest {
    /**
     * 400 copies of a two-character string make 800 characters, well past the 500 that the cut
     * test compares.
     */
    static final String LONG_MEANING = "긴 ".repeat(400);

    /** Writes the two small dictionaries where DioDictUtil opens them. */
    public static void writeDictionaries() throws Exception {
        // Files.write does not create parent directories, so DBPATH must exist first.
        new File(DioDictUtil.DBPATH).mkdirs();
        Files.write(new File(DioDictUtil.DBPATH, DioDictUtil.YBMENGTOKOR).toPath(),
                ("apple\t사과, 능금\nfox\t여우\nquick\t빠른\nlazy\t게으른\nlong\t" + LONG_MEANING + "\n")
                        .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(DioDictUtil.DBPATH, DioDictUtil.YBMKORTOENG).toPath(),
                "사과\tapple\n빠른\tquick, fast\n".getBytes(StandardCharsets.UTF_8));
    }

    public static void removeDictionaries() {
        new File(DioDictUtil.DBPATH, DioDictUtil.YBMENGTOKOR).delete();
        new File(DioDictUtil.DBPATH, DioDictUtil.YBMKORTOENG).delete();
        // The directory is removed last because File.delete only removes an empty directory.
        new File(DioDictUtil.DBPATH).delete();
    }

    @Before
    public void setUp() throws Exception {
        writeDictionaries();
    }

    @After
    public void tearDown() {
        removeDictionaries();
    }

    @Test
    public void findsTheWordReadByOcrInEitherDictionary() {
        // "Fox." still finds "fox", so the lookup matches a capitalised word with a trailing full
        // stop.
        assertEquals("여우", DioDictUtil.getMeaning("Fox.", DioDictUtil.DEDT_YBM_E4U_ENGTOKOR));
        assertEquals("fox", DioDictUtil.getHeadWord());
        assertEquals("apple", DioDictUtil.getMeaning("사과", DioDictUtil.DEDT_YBM_E4U_KORTOENG));
        assertEquals("사과", DioDictUtil.getHeadWord());
    }

    @Test
    public void aMissingWordHasNoMeaningAndALongMeaningIsMarkedCut() {
        // A word in neither dictionary gives empty strings rather than null, both for the meaning
        // and for the head word.
        assertEquals("", DioDictUtil.getMeaning("zebra", DioDictUtil.DEDT_YBM_E4U_ENGTOKOR));
        assertEquals("", DioDictUtil.getHeadWord());

        String meaning = DioDictUtil.getMeaning("long", DioDictUtil.DEDT_YBM_E4U_ENGTOKOR);
        assertTrue(meaning.endsWith("...  <more detail in dictionary>"));
        // The first 500 characters of the meaning come through unchanged ahead of the marker.
        assertTrue(meaning.startsWith(LONG_MEANING.substring(0, 500)));
    }
}
