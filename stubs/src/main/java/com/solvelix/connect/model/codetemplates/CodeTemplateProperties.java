// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model.codetemplates;

public class CodeTemplateProperties {
    public enum CodeTemplateType {
        DRAG_AND_DROP_CODE
    }
}
