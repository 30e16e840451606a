/*
 * Keeps all of MainActivity1 but reports the screen reader as off, so after the guide it goes
 * straight on to config and sign-in, as the launcher test shows.
 */
package com.welrenia.txwgen2;

import android.content.Context;

/**
 * The loading screen after the guide: MainActivity1's config-and-sign-in path, whatever the
 * screen reader.
 */
public class MainActivity2 extends MainActivity1 {

    @Override
    protected boolean isScreenReaderOn(Context context) {
        return false;
    }
}
