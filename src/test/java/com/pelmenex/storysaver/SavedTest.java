package com.pelmenex.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelmenex.storysaver.Activity.FavoriteItem;
import com.pelmenex.storysaver.Activity.Home;
import com.pelmenex.storysaver.Activity.Saved;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SavedTest extends AppTest {

    @Test
    public void listsKeptDownloadsAndShowsAnImage() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "StorySaver");
        folder.mkdirs();
        byte[] png = new java.net.URL(MEDIA + "a1.png").openStream().readAllBytes();
        Files.write(new File(folder, "anna_story_1.png").toPath(), png);
        Files.write(new File(folder, "anna_story_2.mp4").toPath(), new byte[]{0, 0, 0, 24});
        Files.write(new File(folder, "anna__temp_3.png").toPath(), png);

        signIn("s1");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.nav_favorite);
        assertEquals(FavoriteItem.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.nav_saved);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Saved.class.getName(), intent.getComponent().getClassName());

        Saved saved = Robolectric.buildActivity(Saved.class, intent).setup().get();
        RecyclerView grid = saved.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        View image = null;
        int videos = 0;
        for (int i = 0; i < 2; i++) {
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            boolean video = row.findViewById(R.id.video_icon).getVisibility() == View.VISIBLE;
            assertEquals(video, row.findViewById(R.id.img_icon).getVisibility() == View.GONE);
            videos += video ? 1 : 0;
            image = video ? image : row;
        }
        assertEquals(1, videos);

        image.findViewById(R.id.imageview).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_imageview).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.video_view).getVisibility());
    }
}
