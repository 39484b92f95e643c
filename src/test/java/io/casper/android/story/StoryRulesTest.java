package io.casper.android.story;

import android.app.Application;

import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.casper.android.media.crypto.cipher.MediaDecryptor;
import io.casper.android.snapchat.api.response.StoriesResponse;
import io.casper.standin.StoriesService;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryRulesTest {

    private static final String KEY = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=";
    private static final String IV = "AAECAwQFBgcICQoLDA0ODw==";

    /** The groups keep which screen they open through the JSON that the page hands on. */
    @Test
    public void groupsSurviveTheJsonHandOver() {
        Gson gson = new Gson();
        StoriesResponse response = gson.fromJson("{\"my_stories\":[{\"story\":{\"id\":\"m1\"}}],"
                + "\"friend_stories\":[{\"username\":\"alice\",\"stories\":[{\"story\":{\"id\":\"a1\"},\"viewed\":true}]}]}",
                StoriesResponse.class);

        StoryGroup mine = gson.fromJson(gson.toJson(new StoryGroup(response.getStoryDetails())), StoryGroup.class);
        StoryGroup friend = gson.fromJson(gson.toJson(new StoryGroup(response.getUserStories().get(0))), StoryGroup.class);

        assertEquals(0, mine.getType());
        assertEquals("m1", mine.getMyStories().get(0).getStory().getStoryId());
        assertEquals(1, friend.getType());
        assertEquals("a1", friend.getFriendStoryContainer().getStories().get(0).getStory().getStoryId());
    }

    /** Story media as the service encrypts it comes back with the story's key and iv, and only with them. */
    @Test
    public void storyMediaDecryptsWithItsKeyAndIv() throws Exception {
        byte[] media = "story photo".getBytes("UTF-8");
        byte[] encrypted = StoriesService.encrypt(media, KEY, IV);

        assertArrayEquals(media, IOUtils.toByteArray(MediaDecryptor.decrypt(new ByteArrayInputStream(encrypted), KEY, IV)));
        assertNull(MediaDecryptor.decrypt(new ByteArrayInputStream(encrypted), "short", IV));
    }
}
