/*
 * Turns an access-rule JSON object into an AccessRule by handing each key to a field handler,
 * which fills the AccessRule that createValue supplies. The action list is read with a list reader
 * over NodeActionDeserializer and then stored as an EnumSet.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.AccessRule;
import com.amazon.clouddrive.model.NodeAction;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;

import org.codehaus.jackson.JsonParser;

/**
 * Reads {"ruleId", "allowedNodeActions": [action name, ...]}. Unknown keys are skipped.
 */
public final class AccessRuleDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<AccessRule> INSTANCE = new AccessRuleDeserializer();

    /**
     * Declared after INSTANCE, but this field is only read inside handleField, which runs after
     * the class has finished setting up its statics.
     */
    private static final JsonDeserializer<List<NodeAction>> NODE_ACTION_LIST =
            new ListDeserializer<NodeAction>(NodeActionDeserializer.INSTANCE);

    private AccessRuleDeserializer() {
        super(new JsonFieldDeserializer<AccessRule>() {
            @Override
            public <U extends AccessRule> boolean handleField(final JsonParser jp, final String field,
                    final U u) throws IOException {
                if ("ruleId".equals(field)) {
                    u.ruleId = SimpleDeserializers.deserializeString(jp);
                } else if ("allowedNodeActions".equals(field)) {
                    final List<NodeAction> actions = NODE_ACTION_LIST.deserialize(jp);
                    // EnumSet.copyOf throws on an empty plain collection, so an empty list becomes
                    // noneOf instead. Duplicates collapse: [MOVE, MOVE] gives {MOVE}.
                    u.allowedNodeActions = actions == null ? null
                            : actions.isEmpty() ? EnumSet.noneOf(NodeAction.class) : EnumSet.copyOf(actions);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected Object createValue() {
        return new AccessRule();
    }
}
