package androidx.lifecycle;

import actions.ContainerAction;
import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.core.Maybe;

/**
 * The SDK's component look-up helper: the component selected by code, as a Maybe.
 */
public final class p_2 {
    private p_2() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> h(ComponentProvider container, ComponentProvider owner, int code) {
        return Maybe.from(() -> (T) new ContainerAction(container, code).get());
    }
}
