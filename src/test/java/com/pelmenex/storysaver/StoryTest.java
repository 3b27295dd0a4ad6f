package com.pelmenex.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelmenex.storysaver.Activity.FullScreenStory;
import com.pelmenex.storysaver.Activity.Story;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StoryTest extends AppTest {

    private static Story open(String id, String username) {
        signIn("s1");
        Intent intent = new Intent(context(), Story.class).putExtra("id", id).putExtra("username", username)
                .putExtra("fullname", "Anna Berg").putExtra("image", MEDIA + "anna.png");
        return Robolectric.buildActivity(Story.class, intent).setup().get();
    }

    @Test
    public void listsTheStoryItemsAndOpensOneFullScreen() throws Exception {
        Story story = open("2", "anna");
        assertEquals("anna", ((TextView) story.findViewById(R.id.text_username)).getText().toString());
        assertEquals("Anna Berg", ((TextView) story.findViewById(R.id.text_fullname)).getText().toString());
        RecyclerView items = story.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> items.getAdapter().getItemCount() == 2 && Story.expandRelative.getVisibility() == View.VISIBLE));
        assertEquals(MEDIA + "anna.png", Story.imageHD);

        Story.expandRelative.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent full = shadowOf(story).getNextStartedActivity();
        assertEquals(FullScreenStory.class.getName(), full.getComponent().getClassName());
        assertEquals(Arrays.asList(MEDIA + "a1.png", MEDIA + "a2.mp4"), full.getStringArrayListExtra("urls"));
        assertEquals(1, full.getIntExtra("position", -1));
        assertEquals("anna", full.getStringExtra("username"));
    }

    @Test
    public void failedRepliesShowNoItemsAndNoExpandView() throws Exception {
        Story story = open("9", "ghost");
        finishTasks();
        assertEquals(0, ((RecyclerView) story.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, Story.expandRelative.getVisibility());

        answerWithoutBody("users/5/info/", "feed/user/5/reel_media/");
        open("5", "eve");
        finishTasks();
        assertEquals(View.GONE, Story.expandRelative.getVisibility());
        assertTrue(CRASHES.isEmpty());
    }
}
