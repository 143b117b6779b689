// Stand-in for the dynamite module loader (renamed) (outside code): the modules are classes on the class path.
package dynamite;

import android.content.Context;
import android.os.IBinder;

public final class ModuleLoader {
    public static final Object STRATEGY = "PREFER_REMOTE";

    private final Context context;

    private ModuleLoader(Context context) {
        this.context = context;
    }

    public static ModuleLoader load(Context context, Object strategy) throws LoadException {
        return new ModuleLoader(context);
    }

    /** A new instance of the module's class, as a binder. */
    public IBinder instantiate(String className) throws LoadException {
        try {
            return (IBinder) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new LoadException("Failed to instantiate module class: " + className, e);
        }
    }
}
