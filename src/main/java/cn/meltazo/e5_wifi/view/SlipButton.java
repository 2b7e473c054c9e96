/*
 * Draws its state itself in onDraw and changes it only through its own click listener. That
 * listener flips the flag, asks for a redraw and then tells the listener that was set.
 */
package cn.meltazo.e5_wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch, green when on and grey when off; a tap flips it.
 */
public class SlipButton extends View {
    private boolean on;
    private OnChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                on = !on;
                invalidate();
                if (listener != null) listener.OnChanged(on);
            }
        });
    }

    public void SetOnChangedListener(OnChangedListener l) {
        listener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(on ? 0xFF43A047 : 0xFFBDBDBD);
        // A corner radius of h / 2 makes both ends full semicircles.
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // For w 100 and h 40 the knob's centre x is 80 when on and 20 when off, with radius 17,
        // set 3 pixels in from the track edge.
        canvas.drawCircle(on ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
