// Stand-in for the colour picker view yuku.ambilwarna.AmbilWarnaView (the served ambilwarna library has none):
// a saturation/value square on the left and a hue bar on the right; a touch picks from either.
package yuku.ambilwarna;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AmbilWarnaView extends View {

    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AmbilWarnaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /** The square takes the left 85 %, the hue bar the rest after a gap. */
    private float squareWidth() {
        return getWidth() * 0.85f - 8;
    }

    /** A picker of its own size, 240 dp square plus the hue bar, unless the parent asks for less. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (290 * density), widthMeasureSpec), resolveSize((int) (240 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float square = squareWidth(), height = getHeight();
        int pureHue = Color.HSVToColor(new float[] {hsv[0], 1f, 1f});
        paint.setShader(new ComposeShader(
                new LinearGradient(0, 0, 0, height, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP),
                new LinearGradient(0, 0, square, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP),
                PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, square, height, paint);
        int[] hues = new int[7];
        for (int k = 0; k < hues.length; k++) {
            hues[k] = Color.HSVToColor(new float[] {k * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, 0, height, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(square + 8, 0, getWidth(), height, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(hsv[1] * square, (1 - hsv[2]) * height, 8, paint);
        canvas.drawLine(square + 8, hsv[0] / 360f * height, getWidth(), hsv[0] / 360f * height, paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float square = squareWidth();
        float x = Math.max(0, Math.min(event.getX(), square));
        float y = Math.max(0, Math.min(event.getY(), getHeight()));
        if (event.getX() > square) {
            hsv[0] = Math.min(359.9f, y / getHeight() * 360f);
        } else {
            hsv[1] = x / square;
            hsv[2] = 1 - y / getHeight();
        }
        invalidate();
        return true;
    }
}
