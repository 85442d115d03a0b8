package com.quanelin.android.health;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // A clone, so the factory set below goes on this inflater and not on the one the context
        // hands out.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        // A custom view whose class is not in the build yet is inflated as a FrameLayout, so the
        // rest of its layout is still checked; once the class is built, it is inflated for real.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context c, AttributeSet attrs) {
                return onCreateView(name, c, attrs);
            }

            @Override
            public View onCreateView(String name, Context c, AttributeSet attrs) {
                // A name without a dot is a framework widget, left to the inflater's own lookup.
                if (name.indexOf('.') < 0) {
                    return null;
                }
                try {
                    // Only looks the class up without initializing it; returning null lets the
                    // inflater build the real view.
                    Class.forName(name, false, getClass().getClassLoader());
                    return null;
                } catch (ClassNotFoundException e) {
                    return new FrameLayout(c, attrs);
                }
            }
        });
        List<String> failures = new ArrayList<>();
        // Every public field of R.layout is a layout id, so each layout in the build is tried.
        for (Field field : R.layout.class.getFields()) {
            int id = field.getInt(null);
            try {
                FrameLayout parent = new FrameLayout(context);
                // A <merge> root can only be inflated into a parent with attachToRoot true; any
                // other layout is inflated unattached.
                inflater.inflate(id, parent, isMerge(context, id));
            } catch (RuntimeException e) {
                // Goes to the innermost cause, which names the failing view or attribute rather
                // than the wrapping inflate error.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            }
        }
        // Failures are gathered first, so one run lists every broken layout.
        assertTrue(failures.size() + " layouts fail: " + failures, failures.isEmpty());
    }

    private static boolean isMerge(Context context, int id) throws Exception {
        XmlResourceParser parser = context.getResources().getLayout(id);
        try {
            // Skips everything before the first start tag, which is the layout's root element.
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            return "merge".equals(parser.getName());
        } finally {
            parser.close();
        }
    }
}
