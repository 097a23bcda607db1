/*
 * Draws a menu-style icon: a round outline with three filled horizontal bars inside it.
 * createLapiz builds two paints once at construction, and onDraw works out all geometry from the
 * view's current size. setGreyColor recolours both paints, and the change shows on the next draw.
 */
package com.solledor.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solledor.solledor.R;

public class Custom_Menu_Button_Profile extends View {

	private Paint _lapizCirculo;
	private Paint _lapizBarra;
	/**
	 * Default stroke width and circle inset in pixels; both drop to 2 when the margin_cuatro
	 * dimension resolves to 2 pixels.
	 */
	int _grosorStrokeInterior =5;
	int _marginCircleToDelete = 5;

	public Custom_Menu_Button_Profile(Context context, AttributeSet attrs) {
		super(context, attrs);
		createLapiz();
	}

	private void createLapiz() {


		// getDimension returns pixels as a float, truncated here, so only an exact 2 after
		// truncation switches to the thin variant.
		int margincuatro = (int) getResources().getDimension(R.dimen.margin_cuatro);

		if (margincuatro == 2) {
			_grosorStrokeInterior = 2;
			_marginCircleToDelete = 2;
		}


		_lapizCirculo = new Paint();
		_lapizCirculo.setStyle(Paint.Style.STROKE);
		_lapizCirculo.setColor(getResources().getColor(R.color.blue_level_1));
		_lapizCirculo.setStrokeWidth(_grosorStrokeInterior);
		_lapizCirculo.setAntiAlias(true);
		_lapizCirculo.setStrokeCap(Paint.Cap.ROUND);

		_lapizBarra = new Paint();
		_lapizBarra.setStyle(Paint.Style.FILL);
		_lapizBarra.setColor(getResources().getColor(R.color.blue_level_1));
		_lapizBarra.setAntiAlias(true);
		_lapizBarra.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setGreyColor() {
		_lapizCirculo.setColor(getResources().getColor(R.color.grey_level_1));
		_lapizBarra.setColor(getResources().getColor(R.color.grey_level_1));
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The radius comes from the width alone, after integer division: a width of 100 gives 50 -
		// 5 = 45.
		float radioCirculo = getWidth() / 2 - _marginCircleToDelete;

		float centro_x = getWidth() / 2;
		float centro_y = getHeight() / 2;

		canvas.drawCircle(centro_x, centro_y, radioCirculo, _lapizCirculo);


		int ancho_tercio = getWidth() / 3;

		int alto_tercio = getHeight() / 3;
		int separacion = getHeight() / 9;
		int top = alto_tercio;
		int bottom = getHeight() - alto_tercio;
		int curr_y = top;

		


		
		// For a height of 90: top is 30, bottom is 60, the bar height is 10 and the middle is 45.
		// Bars are drawn at y 30, 45 and 60, each 9 pixels thick, from x = width/3 to 2*width/3.
		int heigthBar =(int) Math.floor((bottom-top)/3);
		
		int middelPoint = bottom +(top-bottom)/2;

		// The stroke width is set on every draw because it depends on the current height.
		_lapizBarra.setStrokeWidth(heigthBar - 1);
		canvas.drawLine(ancho_tercio, curr_y, ancho_tercio*2, curr_y, _lapizBarra);
		

		curr_y  = middelPoint;
		canvas.drawLine(ancho_tercio, curr_y, ancho_tercio*2, curr_y, _lapizBarra);

		curr_y  = bottom;
		canvas.drawLine(ancho_tercio, curr_y, ancho_tercio*2, curr_y, _lapizBarra);
	}
}
