// Stand-in for the easemob SDK's EMGroup (not served); only its type is used.
package com.easemob.chat;

public class EMGroup {
}
