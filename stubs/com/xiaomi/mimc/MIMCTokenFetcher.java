// Stand-in for the MIMC SDK's MIMCTokenFetcher (not served): hands the chat cloud the token the app server issued.
package com.xiaomi.mimc;

public interface MIMCTokenFetcher {
    String fetchToken() throws Exception;
}
