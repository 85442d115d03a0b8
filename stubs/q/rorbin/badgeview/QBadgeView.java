// Stand-in for rorbin BadgeView's QBadgeView (not served): a red count bubble drawn over the corner of the view it is bound to.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG), fg = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offset, padding;

    public QBadgeView(Context context) {
        super(context);
        bg.setColor(Color.parseColor("#E84E40"));
        fg.setColor(Color.WHITE);
        fg.setTextAlign(Paint.Align.CENTER);
        fg.setTextSize(dp(11));
        padding = dp(5);
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /** Puts the target and this badge into one frame, where the target stood. */
    public Badge bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame = new FrameLayout(getContext());
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, lp);
        }
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** A number above 0 shows (over 99 as "99+"); 0 hides the badge. */
    @Override
    public Badge setBadgeNumber(int number) {
        // A negative number shows its digits here; the library draws a plain dot for it.
        return setBadgeText(number == 0 ? null : number > 99 ? "99+" : String.valueOf(number));
    }

    @Override
    public Badge setBadgeText(String text) {
        this.text = text;
        invalidate();
        return this;
    }

    @Override
    public String getBadgeText() {
        return text;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offset, boolean isDpValue) {
        this.offset = isDpValue ? dp(offset) : offset;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null || text.isEmpty()) return;
        float h = fg.getTextSize() + 2 * padding;
        float w = Math.max(h, fg.measureText(text) + 2 * padding);
        boolean right = (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        boolean bottom = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        float left = right ? getWidth() - offset - w : offset;
        float top = bottom ? getHeight() - offset - h : offset;
        canvas.drawRoundRect(new RectF(left, top, left + w, top + h), h / 2, h / 2, bg);
        canvas.drawText(text, left + w / 2, top + h / 2 - (fg.descent() + fg.ascent()) / 2, fg);
    }
}
