// Stand-in for the host engine's API (not the real host): see shared HOST.md and README.
package com.solvelix.connect.plugins;

import com.solvelix.connect.model.codetemplates.CodeTemplate;

import java.util.List;
import java.util.Map;

/** A plug-in that lists reference code templates by category. */
public abstract class CodeTemplatePlugin extends ClientPlugin {
    public CodeTemplatePlugin(String name) {
        super(name);
    }

    public abstract Map<String, List<CodeTemplate>> getReferenceItems();
}
