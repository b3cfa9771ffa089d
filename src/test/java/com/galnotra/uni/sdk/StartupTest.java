/*
 * Checks what a start from the app's manifest yields: the channel proxy it builds, the ids and
 * flags that proxy reads, and the screen settings taken from the launcher Activity. The first two
 * tests use the UniSDK singleton as it stands, so it must already be started when each test
 * begins. The last test restarts it with a proxy class that cannot be loaded.
 */
package com.galnotra.uni.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.galnotra.uni.sdk.model.UIConfig;
import com.galnotra.uni.sdk.uc.UniUCProxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartupTest extends GameTestBase {

    @Test
    public void startBuildsTheProxyFromTheManifestAndReadsItsSettings() {
        UniSDK sdk = UniSDK.getInstance();
        BaseUniProxy proxy = sdk.getProxy();
        assertTrue(proxy instanceof UniUCProxy);
        assertEquals(SDKType.TYPE_UC, sdk.getType());
        assertEquals("uc_example", sdk.getChannelID(RuntimeEnvironment.getApplication()));
        assertEquals("uc-1.0.0", sdk.getThirdPartyVersion(RuntimeEnvironment.getApplication()));
        assertTrue(proxy.mIsDebug);
        assertEquals(1001, proxy.mAppId);
        assertEquals(2002, proxy.mGameId);
        assertEquals(3003, proxy.mCaptchaId);
        // the launcher Activity is sensorLandscape: landscape, reverse allowed
        assertTrue(proxy.mPendingUIConfig.hasSetIsLandscape && proxy.mPendingUIConfig.isLandscape);
        assertTrue(proxy.mPendingUIConfig.hasSetAllowReverse && proxy.mPendingUIConfig.allowReverse);
    }

    @Test
    public void aConfigTheGameSetKeepsItsValuesAndOnlyUnsetOnesComeFromTheManifest() {
        // The game sets only isLandscape. allowReverse still being set and true shows that the
        // manifest fills just the fields the game left unset.
        UniSDK.getInstance().preSetUIConfig(new UIConfig.Builder().setIsLandscape(false).build());
        UIConfig config = UniSDK.getInstance().getProxy().mPendingUIConfig;
        assertFalse(config.isLandscape);
        assertTrue(config.hasSetAllowReverse && config.allowReverse);

        // Passing null drops the game's config, and isLandscape is expected to come back from the
        // landscape launcher Activity.
        UniSDK.getInstance().preSetUIConfig(null);
        assertTrue(UniSDK.getInstance().getProxy().mPendingUIConfig.isLandscape);
    }

    @Test
    public void withoutItsProxyTheGameStillStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The proxy class name in the meta-data is replaced before the SDK is dropped and
        // recreated, so the new start looks for a class that does not exist.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("lilith_uni_proxy", "com.galnotra.uni.sdk.uc.NoSuchProxy");
        dropSdk();
        UniSDK.getInstance().onApplicationCreate(app);
        assertNull(UniSDK.getInstance().getProxy());
        // Launching must still succeed, and the type is expected to stay null.
        launch();
        assertNull(UniSDK.getInstance().getType());
    }
}
