// Stand-in for the commercial NTLM library's (jespa) log stream: one JVM-wide instance, standard error by default.
package jespa.util;

public class LogStream {

    private static LogStream instance;

    public static synchronized void setInstance(LogStream logStream) {
        instance = logStream;
    }

    public static synchronized LogStream getInstance() {
        if (instance == null) {
            instance = new LogStream();
        }
        return instance;
    }

    /** Writes one line of the handshake log. */
    public void println(String line) {
        System.err.println(line);
    }
}
