// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model.codetemplates;

import java.util.Set;

/** The script contexts a code template is offered in. */
public final class CodeTemplateContextSet {
    public static final int SOURCE_RECEIVER = 1;
    public static final int SOURCE_FILTER_TRANSFORMER = 2;
    public static final int DESTINATION_FILTER_TRANSFORMER = 3;
    public static final int DESTINATION_DISPATCHER = 4;
    public static final int DESTINATION_RESPONSE_TRANSFORMER = 5;

    private CodeTemplateContextSet() {
    }

    public static Set<Integer> getConnectorContextSet() {
        return Set.of(SOURCE_RECEIVER, SOURCE_FILTER_TRANSFORMER, DESTINATION_FILTER_TRANSFORMER,
                DESTINATION_DISPATCHER, DESTINATION_RESPONSE_TRANSFORMER);
    }
}
