package ir.drararia.SmartMafatih.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import ir.drararia.SmartMafatih.G;
import ir.drararia.SmartMafatih.R;

/**
 * Vertical split: the first child is the primary content, the last child the secondary content,
 * and dragging the view R.id.handle between them moves the split. A finished drag is kept in
 * G.TarjomePos and its preference.
 */
public class SplitView extends LinearLayout implements View.OnTouchListener {

    private View primary;
    private View secondary;
    private View handle;
    private float downY;
    private int downSize;

    public SplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primary = getChildAt(0);
        secondary = getChildAt(getChildCount() - 1);
        handle = findViewById(R.id.handle);
        handle.setOnTouchListener(this);
    }

    /**
     * The primary content takes all the height and the secondary content none.
     */
    public void maximizePrimaryContent() {
        setSizes(0, 1f);
    }

    /**
     * The primary content gets px pixels (kept inside the view once laid out), the secondary
     * content the rest.
     */
    public void setPrimaryContentSize(int px) {
        int max = getHeight() - getPaddingTop() - getPaddingBottom() - handle.getHeight();
        if (max > 0)
            px = Math.min(px, max);
        setSizes(Math.max(px, 0), 0f);
    }

    private void setSizes(int primaryHeight, float primaryWeight) {
        LayoutParams p = (LayoutParams) primary.getLayoutParams();
        p.height = primaryHeight;
        p.weight = primaryWeight;
        primary.setLayoutParams(p);
        LayoutParams s = (LayoutParams) secondary.getLayoutParams();
        s.height = 0;
        s.weight = 1f - primaryWeight;
        secondary.setLayoutParams(s);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (secondary.getVisibility() != VISIBLE)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                downSize = primary.getHeight();
                return true;
            case MotionEvent.ACTION_MOVE:
                setPrimaryContentSize(downSize + (int) (event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
                setPrimaryContentSize(downSize + (int) (event.getRawY() - downY));
                G.TarjomePos = ((LayoutParams) primary.getLayoutParams()).height;
                SharedPreferences.Editor editor = G.preferences.edit();
                editor.putFloat("TarjomePos", G.TarjomePos);
                editor.putInt("Orientation", Utills.getScreenOrientation(getContext()));
                editor.apply();
                return true;
        }
        return false;
    }
}
