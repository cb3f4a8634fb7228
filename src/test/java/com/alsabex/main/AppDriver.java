package com.alsabex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsabex.stockfutures.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Drives MainActivity as a user would: starts it, switches sections, waits for data, reads the screen. */
public class AppDriver {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    public AppDriver() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Runs what is queued on the main thread, so posted work and finished background tasks land. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on by the given time, so delayed work and animations finish. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main thread until the condition holds; background fetches reach the data stand-in. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            pass(50);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Rows in a list's adapter; none before it has one. */
    public static int rows(View list) {
        if (list instanceof RecyclerView) {
            return ((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount();
        }
        return list == null || ((AdapterView<?>) list).getAdapter() == null ? 0 : ((AdapterView<?>) list).getAdapter().getCount();
    }

    public void section(String name) {
        TabLayout tabs = activity.findViewById(R.id.sections);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                idle();
                return;
            }
        }
        throw new AssertionError("no section " + name);
    }

    /** Texts of the shown text views and buttons of the screen, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The web pages the user sees. */
    public List<WebView> pages() {
        List<WebView> pages = new ArrayList<>();
        findAll(activity.getWindow().getDecorView(), WebView.class, pages);
        pages.removeIf(page -> !page.isShown());
        return pages;
    }

    /** Takes the device off the network before the next start. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public boolean shows(String text) {
        for (String t : texts()) if (t.contains(text)) return true;
        return false;
    }

    public void waitForText(String text) {
        waitUntil("\"" + text + "\" on screen", () -> shows(text));
    }

    /** The view with this id that the user sees (sections left in the background keep theirs). */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        List<View> all = new ArrayList<>();
        findAll(activity.getWindow().getDecorView(), View.class, all);
        for (View v : all) if (v.getId() == id && v.isShown()) return (T) v;
        return activity.findViewById(id);
    }

    public void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** Portfolio: Add Quote from the menu, the symbols typed into the dialog, then Ok. */
    public void addQuotes(String symbols) {
        menu(R.id.addquote);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(symbols);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** News: ticks or unticks the feeds with these indexes in the feed chooser once open, then SAVE. */
    public void chooseFeeds(int... indexes) {
        List<CheckBox> boxes = new ArrayList<>();
        waitUntil("feed chooser", () -> {
            boxes.clear();
            findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class, boxes);
            return !boxes.isEmpty();
        });
        Dialog chooser = ShadowDialog.getLatestDialog();
        for (int i : indexes) boxes.get(i).toggle();
        List<Button> buttons = new ArrayList<>();
        findAll(chooser.getWindow().getDecorView(), Button.class, buttons);
        for (Button b : buttons) if (!(b instanceof CheckBox)) b.performClick();
        idle();
    }

    /** Currency converter: picks the currencies by position, types the quantity and taps Update. */
    public void convert(int from, int to, String quantity) {
        ((Spinner) view(R.id.spinner1)).setSelection(from);
        ((Spinner) view(R.id.spinner2)).setSelection(to);
        idle();
        ((EditText) view(R.id.currQuantity)).setText(quantity);
        view(R.id.currUpdateBtn).performClick();
    }

    public static <T> void findAll(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** Until closed, every connection fails, as when the data servers cannot be reached. */
    public static AutoCloseable serverUnreachable() {
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return () -> ProxySelector.setDefault(normal);
    }

    /** Writes a PNG of the activity's window. */
    public void screenshot(File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
