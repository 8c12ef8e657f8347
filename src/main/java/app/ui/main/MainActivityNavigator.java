/*
 * Builds the intent that opens MainActivity. With SINGLE_TOP and CLEAR_TOP, an existing instance
 * is brought forward, the activities above it are cleared, and that instance receives the intent
 * instead of a new instance starting.
 */
package app.ui.main;

import android.content.Context;
import android.content.Intent;

import com.obdafen.android.ui.main.MainActivity;

import checks.StringUtils;

public final class MainActivityNavigator {
    public static Intent createIntent(Context context) {
        StringUtils.checkParameterNotNull("context", context);
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
