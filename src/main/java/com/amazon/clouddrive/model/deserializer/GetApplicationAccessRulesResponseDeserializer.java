/*
 * Reads the application access-rules response. Its one known key, accessRules, is a JSON array
 * whose every element goes through AccessRuleDeserializer, giving a list of AccessRule objects.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.AccessRule;
import com.amazon.clouddrive.model.GetApplicationAccessRulesResponse;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParser;

/**
 * Reads {"accessRules": [rule, ...]}. Unknown keys are skipped.
 */
public final class GetApplicationAccessRulesResponseDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<GetApplicationAccessRulesResponse> INSTANCE = new GetApplicationAccessRulesResponseDeserializer();

    /**
     * Declared after INSTANCE, but this field is only read inside handleField, which runs after
     * the class has finished setting up its statics.
     */
    private static final JsonDeserializer<List<AccessRule>> ACCESS_RULE_LIST =
            new ListDeserializer<AccessRule>(AccessRuleDeserializer.INSTANCE);

    private GetApplicationAccessRulesResponseDeserializer() {
        super(new JsonFieldDeserializer<GetApplicationAccessRulesResponse>() {
            @Override
            public <U extends GetApplicationAccessRulesResponse> boolean handleField(final JsonParser jp, final String field,
                    final U u) throws IOException {
                if ("accessRules".equals(field)) {
                    // The list comes straight from the list reader, so what an empty or null array
                    // yields depends on ListDeserializer.
                    u.accessRules = ACCESS_RULE_LIST.deserialize(jp);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected Object createValue() {
        return new GetApplicationAccessRulesResponse();
    }
}
