/*
 * Lets a type write its JSON form directly to a Writer.
 */
package shaded.facebookcic.org.json.simple;

import java.io.IOException;
import java.io.Writer;

public interface JSONStreamAware {
	void writeJSONString(Writer out) throws IOException;
}
