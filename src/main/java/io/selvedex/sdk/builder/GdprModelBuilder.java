/*
 * Builds the GDPR request model from the registry: the app key (null when unset), the identity
 * that CommonModelBuilder reads from the same registry, and the current UTC time in the database
 * format.
 */
package io.selvedex.sdk.builder;

import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.GdprModel;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.utils.CommonUtils;

public class GdprModelBuilder {
    public final EventDispatcher registry;

    public GdprModelBuilder(EventDispatcher registry) {
        this.registry = registry;
    }

    public GdprModel build() {
        return new GdprModel(registry.getString(EventType.STRING_APPKEY, null),
                CommonModelBuilder.identity(registry), CommonUtils.getCurrentUTCInDBFormat());
    }
}
