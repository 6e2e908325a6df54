// Stand-in for install4j, the host that loads this code (not served by any registry): only what the code calls.
// The platform checks read os.name, or the stand-in's own system property install4j.os.name when it is
// set (for instance "Windows XP", "Windows 7" or "Mac OS X"): os.name itself cannot be faked at JVM start.
package com.install4j.api;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Set;

import javax.swing.JOptionPane;

public final class Util {

    private Util() {
    }

    private static String osName() {
        return System.getProperty("install4j.os.name", System.getProperty("os.name"));
    }

    public static boolean isWindows() {
        return osName().startsWith("Windows");
    }

    public static boolean isWindowsXP() {
        return osName().equals("Windows XP");
    }

    public static boolean isWindowsVista() {
        return osName().equals("Windows Vista");
    }

    public static boolean isWindows7() {
        return osName().equals("Windows 7");
    }

    public static boolean isAtLeastWindowsXP() {
        return isWindows() && !Set.of("Windows 95", "Windows 98", "Windows Me", "Windows NT", "Windows 2000").contains(osName());
    }

    public static boolean isAtLeastWindowsVista() {
        return isAtLeastWindowsXP() && !isWindowsXP() && !osName().equals("Windows 2003");
    }

    public static boolean isMacOS() {
        return osName().startsWith("Mac");
    }

    /** The window that dialogs are shown over, or null. */
    public static Window getParentWindow() {
        return GraphicsEnvironment.isHeadless() ? null : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    public static void showMessage(String message) {
        showMessage(message, JOptionPane.INFORMATION_MESSAGE);
    }

    /** A dialog when a display exists, else the message is printed. */
    public static void showMessage(String message, int messageType) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("[message] " + message);
        } else {
            JOptionPane.showMessageDialog(getParentWindow(), message, "Setup", messageType);
        }
    }

    public static void showErrorMessage(String message) {
        showMessage(message, JOptionPane.ERROR_MESSAGE);
    }

    public static void logInfo(Object source, String message) {
        System.err.println("[info] " + source.getClass().getName() + ": " + message);
    }

    public static void logError(Object source, String message) {
        System.err.println("[error] " + source.getClass().getName() + ": " + message);
    }

    public static void log(Throwable throwable) {
        throwable.printStackTrace();
    }
}
