// Stands in for the maker's private library start-up (com.tohsoft.lib.LibInitializer), which is not
// served. The services it prepared (exit ads) are not here, so it has nothing to start.
package com.tohsoft.lib;

import android.content.Context;

public class LibInitializer {

    public static void init(Context context) {
    }
}
