package com.solvador.time;

import android.app.Activity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app inside a Robolectric sandbox, as the host would: the launcher activity from the manifest, then each
 * activity it starts. Not a test (surefire doesn't pick up its name); {@link AppMain} runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppSession {

    @Test
    public void run() throws Exception {
        // Following after the launch puts the screenshot on whichever activity the launcher's own
        // starts leave in front.
        Activity front = AppHost.follow(AppHost.launch());
        System.out.println("[app] in front: " + front.getComponentName().flattenToShortString()
                + " in " + front.getApplication().getClass().getSimpleName());
        // The app.screenshot property overrides the path; a relative path resolves against the
        // working directory.
        File out = new File(System.getProperty("app.screenshot", "target/app-screen.png"));
        AppHost.screenshot(front, out);
        System.out.println("[app] screenshot: " + out.getAbsolutePath());
    }
}
