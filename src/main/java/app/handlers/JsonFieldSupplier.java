package app.handlers;

import io.selvedex.sdk.domain.function.b_2;
import io.selvedex.sdk.inappmessage.d_2;

import org.json.JSONObject;

// Reads the part of the JSON object selected by kind.
public final class JsonFieldSupplier implements b_2 {

    public final JSONObject json;
    public final int kind;

    public JsonFieldSupplier(JSONObject json, int kind) {
        this.kind = kind;
        this.json = json;
    }

    @Override
    public final Object a() {
        // Kinds 0 to 5 each read through a different d_2 method. Any other value falls back to
        // d_2.e.
        switch (kind) {
            case 0:
                return d_2.a(json);
            case 1:
                return d_2.f(json);
            case 2:
                return d_2.g(json);
            case 3:
                return d_2.b(json);
            case 4:
                return d_2.c(json);
            case 5:
                return d_2.d(json);
        }
        return d_2.e(json);
    }

}
