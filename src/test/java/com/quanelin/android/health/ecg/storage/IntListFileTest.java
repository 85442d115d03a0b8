package com.quanelin.android.health.ecg.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IntListFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void samplesWrittenAreReadBackInOrder() {
        String dir = tmp.getRoot().getAbsolutePath() + "/ecg";
        // Negative and full 32-bit values check that each int survives whole. The ecg folder does
        // not exist before the write.
        List<Integer> samples = new ArrayList<>(Arrays.asList(0, 1, -1, 2048, 0x12345678));
        IntListFile.writeIntList(dir, "wave.dat", samples);
        assertEquals(Arrays.asList(0, 1, -1, 2048, 0x12345678), IntListFile.readIntList(dir + "/wave.dat"));
    }

    @Test
    public void missingFileReadsAsNull() {
        // A missing file reads as null, not as an empty list.
        assertNull(IntListFile.readIntList(new File(tmp.getRoot(), "none.dat").getAbsolutePath()));
    }
}
