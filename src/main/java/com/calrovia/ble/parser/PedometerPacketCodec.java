/*
 * Reassembles pedometer messages that arrive as numbered BLE packets, and encodes outgoing
 * commands into the same framed layout with a CRC checksum. A header packet starts a message:
 * handlePacket or onPacketReceived parses it, makes its sender the current key, derives the
 * expected packet count and files it by 0-based index. Continuation packets join the same map
 * until the stored count equals that total. buildPayload then joins their data and splits off the
 * trailing 4-byte checksum, and notifyRecord checks it, reports to the WriteCallback and clears
 * the maps. accumulateChunk is a separate path that buffers raw chunks after an FE01 frame until
 * the declared length is reached.
 */
package com.calrovia.ble.parser;

import android.annotation.SuppressLint;

import com.calrovia.ble.core.log.Logger;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.call.BlePacketUtils;
import com.calrovia.ble.command.GattUuids;
import com.calrovia.ble.packet.ProtocolStateTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressLint("UseSparseArrays") public class PedometerPacketCodec extends BaseParser {

	private static final String TAG = PedometerPacketCodec.class.getSimpleName();

	/**
	 * Header record of the message being assembled; on completion its data is replaced by the
	 * joined payload before it is copied and reported.
	 */
	private ProtocolStateTracker lastRecord;

	private String address;

	// 数据包类型
	private PackageType packageType;

	/**
	 * Receives completed records, incomplete records dropped on a sender change, and raw messages
	 * from accumulateChunk; every call site checks it for null first.
	 */
	private WriteCallback listener;

	/**
	 * 队列中的计步器数据包
	 */
	private Map recordGroups;
	/**
	 * 系列号计步器数据
	 */
	private HashMap recordsByIndex;
	/**
	 * 当前key
	 */
	private String currentKey;
	/**
	 * 上一个数据包的长度
	 */
	private int lastCount;
	/**
	 * 上一个计步器记录
	 */
	private ProtocolStateTracker previousRecord;
	/**
	 * 总数据包数
	 */
	private int totalPackets;

	/**
	 * The next three fields serve only accumulateChunk and notifyMessage, not the packet
	 * reassembly path.
	 */
	private StringBuffer dataBuffer;
	/**
	 * Message size in bytes read from an FE01 frame, so the buffer is complete at twice this many
	 * hex characters.
	 */
	private int expectedLength;
	private boolean headerPending;

	public PedometerPacketCodec(String address, WriteCallback listener) {
		this.address = address;
		packageType = PackageType.UNKNOWN;
		this.listener = listener;
		recordGroups = new HashMap();
		recordsByIndex = new HashMap();
		currentKey = "";
		lastCount = 0;
		dataBuffer = new StringBuffer();
		// Starting true makes the first chunk given to accumulateChunk be examined as a header.
		headerPending = true;
	}

	/**
	 * Performs the same steps as onPacketReceived; the identifier is passed to parsePacket, which
	 * compares it with bytes 4 and 5 of a header.
	 */
	public void handlePacket(UUID characteristicUUID, byte[] packet, String identifier) {
		if (packet != null) {
			// The type follows the characteristic of the packet just received, so the packet that
			// completes a message decides whether it is reported as a login request or as measure
			// data.
			if (characteristicUUID == null) {
				packageType = PackageType.MEASURE_DATA_PACKAGE;
			} else if (GattUuids.PEDOMETER_A5_INDICATE_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
				packageType = PackageType.LOGIN_REQUEST_PACKAGE;
			} else {
				packageType = PackageType.MEASURE_DATA_PACKAGE;
			}
			if (BlePacketUtils.isHeaderPacket(packet)) {
				ProtocolStateTracker record = parsePacket(packet, 0, 0, "", identifier);
				// A header without a sender cannot be keyed into recordGroups, so it is only
				// logged.
				if (record != null && record.getSender() != null && record.getSender().length() > 0) {
					if (isNewKey(record.getSender())) {
						if (listener != null) {
							// The values view handed on belongs to the old map, and the next line
							// assigns a fresh map rather than clearing it, so the listener's view
							// keeps its records.
							listener.onReceivePackets(address, ((HashMap) recordGroups.get(currentKey)).values());
						}
						// the previous sender's unfinished message is handed on; the new one starts empty
						recordsByIndex = new HashMap();
						recordGroups.clear();
					}
					// A repeated header from the same sender is not a new key, so it overwrites
					// index 0 in the existing map and keeps any continuation packets already
					// stored.
					lastRecord = record;
					previousRecord = record;
					lastCount = record.getTotalLength();
					currentKey = record.getSender();
					totalPackets = record.getPacketCount();
					// Packet indices on the wire start at 1, so a header with index 1 is stored
					// under key 0, which is where buildPayload starts.
					int seq = record.getPacketIndex();
					seq -= 1;
					recordsByIndex.put(seq, record);
					recordGroups.put(record.getSender(), recordsByIndex);
					// A message of at most 16 declared bytes needs only this header, so it
					// completes here: index 1, total 1, one stored record.
					if (isComplete(lastRecord)) {
						String fullData = buildPayload(recordGroups);
						lastRecord.setData(fullData);
						notifyRecord(lastRecord);
					}
				} else
					Logger.log(this, "Error,failed to parse pedometer data package....", 1);
			} else if (previousRecord != null) {
				// Continuation packets are ignored until a header has set previousRecord.
				ProtocolStateTracker obj = parsePacket(packet, lastCount, previousRecord.getDataLength(),
						(previousRecord.getData()), identifier);
				// An index outside 1..totalPackets, or a packet arriving after notifyRecord
				// emptied recordGroups, is dropped.
				if (obj != null && obj.getPacketIndex() >= 1 && obj.getPacketIndex() <= totalPackets
						&& recordGroups != null && recordGroups.containsKey(currentKey)) {
					HashMap map = (HashMap) recordGroups.get(currentKey);
					if (map != null) {
						map.put(obj.getPacketIndex() - 1, obj);
						recordGroups.remove(currentKey);
						recordGroups.put(currentKey, map);
						previousRecord = obj;
						if (isComplete(obj)) {
							String fullData = buildPayload(recordGroups);
							lastRecord.setData(fullData);
							// Matches the size-field rule of payload bytes plus 4: a 60-hex
							// payload gives 34.
							lastRecord.setDataLength(fullData.length() / 2 + 4);
							notifyRecord(lastRecord);
						}
					}
				}
			}
		}
	}

	@Override
	public void onPacketReceived(UUID characteristicUUID, byte[] packet, String identifier) {
		if (packet != null) {
			if (characteristicUUID == null) {
				packageType = PackageType.MEASURE_DATA_PACKAGE;
			} else if (GattUuids.PEDOMETER_A5_INDICATE_CHARACTERISTIC_UUID.equals(characteristicUUID)) {
				packageType = PackageType.LOGIN_REQUEST_PACKAGE;
			} else {
				packageType = PackageType.MEASURE_DATA_PACKAGE;
			}
			if (BlePacketUtils.isHeaderPacket(packet)) {
				ProtocolStateTracker record = parsePacket(packet, 0, 0, "", identifier);
				if (record != null && record.getSender() != null && record.getSender().length() > 0) {
					if (isNewKey(record.getSender())) {
						if (listener != null) {
							listener.onReceivePackets(address, ((HashMap) recordGroups.get(currentKey)).values());
						}
						// the previous sender's unfinished message is handed on; the new one starts empty
						recordsByIndex = new HashMap();
						recordGroups.clear();
					}
					lastRecord = record;
					previousRecord = record;
					lastCount = record.getTotalLength();
					currentKey = record.getSender();
					totalPackets = record.getPacketCount();
					int seq = record.getPacketIndex();
					seq -= 1;
					recordsByIndex.put(seq, record);
					recordGroups.put(record.getSender(), recordsByIndex);
					if (isComplete(lastRecord)) {
						String fullData = buildPayload(recordGroups);
						lastRecord.setData(fullData);
						notifyRecord(lastRecord);
					}
				} else
					Logger.log(this, "Error,failed to parse pedometer data package....", 1);
			} else if (previousRecord != null) {
				ProtocolStateTracker obj = parsePacket(packet, lastCount, previousRecord.getDataLength(),
						(previousRecord.getData()), identifier);
				if (obj != null && obj.getPacketIndex() >= 1 && obj.getPacketIndex() <= totalPackets
						&& recordGroups != null && recordGroups.containsKey(currentKey)) {
					HashMap map = (HashMap) recordGroups.get(currentKey);
					if (map != null) {
						map.put(obj.getPacketIndex() - 1, obj);
						recordGroups.remove(currentKey);
						recordGroups.put(currentKey, map);
						previousRecord = obj;
						if (isComplete(obj)) {
							String fullData = buildPayload(recordGroups);
							lastRecord.setData(fullData);
							lastRecord.setDataLength(fullData.length() / 2 + 4);
							notifyRecord(lastRecord);
						}
					}
				}
			}
		}
	}

	@Override
	public byte[] encodePacket(String sender, byte[] payload, String token) {
		byte[] result = null;
		if (sender != null && sender.length() > 0 && payload != null) {
			String splittingStr = bytesToHex(payload);
			// A token is prefixed only when longer than two characters.
			if (token != null && token.length() > 2) {
				splittingStr = token + splittingStr;
			}
			String check = computeChecksum(splittingStr);
			// The size byte counts payload bytes plus the 4 checksum bytes, for example 30 payload
			// bytes give 34, hex "22".
			String sizes = padLeft(Integer.toHexString(splittingStr.length() / 2 + 4), 2);
			// The first packet carries 16 message bytes and each later one 19; 34 gives 1 +
			// ceil(18 / 19.0) = 2 packets, and sizes up to 16 give 1.
			int totalCount = (int) Math.ceil((Integer.parseInt(sizes, 16) - 16) / 19.0) + 1;
			StringBuffer results = new StringBuffer();
			if (totalCount > 1) {
				splittingStr = splittingStr + check;
				results.append(sender);
				results.append(sizes);
				String item;
				int startIndex = 0;
				for (int i = 1; i <= totalCount; i++) {
					String hexVal = Integer.toHexString(i);
					// Writes the 1-based index as two uppercase hex digits; Byte.parseByte throws
					// NumberFormatException for indices above 0x7F.
					results.append(String.format("%02X", Byte.valueOf(Byte.parseByte(hexVal, 16))));
					int range = 38;
					if (i == 1) {
						// First chunk is 32 hex characters (16 bytes). With 30 payload bytes the
						// 68-character string goes out as "01" plus 32 characters, then "02" plus
						// the last 36.
						range = 32;
						if (splittingStr.length() - range >= 0) {
							item = splittingStr.substring(startIndex, range);
							startIndex = range;
						} else {
							item = splittingStr.substring(startIndex, splittingStr.length());
							startIndex = splittingStr.length();
						}

					} else if ((splittingStr.length() - (startIndex + range)) >= 0) {
						item = splittingStr.substring(startIndex, startIndex + range);
						startIndex = startIndex + range;
					} else {
						item = splittingStr.substring(startIndex, splittingStr.length());
						startIndex = splittingStr.length();
					}
					results.append(item);
				}
			} else {
				// Single-packet form: sender, size, index "01", payload, then the checksum.
				results.append(sender);
				results.append(sizes);
				results.append("01");
				results.append(splittingStr);
				results.append(check);
			}
			result = hexToBytes(results.toString().toCharArray());
		}
		return result;
	}

	/**
	 * Each chunk is prefixed with its 1-based index as two hex digits; a string shorter than count
	 * becomes one chunk with prefix "01".
	 */
	private static List splitIntoChunks(String splittingStr, int sender, int count) {
		List list = new ArrayList();
		int seq = splittingStr.length() / count;
		int rang = splittingStr.length() % count;
		for (int i = 0; i < seq; i++) {
			String item = splittingStr.substring(i * count, i * count + count - 1);
			list.add(padLeft(Integer.toHexString(i + 1), 2) + item);
		}
		if (rang > 0) {
			String item = "";
			if (seq == 0) {
				item = splittingStr.substring(seq * count, splittingStr.length());
			} else {
				item = splittingStr.substring(seq * count - 1, splittingStr.length());
			}
			seq = seq + 1;
			list.add(padLeft(Integer.toHexString(seq), 2) + item);
		}
		return list;
	}

	/**
	 * 解析计步器数据包
	 */
	private ProtocolStateTracker parsePacket(byte[] packet, int totalPackages, int previousDataLength,
			String previousData, String characteristicUUID) {
		ProtocolStateTracker record = null;
		// Headers need at least 5 bytes so byte 4 can be read for the profile; any non-empty
		// continuation packet is accepted.
		if (packet != null && packet.length > 0 && (packet.length >= 5 || !BlePacketUtils.isHeaderPacket(packet))) {
			record = new ProtocolStateTracker();
			if (BlePacketUtils.isHeaderPacket(packet)) {
				// Header layout: bytes 0-1 sender, byte 2 declared size, byte 3 packet index, then
				// the body from byte 4.
				byte[] sender_byte = new byte[] { packet[0], packet[1] };
				String sender = bytesToHex(sender_byte);
				byte[] size_byte = new byte[] { packet[2] };
				String sizes = bytesToHex(size_byte);
				byte[] remain_byte = new byte[] { packet[3] };
				String remainTimes = bytesToHex(remain_byte);
				String remain_2_byte = null;
				String profile = null;
				// When bytes 4-5 match the identifier, the profile moves to byte 6 and the
				// identifier is stored on the record.
				if (matchIdentifier(packet, characteristicUUID) != null) {
					remain_2_byte = matchIdentifier(packet, characteristicUUID);
					byte[] profile_byte = new byte[] { packet[6] };
					profile = bytesToHex(profile_byte);
				} else {
					byte[] profile_byte = new byte[] { packet[4] };
					profile = bytesToHex(profile_byte);
				}
				int bodySize = packet.length - sender_byte.length - size_byte.length - remain_byte.length;
				byte[] body = null;
				// When the whole message fits in this packet, the checksum is read here. If the
				// packet is longer than the size, the trailing extra bytes are skipped: a 20-byte
				// packet with size 12 has subValue 4, so the checksum is bytes 12 to 15.
				if (Integer.parseInt(sizes, 16) <= bodySize) {
					body = new byte[Integer.parseInt(sizes, 16)];
					if (Integer.parseInt(sizes, 16) == bodySize) {
						record.setChecksum(bytesToHex(new byte[] { packet[packet.length - 4], packet[packet.length - 3],
								packet[packet.length - 2], packet[packet.length - 1] }));
					} else {
						byte[] checksum = new byte[4];
						int subValue = bodySize - Integer.parseInt(sizes, 16);
						checksum[0] = packet[packet.length - 4 - subValue];
						checksum[1] = packet[packet.length - 3 - subValue];
						checksum[2] = packet[packet.length - 2 - subValue];
						checksum[3] = packet[packet.length - 1 - subValue];
						record.setChecksum(bytesToHex(checksum));
					}
				} else {
					// A declared size larger than the packet means more packets follow, so all 16
					// remaining bytes become body.
					body = new byte[bodySize];
				}
				for (int i = 0; i < body.length; i++) {
					body[i] = packet[i + 4];
				}
				String data = bytesToHex(body);
				record.setSender(sender);
				record.setTotalLength(Integer.parseInt(sizes, 16));
				// Same packet-count rule as encodePacket; it is copied into totalPackets and
				// bounds which continuation indices are accepted.
				int totalCounts = 1 + (int) Math.ceil((Integer.parseInt(sizes, 16) - 16) / 19.0);
				record.setPacketCount(totalCounts);
				record.setPacketIndex(Integer.parseInt(remainTimes, 16));
				record.setProfile(profile);
				record.setDataLength(body.length);
				record.setData(data);
				record.setIdentifier(remain_2_byte);
			} else {
				// Continuation layout: byte 0 is the 1-based packet index and the rest is body.
				byte[] sender = new byte[] { packet[0] };
				int remainIndex = Integer.parseInt(bytesToHex(sender), 16);
				record.setPacketIndex(remainIndex);
				byte[] body = new byte[(packet.length - sender.length)];
				for (int i = 0; i < body.length; i++) {
					body[i] = packet[i + 1];
				}
				String subToken = bytesToHex(body);
				record.setData(subToken);
				record.setDataLength(body.length);
			}
		}
		return record;
	}

	/**
	 * 匹配数据包第5、6字节中的标识
	 */
	private String matchIdentifier(byte[] packet, String characteristicUUID) {
		// Needs at least 7 bytes because a match makes parsePacket read the profile from byte 6;
		// the comparison ignores case.
		if (packet != null && packet.length >= 7 && characteristicUUID != null && characteristicUUID.length() > 0) {
			byte body[] = new byte[2];
			System.arraycopy(packet, 4, body, 0, body.length);
			String remain_2_byte = bytesToHex(body);
			if (remain_2_byte != null && characteristicUUID.equalsIgnoreCase(remain_2_byte)) {
				return remain_2_byte;
			}
		}
		return null;
	}

	/**
	 * 数据包协议封包，根据字节的和进行计算
	 */
	public static List buildPackets(String data) {
		// Returns null for null or empty data; otherwise chunks of length byte, index "01", "00",
		// the text as hex, and a 4-hex-digit byte sum.
		List list = null;
		if (data != null && data.length() > 0) {
			StringBuffer result = new StringBuffer();
			byte[] dataBytes = data.getBytes();
			// Text longer than 33 bytes is cut to its first 11 characters, and dataBytes is
			// recomputed so the sum and length match the shortened text.
			if (dataBytes.length > 33) {
				data = data.substring(0, 11);
				dataBytes = data.getBytes();
			}
			data = toSpacedHex(data);
			// The sum starts at 1, and bytes below 1 get 256 added so negative signed bytes count
			// as their unsigned value. For "AB" it is 1 + 65 + 66 = 132, giving "0084".
			int cumulative = 1;
			for (int i = 0; i < dataBytes.length; i++) {
				if (dataBytes[i] < 1) {
					int bytes = dataBytes[i];
					bytes = 256 + bytes;
					cumulative = cumulative + bytes;
				} else {
					cumulative = cumulative + dataBytes[i];
				}
			}
			String payload_len = Integer.toHexString(cumulative);
			payload_len = padLeft(payload_len, 4);
			// Length is the text byte count plus 4; "AB" gives "06", so the full string is
			// "06010041420084" and becomes the single chunk "01" plus that string.
			String lengths = Integer.toHexString(dataBytes.length + 4);
			String current = Integer.toHexString(1);
			String remain = Integer.toHexString(0);
			lengths = padLeft(lengths, 2);
			current = padLeft(current, 2);
			remain = padLeft(remain, 2);
			result.append(lengths).append(current).append(remain).append(data).append(payload_len);
			data = result.toString();
			data = data.replace(" ", "");
			list = splitIntoChunks(data, 0, 39);
		}
		return list;
	}

	/**
	 * 判断数据包是否已全部接收
	 */
	private boolean isComplete(ProtocolStateTracker record) {
		// Amounts to: true only when the record's index is not above totalPackets and the number
		// of non-null stored packets equals totalPackets, so packets 1, 3, 2 of 3 complete on the
		// third arrival.
		if (record != null) {
			int count = record.getPacketIndex();
			if (count == totalPackets && totalPackets == countRecords(recordGroups))
				return true;
			if (count < totalPackets) {
				if (totalPackets == countRecords(recordGroups)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 忽略大小写比较两个非空字符串
	 */
	private boolean isSameText(String value1, String value2) {
		// Null or empty on either side yields false, so a missing checksum is never reported as
		// valid.
		if (value1 != null && value1.length() > 0 && value2 != null && value2.length() > 0) {
			return value1.equalsIgnoreCase(value2);
		}
		return false;
	}

	/**
	 * Turns the built frame text into bytes; an odd length or a non-hex character throws
	 * RuntimeException. Character.digit accepts both cases.
	 */
	private byte[] hexToBytes(char[] hex) {
		int length = hex.length;
		if ((length & 1) != 0) {
			throw new RuntimeException("Odd number of characters.");
		}
		byte[] raw = new byte[length >> 1];
		for (int i = 0, j = 0; i < length; j++) {
			int value = parseHexDigit(hex[i], i) << 4;
			i++;
			value = value | parseHexDigit(hex[i], i);
			i++;
			raw[j] = (byte) (value & 0xff);
		}
		return raw;
	}

	private int parseHexDigit(char c, int index) {
		int digit = Character.digit(c, 16);
		if (digit == -1) {
			throw new RuntimeException("Illegal hexadecimal character " + c + " at index " + index);
		}
		return digit;
	}

	/**
	 * The count is reassigned for each group, so the result reflects the last map visited;
	 * recordGroups never holds more than one sender, because a different sender clears it first.
	 */
	private int countRecords(Map records) {
		int totalCounts = 0;
		if (records != null) {
			Set<Map.Entry<String, HashMap>> set = records.entrySet();
			for (Map.Entry<String, HashMap> entry : set) {
				HashMap map = entry.getValue();
				if (map != null) {
					totalCounts = map.size();
					Collection dataCol = map.values();
					Iterator itor = dataCol.iterator();
					while (itor.hasNext()) {
						Object obj = itor.next();
						if (obj == null) {
							totalCounts -= 1;
						}
					}
				}
			}
		}
		return totalCounts;
	}

	/**
	 * 拼接所有数据包中的数据，并取出末尾的校验码
	 */
	private String buildPayload(Map records) {
		// Joins data in index order 0 to size - 1, so it relies on keys being contiguous, which
		// isComplete ensures before any call.
		StringBuffer buffer = new StringBuffer();
		int size = 0;
		for (Map.Entry entry : (Set<Map.Entry>) records.entrySet()) {
			HashMap map = (HashMap) entry.getValue();
			if (map != null) {
				for (int i = 0; i < map.size(); i++) {
					ProtocolStateTracker record = (ProtocolStateTracker) map.get(i);
					if (record != null) {
						if (record.getSender() != null && record.getSender().length() > 0) {
							// Only the header record has a sender, so size ends up as its declared
							// total length.
							size = record.getTotalLength();
						}
						if (record.getData() != null && record.getData().length() > 0) {
							buffer.append(record.getData());
						}
					}
				}
			}
		}
		String payload = buffer.toString().replace(" ", "");
		// Size 34 gives 60 data hex characters followed by an 8-character checksum, which is
		// stored on lastRecord; any extra trailing hex is dropped. Shorter input is returned
		// unchanged.
		if (size >= 4 && payload.length() >= (size - 4) * 2 + 8) {
			size -= 4;
			int length = size * 2;
			String withChecksum = payload.substring(0, length + 8);
			String checksum = payload.substring(withChecksum.length() - 8, withChecksum.length());
			lastRecord.setChecksum(checksum);
			payload = payload.substring(0, length);
		}
		return payload;
	}

	private byte hexCharToByte(final char c) {
		// Expects uppercase input; any other character yields -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * 根据数据包获取对应的数据协议
	 */
	public static PacketProfile parseProfile(String data) {
		// Null or empty gives UNKNOWN; text that is not valid hex, or a failure in the lookup,
		// leaves EXCEPTION.
		if (data == null || data.length() == 0) {
			return PacketProfile.UNKNOWN;
		}
		PacketProfile profile = PacketProfile.EXCEPTION;
		try {
			profile = BlePacketUtils.toPacketProfile(Integer.parseInt(data, 16));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return profile;
	}

	/**
	 * 将字节数组转换为大写的十六进制字符串
	 */
	@SuppressLint("DefaultLocale") private String bytesToHex(byte[] bytes) {
		// Two uppercase hex digits per byte with no separators, so {0x0A, 0xFF} gives "0AFF".
		String ret = "";
		String stmp;
		for (int n = 0; n < bytes.length; n++) {
			stmp = Integer.toHexString(bytes[n] & 0xff);
			if (stmp.length() == 1)
				ret += ("0" + stmp);
			else
				ret += stmp;
		}
		ret = ret.toUpperCase();
		ret = ret.trim();
		return ret;
	}

	/**
	 * 将字符串格式化hex格式
	 */
	private static String toSpacedHex(String b) {
		// Encodes the string's bytes in the platform default charset as space-separated uppercase
		// hex: "AB" gives "41 42".
		char[] hexadecimal = "0123456789ABCDEF".toCharArray();
		StringBuilder result = new StringBuilder("");
		byte[] ascii = b.getBytes();
		for (int i = 0; i < ascii.length; i++) {
			result.append(hexadecimal[(ascii[i] & 0xf0) >> 4]);
			result.append(hexadecimal[(ascii[i] & 0x0f)]);
			result.append(' ');
		}
		return result.toString().trim();
	}

	/**
	 * 左补位，左边补齐0
	 * 
	 * @param hexStr
	 *            Hex字串
	 * @param length
	 *            结果Hex字串的长度
	 */
	@SuppressLint("DefaultLocale") private static String padLeft(String hexStr, int length) {
		// Only pads, never truncates: ("1f", 4) gives "001f" and ("12345", 4) stays "12345".
		String result = "";
		for (int i = 0; i < length - hexStr.length(); i++) {
			result += "0";
		}
		result += hexStr;
		return result;
	}

	/**
	 * 复制数据包记录，校验后通知监听器
	 */
	private void notifyRecord(ProtocolStateTracker sub) {
		if (listener != null) {
			// The listener gets a copy, so the maps can be cleared afterwards without altering
			// what was reported.
			ProtocolStateTracker record = new ProtocolStateTracker();
			record.setData(sub.getData());
			record.setChecksum(sub.getChecksum());
			record.setDataLength(sub.getDataLength());
			record.setPacketIndex(sub.getPacketIndex());
			record.setProfile(sub.getProfile());
			record.setSender(sub.getSender());
			record.setTotalLength(sub.getTotalLength());
			record.setPacketCount(sub.getPacketCount());
			record.setIdentifier(sub.getIdentifier());
			// computeChecksum returns lowercase hex while received checksums are uppercase, hence
			// the case-insensitive comparison.
			boolean isEqual = isSameText(record.getChecksum(), computeChecksum(record.getData()));
			record.setChecksumValid(isEqual);
			if (packageType == PackageType.LOGIN_REQUEST_PACKAGE) {
				listener.onReceiveLoginRequest(address, record);
			} else {
				listener.onReceiveMeasureData(address, record);
			}
			// Empties the map shared with recordGroups, so the next message needs a new header
			// before continuations are accepted again.
			recordsByIndex.clear();
			recordGroups.clear();
		}
	}

	private void notifyMessage(String message) {
		// Resets headerPending so the next chunk passed to accumulateChunk is checked as a new
		// header.
		headerPending = true;
		if (listener != null) {
			listener.onReceiveMessage(address, message);
		}

	}

	private boolean isNewKey(String key) {
		// True only when a group exists and this sender is not its key; the first header after a
		// reset is never treated as new.
		if (recordGroups != null && !recordGroups.isEmpty()) {
			if (!recordGroups.containsKey(key)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public void accumulateChunk(UUID serviceUuid, byte[] value) {
		StringBuilder stringBuilder = null;
		// Callers must pass a non-empty value, because the builder is only created for one.
		if (value != null && value.length > 0) {
			stringBuilder = new StringBuilder(value.length);
			for (byte byteChar : value)
				stringBuilder.append(String.format("%02X", byteChar));
		}
		String frame = stringBuilder.toString();
		frame = frame.replace(" ", "");
		if (headerPending) {
			// The FE01 marker may appear anywhere, but the length is always read from hex
			// characters 4 to 8: "FE010010" gives 16 bytes, complete at 32 hex characters.
			if (frame.length() >= 8 && (frame.contains("FE01") || frame.contains("fe01"))) {
				expectedLength = Integer.valueOf(frame.substring(4, 8), 16);
				headerPending = false;
			} else {
				// A chunk without the marker sets the expected length to 0, so the check below at
				// once reports an empty message.
				expectedLength = 0;
			}
			dataBuffer.replace(0, dataBuffer.length(), "");
		}
		if (dataBuffer.length() < (expectedLength * 2)) {
			dataBuffer.append(frame);
		}
		// Counts from the start of the buffer, header bytes included; a 20-byte first chunk
		// already covers 16 declared bytes and is cut to 32 characters.
		if (dataBuffer.toString().length() >= (expectedLength * 2)) {
			String message = dataBuffer.toString().substring(0, expectedLength * 2);
			notifyMessage(message);
		}
	}

	/**
	 * Builds the same frame layout as encodePacket; a 40-byte command gives size 44 and 3 packets
	 * of 32, 38 and 18 hex characters.
	 */
	public byte[] encodeFrame(String source, byte[] command, String bleVersion) {
		byte[] data = null;
		if (source != null && source.length() > 0 && command != null) {
			String cmd = bytesToHex(command);
			if (bleVersion != null && bleVersion.length() > 2) {
				cmd = bleVersion + cmd;
			}
			String crc = computeChecksum(cmd);
			String dataLen = padLeft(Integer.toHexString(cmd.length() / 2 + 4), 2);
			int number = 1 + (int) Math.ceil((Integer.parseInt(dataLen, 16) - 16) / 19.0);
			StringBuffer frameData = new StringBuffer();
			if (number > 1) {
				cmd = cmd + crc;
				frameData.append(source);
				frameData.append(dataLen);
				int offset = 0;
				for (int i = 1; i <= number; i++) {
					String position = Integer.toHexString(i);
					frameData.append(String.format("%02X", Byte.parseByte(position, 16)));
					int encodeLen = 38;
					String text = "";
					if (i == 1) {
						encodeLen = 32;
						if (cmd.length() - encodeLen >= 0) {
							text = cmd.substring(offset, encodeLen);
							offset = encodeLen;
						} else {
							text = cmd.substring(offset, cmd.length());
							offset = cmd.length();
						}

					} else if ((cmd.length() - (offset + encodeLen)) >= 0) {
						text = cmd.substring(offset, offset + encodeLen);
						offset = offset + encodeLen;
					} else {
						text = cmd.substring(offset, cmd.length());
						offset = cmd.length();
					}
					frameData.append(text);
				}
			} else {
				frameData.append(source);
				frameData.append(dataLen);
				frameData.append("01");
				frameData.append(cmd);
				frameData.append(crc);
			}
			data = hexToBytes(frameData.toString().toCharArray());
		}
		return data;
	}

	/**
	 * 计算CRC验证码
	 */
	@SuppressLint({ "DefaultLocale" }) private String computeChecksum(String cmd) {
		// Spaces are removed and letters uppercased because hexStringToBytes only recognises
		// uppercase digits; the result is 8 lowercase hex characters.
		cmd = cmd.replace(" ", "");
		cmd = cmd.toUpperCase();
		byte[] data = hexStringToBytes(cmd);
		long value = getCRC32(data);
		String crcCode = Long.toHexString(value);
		crcCode = padLeft(crcCode, 8);
		return crcCode;
	}

	/**
	 * Fills the 256-entry lookup table for the reflected polynomial 0xEDB88320, one entry per byte
	 * value.
	 */
	private void initCrcTable(long[] crcTable) {
		long c = 0;
		int i = 0, j = 0;
		for (i = 0; i < 256; ++i) {
			c = i;
			for (j = 0; j < 8; ++j) {
				if ((c & 1) == 1) {
					c = 0xEDB88320L ^ (c >> 1);
				} else {
					c = (c >> 1);
				}
			}
			crcTable[i] = c;
		}
	}

	/**
	 * Starts from 0 and applies no final XOR, so results differ from java.util.zip.CRC32, which
	 * uses 0xFFFFFFFF for both. The table is rebuilt on every call.
	 */
	private long getCRC32(byte[] buf) {
		int i = 0;
		long crc = 0;
		long crc32Table[] = new long[256];
		initCrcTable(crc32Table);
		for (i = 0; i < buf.length; ++i) {
			crc = crc32Table[(int) ((crc ^ buf[i]) & 0xff)] ^ (crc >> 8);
		}
		return crc;
	}

	/**
	 * Returns null for empty input; with an odd length the last character is ignored.
	 */
	@SuppressLint("DefaultLocale") private byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals(""))
			return null;
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			int position = i * 2;
			data[i] = (byte) (hexCharToByte(hexChars[position]) << 4 | hexCharToByte(hexChars[position + 1]));
		}
		return data;
	}

}
