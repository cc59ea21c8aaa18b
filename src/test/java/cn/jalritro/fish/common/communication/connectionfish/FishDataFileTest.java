/*
 * Checks that writing one short to the sonar data file stores both bytes, high byte first, in a
 * single file ending in "-fishData.bin" under the app's external files directory.
 */
package cn.jalritro.fish.common.communication.connectionfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sonar's binary data file. */
@RunWith(RobolectricTestRunner.class)
public class FishDataFileTest {
    @Test
    public void shortKeepsBothBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FishDataFile file = new FishDataFile(app);
        file.writeShortData((short) 0x1234);
        // The file is read back only after close, so the check sees every byte the writer
        // accepted.
        file.close();
        File[] files = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith("-fishData.bin"));
        // Exactly one matching file is expected, so a second file with that suffix in the
        // directory would fail the count before the bytes are compared.
        assertEquals(1, files.length);
        assertArrayEquals(new byte[]{0x12, 0x34}, Files.readAllBytes(files[0].toPath()));
    }
}
