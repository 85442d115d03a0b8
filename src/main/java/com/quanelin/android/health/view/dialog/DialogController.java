/*
 * Links a CustomDialog and its window to the ViewFinder that holds its content, and defines
 * DialogParams, the settings a CustomDialog.Builder collects. DialogParams.apply picks the content
 * source, puts its root view into the window, hands the finder to the controller, then fills in
 * texts, click listeners and window attributes. setText, setOnClickListener and findView on the
 * controller call the finder directly, so setViewFinder has to run before them.
 */
package com.quanelin.android.health.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

class DialogController {

    private ViewFinder viewFinder;
    private CustomDialog dialog;
    private Window window;

    public DialogController(CustomDialog dialog, Window window) {
        super();
        this.dialog = dialog;
        this.window = window;
    }

    public void setViewFinder(ViewFinder viewFinder) {
        this.viewFinder = viewFinder;
    }

    public CustomDialog getDialog() {
        return dialog;
    }

    public Window getWindow() {
        return window;
    }

    public void setText(int viewId, CharSequence text) {
        viewFinder.setText(viewId, text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        viewFinder.setOnClickListener(viewId, listener);
    }

    public <T extends View> T findView(int viewId) {
        return viewFinder.findView(viewId);
    }

    public static class DialogParams {
        public Context context;
        public int theme;
        /**
         * Read by the builder's create(); true unless changed directly on the params.
         */
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;
        /**
         * Keyed by view id and applied in ascending id order; ids not found in the content are
         * skipped.
         */
        public SparseArray<CharSequence> texts = new SparseArray<>();
        public SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();
        /**
         * Window defaults: wrapped size, centered, no custom animation.
         */
        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int gravity = Gravity.CENTER;
        public int animationRes = 0;
        public int layoutResId;
        public View customView;

        public DialogParams(Context context, int theme) {
            super();
            this.context = context;
            this.theme = theme;
        }

        public void apply(DialogController dialogController) {

            ViewFinder viewFinder = null;
            // If both a layout id and a custom view are set, the custom view replaces the inflated
            // layout.
            if (layoutResId != 0) {
                viewFinder = new ViewFinder(context, layoutResId);
            }
            if (customView != null) {
                viewFinder = new ViewFinder();
                viewFinder.setRootView(customView);
            }
            // Having no content source is an error, raised before the window is touched.
            if (viewFinder == null) {
                throw new IllegalArgumentException("请设置布局setContentView()");
            } else {
                dialogController.getWindow().setContentView(viewFinder.getRootView());
                dialogController.setViewFinder(viewFinder);
            }

            int textArrayLength = texts.size();
            for (int i = 0; i < textArrayLength; i++) {
                viewFinder.setText(texts.keyAt(i), texts.valueAt(i));
            }

            int clickArrayLength = clickListeners.size();
            for (int i = 0; i < clickArrayLength; i++) {
                viewFinder.setOnClickListener(clickListeners.keyAt(i), clickListeners.valueAt(i));
            }

            Window window = dialogController.getWindow();
            // 0 keeps the theme's window animations.
            if (animationRes != 0) {
                window.setWindowAnimations(animationRes);
            }
            window.setGravity(gravity);
            // Size goes through the window attributes; a MATCH_PARENT width gives a full-width
            // dialog.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = width;
            layoutParams.height = height;
            window.setAttributes(layoutParams);
        }
    }
}
