/*
 * Reads the bundled banhao.txt twice, the first time copying it to the local directory and the
 * second time reading the copy. It then scans the process's open descriptors to check that none
 * still points at the copy.
 */
package com.valdarix.api.file;

import static org.junit.Assert.assertEquals;

import com.valdarix.api.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Local copies of the bundled files (api config, ad zips). */
@RunWith(RobolectricTestRunner.class)
public class ComAssetsFileTest {

    @Test
    public void readingAFileLeavesNoDescriptorOpenOnIt() throws Exception {
        File fds = new File("/proc/self/fd");  // the open descriptors of this JVM (Linux)
        ComAssetsFile.readFileContent(RuntimeEnvironment.getApplication(), "banhao.txt");  // copied, then read
        ComAssetsFile.readFileContent(RuntimeEnvironment.getApplication(), "banhao.txt");

        // The path is made canonical because descriptor links in /proc name resolved paths.
        String path = new File(FileUtils.getLocatDirPath(), "banhao.txt").getCanonicalPath();
        int open = 0;
        for (File fd : fds.listFiles()) {
            try {
                // A descriptor may close between listing and reading its link; it is then skipped.
                if (path.equals(Files.readSymbolicLink(fd.toPath()).toString())) {
                    open++;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        assertEquals(0, open);
    }
}
