/*
 * Runs the app's launcher screen under Robolectric with native graphics and saves what it draws as
 * a PNG. One stub server is shared by the whole class: it is started, and its base URL is put in
 * the ServerSetting system property, before any test runs, and both are undone after the class.
 * The test asks the package manager for the launch intent, drives that activity through its
 * start-up lifecycle and runs the main looper. It then draws the decor view into an ARGB bitmap
 * and compresses it to the file named by the screenshot property.
 */
package com.dorvinia.backgrounderaser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.net.ServerSetting;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.StubServer;

/**
 * The start command (see README): Robolectric is the app's host here. It creates the manifest's
 * Application, starts the stub server and points the server setting at it, opens the launcher
 * activity as Android does and writes a screenshot of its screen to -Dscreenshot (a PNG).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Static because JUnit's class-level hooks can only reach static state; it lives from
     * startServer to stopServer.
     */
    private static StubServer server;

    /** Before Robolectric creates the Application, whose parts reach the servers at once. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.startDefault();
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property keeps this server's URL from reaching later test classes run in
        // the same JVM.
        server.stop();
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage gives null when no activity declares the MAIN action with the
        // LAUNCHER category.
        if (launch == null) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and the decor view has a size by the time it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs what the activity posted to the main thread while starting, so the screenshot shows
        // its results.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // A zero width or height, as when the window was never laid out, makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The default path is relative to the working directory. Taking the absolute form makes
        // sure getParentFile has a folder to create.
        File out = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcher.getName() + "; screenshot: " + out);
    }
}
