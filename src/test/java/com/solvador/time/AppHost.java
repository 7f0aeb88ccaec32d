package com.solvador.time;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part of starting the app under Robolectric: the launcher from the manifest, then each activity it starts. */
final class AppHost {
    private AppHost() {}

    /** Builds the manifest's launcher activity through create/start/resume. */
    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This throws if the package has no launcher activity, and takes the first one if there
        // are several.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return open(main);
    }

    /** Follows the activities that the one in front starts, as the system would; returns the one in front. */
    static Activity follow(Activity front) throws Exception {
        Intent next;
        // Each call removes the intent it returns, so the loop ends once no started activity is
        // left.
        while ((next = shadowOf(front).getNextStartedActivity()) != null) {
            ResolveInfo info = front.getPackageManager().resolveActivity(next, 0);
            // An intent that resolves to nothing or to another package is only logged, and the
            // current activity stays in front.
            if (info == null || !front.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("[app] left to the system: " + next);
                continue;
            }
            front = open(next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
        }
        return front;
    }

    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // The intent must name a component; launch and follow set one before calling.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // as the system does, an activity that finishes in onCreate is neither started nor resumed
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Runs work the activity posted during its lifecycle, so it has settled before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void screenshot(Activity activity, File out) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare relative name such as "x.png" a parent directory to create.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
