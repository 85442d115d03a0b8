/*
 * Rebuilds an upgrade record that a device sends across several notifications. Each frame starts
 * with a source byte and an index byte. Index 1 opens a record, reads a declared size from byte 2
 * and takes payload from byte 3 onward. Later frames append their bytes from offset 2 until the
 * payload reaches the tracker's expected length. The static method keeps no state of its own,
 * while onNotification keeps the record in upgradePacket and reports each finished record to the
 * listener.
 */
package com.calrovia.ble.parser;

import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.call.DeviceAddressUtils;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.core.log.level.LogLevel;

import java.util.UUID;

/**
 * OTA升级数据包解析类
 */
public class UpgradePacketParser extends BaseParser{

  private WriteCallback listener;

  /**
   * The record being assembled across notifications; it is replaced on each index-1 frame and
   * after each completed record.
   */
  private ProtocolStateTracker upgradePacket;

  public UpgradePacketParser(WriteCallback listener){
    this.listener = listener;
  }

  /**
   * Returns the tracker only once it is complete, otherwise null; continuation frames extend the
   * tracker passed in, and any exception is printed and yields null.
   */
  public static ProtocolStateTracker assembleUpgradePacket(byte[] data,ProtocolStateTracker tracker){
    int commands = 0;
    int index = 0;
    int size = 0;
    int payloadSize = 0;
    if(data != null && data.length > 0){
      try {
        commands = ByteUtils.toUnsignedInt(data[0]);
        index = ByteUtils.toUnsignedInt(data[1]);
        ProtocolStateTracker packet = tracker;
        // Index 1 starts a new record and ignores the tracker passed in.
        if(index == 1){
          packet = new ProtocolStateTracker();
          packet.setSource(Integer.toHexString(commands));
          packet.setIndex(index);
          packet.setTotal(1);
          int declaredSize = ByteUtils.toUnsignedInt(data[2]);
          size = declaredSize;
          // When the declared size exceeds the bytes after offset 3, exactly 17 bytes are copied
          // from offset 3. The frame must then be at least 20 bytes long, or arraycopy throws.
          if(size > data.length - 3){
            size = 3 + 14;
          }
          packet.setPayloadLength(declaredSize);
          byte[] payload = new byte[size];
          System.arraycopy(data,3,payload,0,payload.length);
          packet.setPayload(payload);
          packet.setCommand(Integer.toHexString(ByteUtils.toUnsignedInt(payload[0])));
        }else{
          // A continuation frame with no started record is ignored.
          if(packet != null && packet.getPayload() != null){
            packet.setTotal(packet.getTotal() + 1);

            size = data.length - 2;
            payloadSize = packet.getPayload().length + size;
            // Appended bytes are capped at the expected length. For example, with 17 bytes held,
            // 30 expected and a 20-byte frame, the 18 new bytes would make 35, so only 13 are
            // copied and the payload ends at 30.
            if(payloadSize > packet.getExpectedLength()){
              size = packet.getExpectedLength() - packet.getPayload().length;
              payloadSize = packet.getExpectedLength();
            }
            byte[] payload = new byte[payloadSize];
            System.arraycopy(packet.getPayload(),0,payload,0,packet.getPayload().length);
            System.arraycopy(data,2,payload,packet.getPayload().length,size);
            packet.setPayload(payload);
          }
        }
        if(!isPacketComplete(packet)){
          packet = null;
        }
        return packet;
      }catch (Exception e){
        e.printStackTrace();
      }
    }
    return null;
  }

  private static boolean isPacketComplete(ProtocolStateTracker tracker){
    // Completion needs a non-empty payload exactly as long as the expected length.
    return tracker != null && tracker.getPayload() != null
        && tracker.getPayload().length > 0 && tracker.getPayload().length == tracker.getExpectedLength();
  }


  @Override
  public void onNotification(UUID service,byte[] data,String address) {
    // Frames under three bytes are logged and dropped before any state changes.
    if(data == null || data.length < 3){
      printLogMessage(getGeneralLogInfo(null,"failed to parse device's upgrade packet,is nil..." + DeviceAddressUtils.formatUuid(service), LogLevel.Warning_Message,null,true));
      return;
    }
    try{
      int commands = ByteUtils.toUnsignedInt(data[0]);
      int index = ByteUtils.toUnsignedInt(data[1]);
      if(index == 1){
        upgradePacket = new ProtocolStateTracker();
        upgradePacket.setSource(Integer.toHexString(commands));
        upgradePacket.setIndex(index);
        upgradePacket.setTotal(1);
        int size = ByteUtils.toUnsignedInt(data[2]);
        int dataSize = size;
        // An oversized declared size copies 17 bytes from offset 3, the same rule as in
        // assembleUpgradePacket.
        if(size > data.length - 3){
          dataSize = 3 + 14;
        }
        upgradePacket.setPayloadLength(size);
        byte[] payload = new byte[dataSize];
        System.arraycopy(data,3,payload,0,payload.length);
        upgradePacket.setPayload(payload);
        commands = ByteUtils.toUnsignedInt(payload[0]);
        upgradePacket.setCommand(Integer.toHexString(commands));
      }else{
        if(upgradePacket != null && upgradePacket.getPayload() != null){
          upgradePacket.setTotal(upgradePacket.getTotal() + 1);

          int dataSize = data.length - 2;
          int copySize = upgradePacket.getPayload().length + dataSize;
          if(copySize > upgradePacket.getExpectedLength()){
            dataSize = upgradePacket.getExpectedLength() - upgradePacket.getPayload().length;
            copySize = upgradePacket.getExpectedLength();
          }
          byte[] payload = new byte[copySize];
          System.arraycopy(upgradePacket.getPayload(),0,payload,0,upgradePacket.getPayload().length);
          System.arraycopy(data,2,payload,upgradePacket.getPayload().length,dataSize);
          upgradePacket.setPayload(payload);
        }
      }
      if(isPacketComplete(upgradePacket)){
        if(listener != null){
          // The listener gets no device address here.
          listener.onDataParsed(null,upgradePacket);
        }
        // A fresh tracker replaces the reported one, so later frames never extend the reported
        // record.
        upgradePacket = new ProtocolStateTracker();
      }
    }catch (Exception e){
      // Malformed frames are logged and skipped; the next notification carries on with whatever
      // upgradePacket holds.
      e.printStackTrace();
      printLogMessage(getGeneralLogInfo(null,"failed to parse device's upgrade packet.has exception...", LogLevel.Warning_Message,null,true));
    }

  }
}
