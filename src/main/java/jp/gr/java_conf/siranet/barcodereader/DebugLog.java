/*
 * Logging hooks that ignore their arguments and return 0.
 */
package jp.gr.java_conf.siranet.barcodereader;

public final class DebugLog {

    static int log(String msg) {
        return 0;
    }

    static int logWithTag(String tag, String msg) {
        return 0;
    }
}
