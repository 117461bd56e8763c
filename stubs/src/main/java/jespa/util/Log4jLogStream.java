// Stand-in for the commercial NTLM library's (jespa) log stream that writes to a log4j logger at one level.
package jespa.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4jLogStream extends LogStream {

    private final Logger logger;
    private final Level level;

    public Log4jLogStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public void println(String line) {
        logger.log(level, line);
    }
}
