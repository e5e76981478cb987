package com.cylazo.MobiReader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    private static RoboMenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void aSavedCardRunsFromTheThumbnailsToTheContactEditor() throws Exception {
        File card = MobiThumbnailViewTest.pictures("B0001.jpg")[0];
        Files.write(card.toPath(), Pictures.text(Pictures.CARD));
        MobiThumbnailView view = Robolectric.buildActivity(MobiThumbnailView.class).setup().get();
        view.onContextItemSelected(contextItem(R.id.imageview_context_bizcard, 0));
        Pictures.waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
        Intent editor = shadowOf(view).getNextStartedActivity();
        assertEquals(ContactEditor.class.getName(), editor.getComponent().getClassName());
        System.out.println(Arrays.toString(editor.getStringArrayExtra(ContactEditor.KEY_RESULTS)));
    }
}
