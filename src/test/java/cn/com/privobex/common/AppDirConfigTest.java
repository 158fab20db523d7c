/*
 * Checks that AppDirConfig creates its folder tree under external storage only when storage is
 * mounted, and that an empty app name is refused. The storage state is switched through
 * Robolectric's shadow before each batch of calls.
 */
package cn.com.privobex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppDirConfigTest {

    private static void makeAll(String name) {
        // Each mk call returns the config, so one chain creates every folder, and the name given
        // becomes the root folder.
        new AppDirConfig(name).mkLogDir().mkAvatarDir().mkDownloadDir().mkOfflineDir();
    }

    @Test
    public void makesFoldersOnlyWhenMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        makeAll("unmounted");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "unmounted").exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        makeAll("myapp");
        File root = new File(Environment.getExternalStorageDirectory(), "myapp");
        for (String dir : new String[]{"log", "userAvatar", "download", "offline/zip", "offline/unzip"}) {
            assertTrue(dir, new File(root, dir).isDirectory());
        }
        // Creating the folders also sets the static offlineUnZip to the unzip folder.
        assertEquals(new File(root, "offline/unzip"), AppDirConfig.offlineUnZip);
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyNameIsRefused() {
        new AppDirConfig("");
    }

}
