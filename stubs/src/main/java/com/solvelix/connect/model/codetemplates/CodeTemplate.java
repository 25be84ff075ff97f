// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.model.codetemplates;

import java.util.Set;

/** A reference code template listed in the channel editor. */
public class CodeTemplate {
    private final String name;
    private final CodeTemplateProperties.CodeTemplateType type;
    private final String code;

    public CodeTemplate(String name, CodeTemplateProperties.CodeTemplateType type, Set<Integer> contextSet, String code, String description) {
        this.name = name;
        this.type = type;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public CodeTemplateProperties.CodeTemplateType getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
