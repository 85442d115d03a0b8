// Stand-in for the MIMC SDK's log sink interface com.xiaomi.msg.logger.Logger (not served).
package com.xiaomi.msg.logger;

public interface Logger {
    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
