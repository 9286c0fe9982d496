/*
 * Scans Build.SUPPORTED_ABIS, which lists the device's ABIs in order of preference, for a 32- or
 * 64-bit ARM entry.
 */
package ru.talrolor.kino.hd.Helpers;

import android.os.Build;

public class ProcessorHelper {
    /** true when the device runs an ARMv7 (or newer ARM) ABI, which the built-in player needs. */
    public static boolean isARMV7() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Any listed ABI counts, not only the first, so a device that lists arm64-v8a first
            // still passes.
            if (abi.startsWith("armeabi-v7a") || abi.startsWith("arm64")) return true;
        }
        return false;
    }
}
