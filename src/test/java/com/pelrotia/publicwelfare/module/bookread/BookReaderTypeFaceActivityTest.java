/*
 * Checks the typeface screen reached from the reader settings. The second font row first offers a
 * download; once the download finishes the same button offers use, and tapping it stores the font
 * key, closes the screen and updates the setting's description. A reader opened afterwards must
 * draw its text with a typeface other than the default, which shows the choice travels from shared
 * preferences to the reader's paint.
 */
package com.pelrotia.publicwelfare.module.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.readlibrary.reader.PageContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Job 18: a typeface is downloaded from its host on the first tap, chosen on the next, and the reader uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderTypeFaceActivityTest {

    @Test
    public void downloadsAFontThenUsesItInTheReader() throws Exception {
        AppHost.start();
        AppHost.login("readb-typeface");
        // setup runs create, start and resume, so the settings screen is live before the tap.
        ActivityController<BookReaderSettingActivity> controller = Robolectric.buildActivity(BookReaderSettingActivity.class).setup();
        BookReaderSettingActivity settings = controller.get();
        settings.findViewById(R.id.layout_type_face).performClick();
        BookReaderTypeFaceActivity faces = (BookReaderTypeFaceActivity) AppHost.follow(settings);
        // Paused while the font screen is in front, and resumed later so that the settings screen
        // shows the new description.
        controller.pause();
        ListView list = faces.findViewById(R.id.list_view);
        TextView use = list.getChildAt(1).findViewById(R.id.text_view_use); // 华康少女体
        assertEquals("下载", use.getText().toString());

        use.performClick();
        // The label changes only once the download is done, so the test polls for up to ten
        // seconds. The row is looked up again on every poll instead of reusing the earlier view.
        assertTrue(AppHost.waitFor(() -> "使用".equals(((TextView) list.getChildAt(1)
                .findViewById(R.id.text_view_use)).getText().toString()), 10000));
        list.getChildAt(1).findViewById(R.id.text_view_use).performClick();
        // The second tap on the same button picks the font and finishes the screen straight away.
        assertTrue(faces.isFinishing());
        assertEquals("type_face_huakangshaonv", SharedPreferenceUtils.getTypeFace(faces));

        controller.resume();
        assertEquals("华康少女体", ((TextView) settings.findViewById(R.id.text_desc_type_face)).getText().toString());
        BookReaderActivity reader = BookReaderMenuTest.openFromDetail("1001").get();
        PageContext pageContext = ReflectionHelpers.getField(reader, "pageContext");
        // The reader's text paint holds the downloaded face, so it cannot equal the default
        // typeface.
        assertNotEquals(Typeface.DEFAULT, pageContext.paintContext.textPaint.getTypeface());
    }
}
