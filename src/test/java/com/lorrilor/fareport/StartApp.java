/*
 * Walks the chain of screens a launch opens: each intent is launched, and while the screen
 * finishes itself, the intent it started becomes the next one. The first screen that stays open is
 * printed as a depth-first walk of its view tree, one line for each visible view that carries
 * text, skipping hidden branches.
 */
package com.lorrilor.fareport;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the stub backend, launches the manifest's LAUNCHER
 * activity in Robolectric, follows the screens it opens at once, and prints the one that shows
 * with its texts.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
            waitFor(() -> true);
            // A screen that stays open ends the loop, even if it also started another screen.
            intent = screen.isFinishing() ? nextStarted(screen) : null;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (backend " + Constant.JSON_SERVER_URL + ")");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextInputLayout is a ViewGroup, so it is matched first: its hint and field text print as
        // one line and its children are not walked again.
        if (view instanceof TextInputLayout) {
            EditText field = ((TextInputLayout) view).getEditText();
            System.out.println("  " + ((TextInputLayout) view).getHint() + ": " + (field == null ? "" : field.getText()));
        } else if (view instanceof TextView) {
            // Buttons and bare EditTexts are TextViews too, so they print here under their own
            // class name.
            TextView textView = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + textView.getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
