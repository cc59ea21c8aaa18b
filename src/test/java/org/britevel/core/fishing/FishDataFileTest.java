/*
 * Checks that, with external storage unmounted, one written record becomes the only file ending in
 * -fishData.csv in the app's files directory, with a colon-free name and a header plus one data
 * row.
 */
package org.britevel.core.fishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The fish record as a CSV file named by its start time. */
@RunWith(RobolectricTestRunner.class)
public class FishDataFileTest {

    @Test
    public void withoutExternalStorageTheRecordGoesToTheAppsFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // An empty fish map still produces a data row.
        new FishDataFile(context).writeData(30.5, 120.25, new HashMap<>(), 6.9f);
        File[] files = context.getFilesDir().listFiles((dir, name) -> name.endsWith("-fishData.csv"));
        assertEquals(1, files.length);
        assertFalse(files[0].getName().contains(":")); // FAT takes no colon
        assertEquals(2, Files.readAllLines(files[0].toPath()).size()); // header and row
    }
}
