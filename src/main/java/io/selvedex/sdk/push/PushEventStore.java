package io.selvedex.sdk.push;

import io.selvedex.sdk.configuration.AbxFacade;

/**
 * The facade and the local push dao, as the push code reaches them.
 */
public class PushEventStore {
    public final AbxFacade facade;
    public final PushEventDao dao;

    public PushEventStore(AbxFacade facade, PushEventDao dao) {
        this.facade = facade;
        this.dao = dao;
    }
}
