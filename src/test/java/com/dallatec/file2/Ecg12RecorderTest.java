package com.dallatec.file2;

import static org.junit.Assert.assertEquals;

import com.creative.pod.pc700.PC700ECG12Thread;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The 12-lead recorder writing the device's queued samples to its .ECG file. */
@RunWith(RobolectricTestRunner.class)
public class Ecg12RecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void moreThan12800QueuedSamplesAreAllWritten() throws Exception {
        File dir = folder.newFolder();
        // One queued block of 13000 samples, more than 12800, so the whole block has to reach the
        // file, not just its first 12800 samples.
        PC700ECG12Thread.getEcgVector().add(new int[13000]);
        Ecg12Recorder recorder = new Ecg12Recorder(null);
        recorder.startWriting("rec", dir.getPath());
        // Gives the recorder time to write the queued block before it is stopped.
        Thread.sleep(1500);
        recorder.stopWriting();

        // Four bytes per sample: 13000 × 4 = 52000 bytes.
        assertEquals(13000 * 4, new File(dir, "rec.ECG").length());
    }
}
