/*
 * Counts the complete, checksum-valid frames in a receive buffer and deletes junk bytes from that
 * buffer in place. Bytes that are not the sync byte, or that start a frame which verify rejects or
 * throws on, are removed one at a time. Valid frames stay in the buffer and are skipped over, and
 * scanning stops at the first incomplete frame.
 */
package com.dallatec.protocol;

import com.evnevik.ChecksumCodec;

import java.util.Vector;

public class FrameParser extends ChecksumCodec {

    private static byte syncByte = (byte) 0xa5;

    @Override
    public int frameLength(Vector<Byte> recvBuffer) {
        int currentPos = 0;
        int frameCount = 0;
        try {
            //循环查看是否有完整帧，有则处理
            while (currentPos < recvBuffer.size() - 4) {
                if (recvBuffer.get(currentPos) == syncByte) {
                    // The third byte is the payload length, and the frame runs three bytes past
                    // it: for example a length byte of 0x01 gives framelength 2, and the next scan
                    // position is currentPos + 5.
                    int framelength = (recvBuffer.get(currentPos + 2) & 0xff) + 1;
                    int framePos = currentPos + 2;

                    //判断是否有完整帧
                    if (recvBuffer.size() <= framePos + framelength) {
                        // The frame is incomplete, so it is kept for a later call once more bytes
                        // have arrived.
                        break;
                    }

                    try {
                        boolean b = verify(recvBuffer, currentPos, framePos + framelength);
                        if (b) {
                            frameCount++;
                            currentPos = currentPos + framelength + 3;
                        } else {
                            recvBuffer.remove(currentPos);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        recvBuffer.remove(currentPos);
                    }
                } else {
                    recvBuffer.remove(currentPos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return frameCount;
    }
}
