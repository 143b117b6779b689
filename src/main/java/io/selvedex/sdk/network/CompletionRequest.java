package io.selvedex.sdk.network;

/**
 * A request whose answer completes the callback it was made with (carrying the given state).
 */
public class CompletionRequest<S> extends ApiConnection<S> {
    public CompletionRequest(Callback callback, S state) {
        super(callback, state);
    }
}
