/*
 * Drives the app from its launcher activity through each screen it opens, inside Robolectric, and
 * saves a PNG of what each screen shows. start() validates music.dir, installs that folder as both
 * library and storage, clears target/screens, and reads the manifest for the package, permissions
 * and launcher. It then loops: it builds and sets up the activity that the intent names, lets it
 * run, and shoots it. The next activity the screen starts becomes the next intent; a screen that
 * starts none has its pager pages shot instead. The services map, the shots counter and lastDialog
 * carry state across every run, shoot and save call.
 */
package com.welvirel.tl.player.edgemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The start (README): runs the app in Robolectric over the audio files of a folder, like a device.
 * {@code mvn -q test -Dtest=Start -Dmusic.dir=/path/to/music}
 * It launches the launcher activity of src/main/AndroidManifest.xml with the manifest's permissions
 * granted, runs the services and activities the app starts, and saves a PNG of each screen it reaches
 * (and of each page of a screen's ViewPager, and of a dialog shown) into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class Start {
    /**
     * The application's shadow holds the queues of started activities and services, and the
     * granted permissions, that the loop and run() read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one controller per service class name, so a repeated start of the same service gets a
     * start command instead of a second create.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final File screens = new File("target/screens");
    /**
     * Shared by every save; it is incremented before formatting, so the first file is 01-... and
     * files sort in the order the screens were reached.
     */
    private int shots;
    /**
     * The dialog saved last, so a dialog that is still the latest one on a later screen is not
     * saved twice.
     */
    private Dialog lastDialog;

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("music.dir", "");
        // An unset property is rejected, as is one that arrives as unresolved "${...}" text or
        // does not name an existing folder.
        if (dir.isEmpty() || dir.startsWith("${") || !new File(dir).isDirectory()) {
            throw new IllegalArgumentException("Name a folder of audio files: -Dmusic.dir=/path/to/music");
        }
        MusicLibrary.install(new File(dir));
        // the folder is the storage, as a device's music lies on its storage (the folders tab starts there)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(dir).toPath());
        // Old PNGs are removed so this run's numbering from 01 is not mixed with files from an
        // earlier run.
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }

        // The default factory is not namespace-aware, so attributes are read below by their
        // literal qualified name, such as "android:name".
        Document manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml"));
        String pkg = manifest.getDocumentElement().getAttribute("package");
        NodeList permissions = manifest.getElementsByTagName("uses-permission");
        for (int i = 0; i < permissions.getLength(); i++) {
            // Every uses-permission is granted up front, so the app's permission checks pass as if
            // the user had allowed them.
            shadowOf(app).grantPermissions(((Element) permissions.item(i)).getAttribute("android:name"));
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(pkg, launcher(manifest, pkg));

        ActivityController<?> previous = null;
        // Ten screens at most, so an app that keeps starting activities cannot loop forever; the
        // loop also ends when a screen starts nothing.
        for (int screen = 0; intent != null && screen < 10; screen++) {
            // An intent with no explicit component, or one for another package, cannot be built
            // from a class here, so the run stops.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(pkg)) {
                System.out.println("leaves the app: " + intent);
                break;
            }
            // The previous screen is paused and stopped before the next one is set up, as happens
            // when one activity starts another.
            if (previous != null) {
                finishOrStop(previous);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start, resume and visible, so its views
            // are laid out and have the sizes that save() needs.
            ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            String name = activity.getClass().getSimpleName();
            run(1000);
            shoot(activity.getWindow().getDecorView(), name);
            // Waits up to eight more seconds, in one-second steps, for the screen to start another
            // activity; peek leaves the intent queued for the getNext call below.
            for (int waited = 0; waited < 8000 && shadowOf(app).peekNextStartedActivity() == null; waited += 1000) {
                run(1000);
            }
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                // Pages are shot only for a screen that stayed, since a screen that moved on is
                // left behind.
                shootPages(activity, name);
            }
            previous = controller;
        }
    }

    /** The activity whose intent filter has action MAIN and category LAUNCHER. */
    private static String launcher(Document manifest, String pkg) {
        NodeList filters = manifest.getElementsByTagName("intent-filter");
        for (int i = 0; i < filters.getLength(); i++) {
            Element filter = (Element) filters.item(i);
            if (has(filter, "action", "android.intent.action.MAIN")
                    && has(filter, "category", "android.intent.category.LAUNCHER")) {
                // The filter's parent is the activity or activity-alias element, and an alias
                // names its real activity in targetActivity.
                Element activity = (Element) filter.getParentNode();
                String name = activity.hasAttribute("android:targetActivity")
                        ? activity.getAttribute("android:targetActivity") : activity.getAttribute("android:name");
                // With pkg "com.x": ".Main" becomes "com.x.Main", "a.b.Main" stays as it is, and
                // "Main" becomes "com.x.Main".
                return name.startsWith(".") ? pkg + name : name.contains(".") ? name : pkg + "." + name;
            }
        }
        throw new IllegalStateException("No launcher activity in src/main/AndroidManifest.xml");
    }

    private static boolean has(Element filter, String tag, String name) {
        // Searches all descendants of the filter and compares the literal "android:name" attribute
        // of each.
        NodeList items = filter.getElementsByTagName(tag);
        for (int i = 0; i < items.getLength(); i++) {
            if (name.equals(((Element) items.item(i)).getAttribute("android:name"))) {
                return true;
            }
        }
        return false;
    }

    private static void finishOrStop(ActivityController<?> controller) {
        // The activity is destroyed only if it called finish; otherwise it stays stopped, as on a
        // device's back stack.
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        } else {
            controller.pause().stop();
        }
    }

    /** Lets the app run for a while: the main looper, its background threads, and the services it starts. */
    private void run(long millis) throws InterruptedException {
        // Works in 100 ms steps, so 1000 gives ten steps; each step advances the paused main
        // looper's clock and runs the messages that fall due.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent start;
            // Drains every service started during the step, including any that a service's own
            // start command started.
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                startService(start);
            }
            // A real sleep lets background threads, which the looper's fake clock does not drive,
            // make progress.
            Thread.sleep(20);
        }
    }

    /** Starts a service as the system does: created once, then a start command for each start. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent start) {
        String name = start.getComponent() != null ? start.getComponent().getClassName() : null;
        // An intent without a component names no class to build, so it is dropped.
        if (name == null) {
            return;
        }
        ServiceController controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        } else {
            // Swaps in the new intent so that the start command below delivers this start's extras
            // to the existing service.
            controller.withIntent(start);
        }
        // Passes flags 0 and, as start id, the number of services created so far.
        controller.startCommand(0, services.size());
    }

    /** A PNG of each page of the screen's first ViewPager (the tabs). */
    private void shootPages(Activity activity, String name) throws Exception {
        List<ViewPager> pagers = new ArrayList<>();
        find(activity.getWindow().getDecorView(), pagers);
        // Nothing is shot when the screen has no pager or its pager has no adapter.
        if (pagers.isEmpty() || pagers.get(0).getAdapter() == null) {
            return;
        }
        ViewPager pager = pagers.get(0);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // False switches the page without scrolling, so the page that is shot is already
            // settled.
            pager.setCurrentItem(i, false);
            run(1000);
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // With name "MainActivity" and no title at page 2, the file name part is
            // "MainActivity-page2".
            shoot(activity.getWindow().getDecorView(), name + "-" + (title == null ? "page" + i : title));
        }
    }

    /**
     * Walks the tree depth-first and adds a parent before its children, so index 0 is the first
     * pager in tree order.
     */
    private static void find(View view, List<ViewPager> pagers) {
        if (view instanceof ViewPager) {
            pagers.add((ViewPager) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), pagers);
            }
        }
    }

    /** Saves the view as target/screens/NN-name.png, and then a dialog that shows over it. */
    private void shoot(View view, String name) throws Exception {
        save(view, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays the same after it is dismissed, so isShowing skips a closed one
        // and lastDialog skips one already saved.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void save(View view, String name) throws Exception {
        // A view that has not been laid out has a zero size, which createBitmap would refuse.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Runs of other characters become one underscore: with shots at 2, "MainActivity-SONGS
        // page" becomes "03-MainActivity_SONGS_page.png".
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
