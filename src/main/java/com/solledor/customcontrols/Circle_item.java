/*
 * Draws an anti-aliased circle outline centred in the view. init sets the stroke width and the
 * radius margin once from a dimension resource, and onDraw uses both. setColorLapiz recolours the
 * paint and triggers a redraw.
 */
package com.solledor.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solledor.solledor.R;

import java.util.Timer;

public class Circle_item extends View {

    // Variable para establecer el color
    private int colorLapiz;

    // Variables
    Paint lapiz;
    Timer t;
    /**
     * Pixels taken off the radius so the stroke stays inside the view. It is half the default
     * stroke width and set to 0 in init for thin strokes.
     */
    int _marginToDelete = 2;

    // Getters y setters
    public int getColorLapiz() {
        return colorLapiz;
    }

    public void setColorLapiz(int colorLapiz) {
        this.colorLapiz = colorLapiz;
        lapiz.setColor(colorLapiz);
        invalidate();
    }

    // Constructor
    public Circle_item(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // Inicialización
    private void init() {
        // En pantallas pequeñas se usa un trazo más fino y sin margen
        int grosorLapiz = 4;
        // getDimension returns pixels as a float; the cast truncates, so only an exact 2px result
        // matches below.
        int dimensionCuatro =  (int) getResources().getDimension(R.dimen.margin_cuatro);
        if (dimensionCuatro == 2)
        {
            grosorLapiz = dimensionCuatro;
            _marginToDelete = 0;
        }

        lapiz = new Paint();
        lapiz.setColor(getResources().getColor(R.color.blue_level_1));
        lapiz.setStrokeWidth(grosorLapiz);
        lapiz.setStyle(Paint.Style.STROKE);
        lapiz.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With stroke 4 on a 100px-wide view, the radius is 50-2=48 and the stroke spans 46 to 50.
        // With the thin case the radius is the full 50.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2 - _marginToDelete, lapiz);

    }

}
