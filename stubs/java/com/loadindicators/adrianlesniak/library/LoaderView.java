// Small working replacement for the loader library's LoaderView: three small blue balls that take
// turns growing, redrawn a few times a second while the view is shown.
package com.loadindicators.adrianlesniak.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class LoaderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoaderView(Context context) {
        this(context, null);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(33, 150, 243));
    }

    public void setLoader(LoaderType type) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 4f;
        float radius = Math.min(step, getHeight()) / 4f;
        int active = (int) ((SystemClock.uptimeMillis() / 200) % 3);
        for (int i = 0; i < 3; i++) {
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, i == active ? radius * 1.5f : radius, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(200);
        }
    }
}
