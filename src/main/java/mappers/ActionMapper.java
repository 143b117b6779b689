package mappers;

import app.handlers.ResultMapper;

import io.selvedex.sdk.domain.function.DomainFunction;
import io.selvedex.sdk.domain.model.DfnGrowthEventParam;
import io.selvedex.sdk.functional.ValueSupplier;
import io.selvedex.sdk.functional.Mapper;

/**
 * The steps of the in-app click and impression logging, by kind: 29 reads a growth parameter's
 * JSON; every other kind is ResultMapper's step of that number.
 */
@SuppressWarnings("rawtypes")
public final class ActionMapper implements DomainFunction, Mapper, ValueSupplier {
    public final int kind;

    public ActionMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object v) {
        return kind == 29 ? ((DfnGrowthEventParam) v).getJson() : new ResultMapper(kind).apply(v);
    }

    @Override
    public Object get() {
        return new ResultMapper(kind).get();
    }
}
