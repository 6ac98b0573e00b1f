package com.moengage.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.moengage.core.CoreInstanceProvider;
import com.moengage.core.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppTest {

    /** The SDK's singletons outlive a test: each test starts and leaves them fresh. */
    @Before
    @After
    public void resetSdk() throws Exception {
        SdkReset.reset();
    }

    /**
     * Before the config sync nothing may be shown. After the sync, a campaign already on screen
     * (display state true) still blocks the next one.
     */
    @Test
    public void primaryClickIsCountedAndFreesTheScreenForTheNextCampaign() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(InAppManager.getInstance().canShowCampaigns());
        CoreInstanceProvider.getCoreInstance(app).onConfigSynced();
        InAppManager.getInstance().updateDisplayState(app, true);
        assertFalse(InAppManager.getInstance().canShowCampaigns());

        InAppMessage message = new InAppMessage();
        message.campaignInfo = new InAppMessage.CampaignInfo();
        message.campaignInfo.campaignId = "campaign-1";
        // The primary click must both count one click under the campaign id and clear the display
        // state, so showing is allowed again.
        new InAppPrimaryClickedTask(app, message).execute();

        assertEquals(1, app.getSharedPreferences("moe_in_app_clicks", Context.MODE_PRIVATE).getInt("campaign-1", 0));
        assertTrue(InAppManager.getInstance().canShowCampaigns());
    }
}
