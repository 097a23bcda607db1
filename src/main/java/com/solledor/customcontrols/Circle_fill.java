/*
 * Draws an anti-aliased filled disc centred in the view, sized from the view's width. The paint is
 * built once in init with a default grey, and setColorLapiz changes it and forces a redraw.
 */
package com.solledor.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solledor.solledor.R;

import java.util.Timer;

public class Circle_fill extends View {

    // Variable para establecer el color
    private int colorLapiz;

    // Variables
    Paint lapiz;
    Timer t;

    // Getters y setters
    public int getColorLapiz() {
        return colorLapiz;
    }

    /**
     * Keeps the field and the paint in step, then invalidates so onDraw repaints with the new
     * colour.
     */
    public void setColorLapiz(int colorLapiz) {
        this.colorLapiz = colorLapiz;
        lapiz.setColor(colorLapiz);
        invalidate();
    }

    // Constructor
    public Circle_fill(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Inicialización
    private void init() {
        lapiz = new Paint();
        lapiz.setColor(getResources().getColor(R.color.grey_level_1));
        lapiz.setStrokeWidth(4);
        lapiz.setStyle(Paint.Style.FILL_AND_STROKE);
        lapiz.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The 4px stroke adds 2px outside the radius, so the radius loses 2. For a 100px-wide
        // view: centre 50, radius 48, edge reaches 50.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - 2, lapiz);
    }

}
