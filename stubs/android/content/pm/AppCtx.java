package android.content.pm;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the ad network's context wrapper, which Android itself does not have. It wraps the
 * given context and nothing more; the key is not used.
 */
public class AppCtx extends ContextWrapper {

    private AppCtx(Context base) {
        super(base);
    }

    public static AppCtx newInstance(Context context, String key) {
        return new AppCtx(context);
    }
}
