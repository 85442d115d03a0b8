// Stand-in for the MIMC transport's StreamInfo (not served); the code only keeps it by stream id.
package com.xiaomi.msg.data;

public class StreamInfo {
}
