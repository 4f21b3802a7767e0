/*
 * One shared instance carrying a mutable Context field that callers assign before use.
 */
package app;

import android.content.Context;

/**
 * Holds the application Context that the library's caller hands in.
 */
public final class AppContext {

    public static final AppContext instance = new AppContext();

    public Context context;
}
