package com.ralsadex.mibc.library.util;

/**
 * 日志输出器<br>
 * in format: Level/Tag: Message
 * <ul>
 * <li>VERBOSE/V: 任意一个潜在重要的消息,玩脱了整个程序可能无明显影响(精确标记无影响位置)</li>
 * <li>INFO/I: 用以输出程序流程大概的信息说明</li>
 * <li>WARN/W: (不用抛出异常)可预料异常</li>
 * <li>ERROR/E: 导致程序流程中断的异常</li>
 * </ul>
 * <p/>
 *
 */
public interface LogPrinter {

    /**
     * @return true to indicate debug mode, and all logs will be printed; Otherwise false.
     */
    boolean isDebug();

    /**
     * fmt follows String.format syntax, with args as its arguments.
     */
    void verbose(String tag, String fmt, Object... args);

    void info(String tag, String fmt, Object... args);

    void warn(String tag, String fmt, Object... args);

    void error(String tag, String fmt, Object... args);

}
