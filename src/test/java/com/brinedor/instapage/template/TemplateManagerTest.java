/*
 * Asks the shared TemplateManager for online templates from ApiFixture and checks how they are
 * filtered by album type and image count. ApiFixture.await turns the manager's callback into a
 * return value.
 */
package com.brinedor.instapage.template;

import static com.brinedor.instapage.server.ApiFixture.await;
import static org.junit.Assert.assertEquals;

import com.brinedor.instapage.ablum.TAbluminfoList;
import com.brinedor.instapage.server.ApiFixture;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateManagerTest {

    @BeforeClass
    public static void server() {
        ApiFixture.start();
    }

    @Test
    public void templatesFilteredByImageCount() throws Exception {
        TemplateManager manager = TemplateManager.getInstance();
        // Album 4 with one image gives one group holding two templates.
        ArrayList<TAbluminfoList> one = await(done -> manager.requestOnlineTemplates("4", 1, done::accept));
        assertEquals(1, one.size());
        assertEquals(2, one.get(0).getJsonObjectCount());
        JSONObject template = one.get(0).jsonObjects.get(0);
        assertEquals(101, template.getInt("rid"));
        assertEquals("the group's theme goes into each template", 1, template.getInt("themeType"));

        // -1 returns all three groups of album 4, while album 5 with three images gives an empty
        // list, not null.
        ArrayList<TAbluminfoList> all = await(done -> manager.requestOnlineTemplates("4", -1, done::accept));
        assertEquals(3, all.size());
        ArrayList<TAbluminfoList> none = await(done -> manager.requestOnlineTemplates("5", 3, done::accept));
        assertEquals(0, none.size());
    }
}
