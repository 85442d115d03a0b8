/*
 * Reassembles fragmented notifications into logical packets and splits outgoing commands into
 * fragments in the same form. Each fragment starts with a byte whose high nibble is the fragment
 * count and low nibble the fragment index, then a payload-length byte. An index-0 fragment starts
 * a new packet, fixes its packetType from its content and becomes lastPacket. When all fragments
 * are in, the joined hex data is written into lastPacket and dispatch reports it to the
 * WriteCallback.
 */
package com.calrovia.ble.parser;

import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.call.ByteUtils;
import com.calrovia.ble.packet.ProtocolStateTracker;
import com.calrovia.ble.packet.PacketType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GattWriter extends BaseParser {

  /**
   * Fragments of the logical packet being assembled, keyed by Integer index; null until the first
   * index-0 fragment arrives.
   */
  private Map packets;
  private ProtocolStateTracker lastPacket;
  /**
   * Chosen once per logical packet from its first fragment; it decides which callback dispatch
   * invokes.
   */
  private PacketType packetType;
  private WriteCallback listener;
  private String deviceAddress;


  public GattWriter(String deviceAddress,WriteCallback listener){
    this.deviceAddress = deviceAddress;
    this.listener = listener;
  }



  @Override
  public void onNotification(UUID service,byte[] data,String address) {

  }

  /**
   * 当有数据回传时
   * @param service 服务
   * @param bytes 字节
   */
  public void onPacketReceived(UUID service,byte[] bytes){
    if(bytes != null){
      ProtocolStateTracker packet = parsePacket(bytes);
      if(packet == null){
        return;
      }
      // 当是第一包时，重置数据的状态
      if(isLastPacket(packet)){
        if(packets != null && packets.size() >0){
          listener.onIncompletePackets(deviceAddress,packets.values());
        }
        lastPacket = packet;
        packets = new HashMap();
        // The checks run in this order, so content starting with the login command counts as a
        // login request even if a later test would also match; anything unmatched is measurement
        // data.
        if(isLoginRequest(packet)){
          packetType = PacketType.LOGIN_REQUEST_PACKAGE;
        }else if(isInitRequest(lastPacket)){
          packetType = PacketType.INIT_REQUEST_PACKAGE;
        }else if(isEmptyAck(packet)){
          packetType = PacketType.ACK_DATA_PACKAGE;
        }else if(isSettingResponse(packet)){
          packetType = PacketType.SETTING_RESPONSE_DATA_PACKAGE;
        }else if(isUserInfoPacket(packet)){
          packetType = PacketType.USER_INFO_DATA_PACKAGE;
        }else{
          packetType = PacketType.MEASURE_DATA_PACKAGE;
        }
      }
      // Fragments arriving before any index-0 fragment are ignored.
      if(packets == null || lastPacket == null){
        return;
      }
      // A repeated index overwrites the earlier fragment, so duplicates do not count twice toward
      // the total.
      packets.put(packet.getIndex(),packet);
      // 所有分包收齐后，合并数据并回调
      if(isComplete(packet)){
        String data = joinPackets(packets);
        lastPacket.setData(data);
        dispatch(lastPacket);
        // Clearing the map means the next index-0 fragment finds nothing to report as incomplete.
        packets.clear();
      }
    }
  }

  /**
   * 填充手环对手机发送指令的ack
   * @param isMeasureData ack的状态
   * @return 返回指令包数据
   */
  public byte[] buildAck(boolean isMeasureData) {
    // The third byte is 1 for measurement data and 2 otherwise, behind a fixed 0x00 0x01 prefix.
    byte result = (byte)1;
    if(!isMeasureData){
      result = (byte)2;
    }
    return new byte[]{0, 1,result};
  }

  /**
   * 发送数据前，对数据进行手环特有的包装
   * @param data 原始字节
   * @return 包装后字节
   */
  public byte[] encodeCommand(byte[] data) {
    // Works on the hex text, two characters per byte. A CRC is appended only when the data exceeds
    // 18 bytes, which is exactly when more than one fragment is needed.
    StringBuffer dataBuffer = new StringBuffer(ByteUtils.toHexString(data));
    String crc = ByteUtils.calculateCrc(dataBuffer.toString());
    if (dataBuffer.length() > 36) {
      dataBuffer.append(crc);
    }


    // The fragment count is the hex length divided by 36, rounded up, so each fragment carries at
    // most 18 data bytes. The count sits in the high nibble of every header byte, so only counts
    // up to 15 fit.
    int packetNumerator = (dataBuffer.length() / 36) + (dataBuffer.length() % 36 > 0 ? 1 : 0);
    int denominator = (byte) ((Math.max(0, packetNumerator) << 4) & 255);

    for (int i = 0; i < packetNumerator; i++) {
      // Each earlier fragment now takes 40 characters (4 of header plus 36 of data), so i * 40 is
      // where fragment i's raw data begins. The remainder from there gives its length. For 10 data
      // bytes there are 20 characters, no CRC and one fragment, with header bytes 0x10 and 0x0A.
      byte length = (byte) Math.min(dataBuffer.length() - (i * 40), 36);
      byte typeAndIndex = (byte) ((denominator | (i & 255)) & 255);
      byte[] types = new byte[]{typeAndIndex, (byte) (length / 2)};
      dataBuffer.insert(i * 40, ByteUtils.toHexString(types));
    }

    String result = dataBuffer.toString();


    return ByteUtils.hexToBytes(result.toCharArray());
  }

  /**
   * 当收到新包时，如果手环协议类型为0时，直接调用此方法
   * @param packet 新包的信息包装类
   */
  private void dispatch(ProtocolStateTracker packet){
    if(listener != null){
      ProtocolStateTracker dispatch = new ProtocolStateTracker();
      dispatch.setData(packet.getData());
      dispatch.setTotal(packet.getType());
      dispatch.setExpectedLength(packet.getLength());
      dispatch.setIndex(packet.getIndex());
      dispatch.setCommand(packet.getCommand());
      dispatch.setSource(packet.getSource());
      dispatch.setPayloadLength(packet.getExpectedLength());
      dispatch.setTotal(packet.getTotal());
      dispatch.setChecksum(packet.getChecksum());
      boolean valid = true;
      // A multi-fragment packet ends with an 8-character CRC, which is split off and compared with
      // a CRC of the remaining data. Data shorter than 8 characters is marked invalid, and
      // single-fragment packets are always valid.
      if(dispatch.getTotal() > 1){
        String data = dispatch.getData();
        if(data != null && data.length() >= 8){
          String crc = data.substring(data.length() - 8);
          data = data.substring(0,data.length() - 8);
          dispatch.setCrc(crc);
          dispatch.setData(data);
          valid = ByteUtils.isSameCrc(crc,ByteUtils.calculateCrc(dispatch.getData()));
        }else{
          valid = false;
        }
      }
      dispatch.setValid(valid);
      if(packetType == PacketType.LOGIN_REQUEST_PACKAGE){
        listener.onLoginRequest(deviceAddress,dispatch);
      }else if(packetType == PacketType.INIT_REQUEST_PACKAGE){
        listener.onInitRequest(deviceAddress,dispatch);
      }else if(packetType == PacketType.ACK_DATA_PACKAGE){
        listener.onAckPacket(deviceAddress,dispatch);
      }else if(packetType == PacketType.SETTING_RESPONSE_DATA_PACKAGE){
        listener.onSettingResponse(deviceAddress,dispatch);
      }else if(packetType == PacketType.USER_INFO_DATA_PACKAGE){
        listener.onUserInfoPacket(deviceAddress,dispatch);
      }else{
        listener.onMeasureDataPacket(deviceAddress,dispatch);
      }
    }
  }

  /**
   * 当前包是否是完整包
   * @param packet 包装类
   * @return true完整包，false多包中的一部分
   */
  private boolean isComplete(ProtocolStateTracker packet) {
    if (packet != null) {
      // A packet is complete once the number of distinct indexes stored equals the declared count,
      // or immediately for an empty ack.
      if(packet.getTotal() == packets.keySet().size() || isEmptyAck(packet)){
        return true;
      }
    }
    return false;
  }

  /**
   * 如果是多包组成的一个逻辑包，一个数据块会分为多个小包发回来，encodeCommand加入crc，需要对多个小包
   * 进行组合，并计算crc，以便与尾包中的crc对比，判断是否正确
   * @param packets 按序号保存的分包
   * @return 合并后的数据
   */
  private String joinPackets(Map packets){
    StringBuffer sb = new StringBuffer();
    // Reads indexes 0 to size - 1 in order; if an index is missing, the highest stored fragment is
    // left out because the loop stops at the number of stored fragments.
    for(int i=0;i<packets.size();i++){
      ProtocolStateTracker part = (ProtocolStateTracker) packets.get(i);
      if(part != null && part.getData() != null){
        sb.append(part.getData());
      }
    }
    return sb.toString().replace(" ","");
  }

  /**
   * 填充数据包装类
   * @param data 原始字节
   * @return 包装类
   */
  private ProtocolStateTracker parsePacket(byte[] data){
    // Frames of two bytes or fewer give null and are dropped by the caller. For bytes 0x21 0x03
    // followed by three bytes, the count is 2, the index 1 and the length 3, and data is those
    // three bytes in hex. When the declared length overruns the frame, data stays empty but the
    // tracker is still returned.
    if(data.length > 2){
      byte tmp = data[0];
      int total = (tmp >> 4) & 15;
      int type = tmp & 15;
      int length = (data[1] & 255);
      String command = "";
      String content = "";
      if (2 + length <= data.length) {
        // A command is recorded only on index 0 of anything but an empty ack: the first two
        // payload bytes in hex.
        if (type == 0 && total != 0) {
          byte[] tmp2 = new byte[2];
          System.arraycopy(data, 2, tmp2, 0, tmp2.length);
          command = ByteUtils.toHexString(tmp2);

        }
        byte[] tmp3 = new byte[length];
        System.arraycopy(data, 2, tmp3, 0, tmp3.length);
        content = ByteUtils.toHexString(tmp3);
      }
      ProtocolStateTracker packet = new ProtocolStateTracker();
      packet.setTotal(total);
      packet.setIndex(type);
      packet.setExpectedLength(length);
      packet.setData(content);
      packet.setCommand(command);
      return packet;
    }
    return null;
  }

  /**
   * 是否是第一包
   * @param tracker 数据包装类
   * @return true nth=0,false nth=其他
   */
  private boolean isLastPacket(ProtocolStateTracker tracker){
    return tracker.getIndex() == 0;
  }

  /**
   * 收到的包是ack时，第一byte为0,nth为0
   *
   * @param tracker 数据包装类
   * @return true ack,false not ack
   */
  private boolean isEmptyAck(ProtocolStateTracker tracker){
    boolean result = false;
    result = tracker.getTotal() == 0 && tracker.getIndex() == 0;
    return result;
  }

  /**
   * 登录请求字节头
   * @param tracker 数据包装类
   * @return true login request,false not login request
   */
  private boolean isLoginRequest(ProtocolStateTracker tracker){
    byte[] commands = ByteUtils.shortToBytes((short) PacketProfile.DEVICE_A6_RECEIVER_AUTH.getCommndValue());
    String command = ByteUtils.toHexString(commands);
    if(tracker.getData().startsWith(command)){
      return true;
    }
    return false;
  }

  /**
   * 初始化请求字节头
   * @param tracker 数据包装类
   * @return true init request,false not init request
   */
  private boolean isInitRequest(ProtocolStateTracker tracker){
    byte[] commands = ByteUtils.shortToBytes((short) PacketProfile.DEVICE_A6_RECEIVER_INIT.getCommndValue());
    String command = ByteUtils.toHexString(commands);
    if(tracker.getData().startsWith(command)){
      return true;
    }
    return false;
  }

  /**
   * 设置回调字节头
   * @param tracker 数据包装类
   * @return true setting response,false not setting response
   */
  private boolean isSettingResponse(ProtocolStateTracker tracker){
    byte[] commands = ByteUtils.shortToBytes((short) PacketProfile.DEVICE_A6_SETTING_CALLBACK.getCommndValue());
    String command = ByteUtils.toHexString(commands);
    if(tracker.getData().startsWith(command)){
      return true;
    }
    return false;
  }

  /**
   * 命令字在(0x2000, 0x2FFF)区间内时为用户信息包
   * @param tracker 数据包装类
   * @return true user info package,false not user info package
   */
  private boolean isUserInfoPacket(ProtocolStateTracker tracker){
    String value = tracker.getCommand();
    if(value == null || value.length() == 0){
      return false;
    }
    int command = Integer.parseInt(value,16);
    // The bounds are exclusive, so command 2000 hex (8192) is rejected and 2001 hex (8193) is
    // accepted.
    if(command > 8192 && command < 12287){
      return true;
    }
    return false;
  }

}
