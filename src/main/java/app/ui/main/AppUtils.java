/*
 * Small static helpers: comparing a LocaleList with any object, getting the UTC zone, setting
 * standalone capitalization on an ICU date format, moving a calendar one month ahead, and shutting
 * down an executor while waiting for it to finish. None of them keeps state between calls.
 */
package app.ui.main;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.LocaleList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class AppUtils {
    /**
     * localeList must be non-null because equals is called on it; other may be null or any type,
     * which simply yields false.
     */
    public static boolean equalsLocale(Object other, LocaleList localeList) {
        return localeList.equals(other);
    }

    public static TimeZone utc() {return TimeZone.getTimeZone("UTC");}

    public static void setCapitalizationForStandalone(DateFormat dateFormat) {
        dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }

    /**
     * Calendar.add clamps the day to the length of the new month, so January 31 becomes the last
     * day of February.
     */
    public static void addOneMonth(Calendar calendar) {
        calendar.add(Calendar.MONTH, 1);
    }

    /**
     * Shuts the executor down and waits until it has terminated, restoring the interrupt flag
     * if the wait was interrupted. The common pool is left untouched above API 23.
     */
    public static void shutdownAndAwait(ExecutorService executorService) {
        // The common pool never terminates, so awaitTermination on it keeps returning false and
        // the loop below would never exit.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && executorService == ForkJoinPool.commonPool()) {
            return;
        }

        if (executorService.isTerminated()) {
            return;
        }

        executorService.shutdown();
        boolean interrupted = false;
        // Waits in one-day slices until termination. Only the first interrupt calls shutdownNow to
        // cancel running tasks; later interrupts just keep the wait going.
        for (;;) {
            try {
                if (executorService.awaitTermination(1, TimeUnit.DAYS)) {
                    break;
                }
            } catch (InterruptedException e) {
                if (! interrupted) {
                    executorService.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
