/*
 * Helpers for tests that wait on asynchronous work: one pumps the main looper until a condition
 * holds, the other lets the JVM's HttpURLConnection send PATCH requests.
 */
package ru.ag.a24htv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.function.BooleanSupplier;

/** Runs the main looper (where Volley delivers answers) until a condition holds, or fails after ten seconds. */
final class Settle {
    private Settle() {}

    static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, not the looper's clock. idle() runs only tasks that
        // are already due, so the 20 ms sleep gives network threads time to post their answers.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /**
     * Android's HttpURLConnection sends PATCH; the JVM's, which Volley gets under Robolectric,
     * refuses it ("Invalid HTTP method"). Its list of methods takes PATCH in place of TRACE.
     */
    static void allowPatch() throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        // Unsafe reads the static array itself, not a copy, so the change lasts for the whole JVM.
        // A second call finds no TRACE and changes nothing.
        String[] names = (String[]) unsafe.getObject(unsafe.staticFieldBase(methods), unsafe.staticFieldOffset(methods));
        for (int i = 0; i < names.length; i++) if (names[i].equals("TRACE")) names[i] = "PATCH";
    }
}
