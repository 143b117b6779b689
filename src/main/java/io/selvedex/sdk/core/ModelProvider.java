/*
 * Supplies ConfigData; the nested empty provider builds a new instance on each call, with a null
 * first argument and an empty map.
 */
package io.selvedex.sdk.core;

import java.util.HashMap;

import io.selvedex.sdk.domain.model.ConfigData;

public interface ModelProvider {

    ConfigData get();

    class EmptyModelProvider implements ModelProvider {
        @Override
        public ConfigData get() {
            return new ConfigData(null, new HashMap<>());
        }
    }

}
