/*
 * Contract for attaching labeled values to an exception. Values are added or set under string
 * labels. They can be read back as label-value pairs, as the set of labels, as a list for one
 * label or as the first value for a label. They can also be folded into a formatted message.
 */
package com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.exception;

import com.teltatec.adapters.securid.shaded.org.apache.commons.lang3.tuple.Pair;

import java.util.List;
import java.util.Set;

public interface ExceptionContext {
    ExceptionContext addContextValue(String str, Object obj);

    List<Pair<String, Object>> getContextEntries();

    Set<String> getContextLabels();

    List<Object> getContextValues(String str);

    String getFormattedExceptionMessage(String str);

    Object getFirstContextValue(String str);

    ExceptionContext setContextValue(String str, Object obj);
}
