/*
 * Finds the launcher activity through the package manager instead of naming a class, so the run
 * follows the manifest. It reuses MainScreenTest's wait and the Sites servers. Native graphics
 * mode makes drawing the decor view yield real pixels.
 */
package com.jalderen.mysitealive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.jalderen.mysitealive.model.ModSites;
import com.jalderen.mysitealive.utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (README: mvn -q test -Dtest=Launch), with one site served
 * here and one where nothing listens stored, prints the main screen's rows once checked and
 * writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Tables must exist before the sites are stored, and the sites before the activity starts,
        // since its first round checks what is stored.
        new DBHelper(context).createDataBase();
        DBHelper.insertSite(context, Sites.serve("<html>I am alive</html>"), "alive");
        DBHelper.insertSite(context, Sites.dead(), "~EMPT~");

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The first activity answering the launcher intent is taken; get throws
        // IndexOutOfBoundsException if none does.
        String name = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        MainScreenTest.waitForRound(activity);

        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            ModSites row = (ModSites) list.getItemAtPosition(i);
            System.out.println(row.getUrl() + "  status " + row.getStatus() + "  " + row.getTime());
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup has laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist for the
        // stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
