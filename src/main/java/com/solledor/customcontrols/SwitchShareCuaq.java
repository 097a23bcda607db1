/*
 * Draws a two-state switch: a track made of a rectangle between two circles whose diameter is the
 * view height, and a smaller round thumb. Touch down and move put the thumb under the finger,
 * clamped to the centres of the end circles. On release, the side of the view's midpoint decides
 * the state through setOn or setOFF. Those methods snap the thumb to an end and call the
 * registered listener with the id given at registration, only when the state actually changes.
 */
package com.solledor.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solledor.solledor.R;

public class SwitchShareCuaq extends View {

	/**
	 * Fills the track; lapizThumb fills the thumb.
	 */
	private Paint lapizFondo;
	private Paint lapizThumb;
	RectF r;	
	/**
	 * Current state; the thumb position follows it except while a finger is dragging.
	 */
	Boolean stateSwitch;
	/**
	 * Thumb centre x, kept between height/2 and width minus height/2 so the thumb stays inside the
	 * rounded ends.
	 */
	float xPosThumb;
	int _id_switch;

    public SwitchShareCuaq(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	private onSwitchChangeState _listenerChangeState; 
	public interface onSwitchChangeState {
		void onSwitchChange(int idSwitch, Boolean state);
		
	}		
	
	/**
	 * The id is passed back in each callback, so one listener can serve several switches.
	 */
	public void setChangeStateListener(int idSwitch, onSwitchChangeState listenerChange){
		_listenerChangeState=listenerChange;
		_id_switch=idSwitch;
	}	
	
	private void init(){
		lapizThumb=new Paint();
		lapizThumb.setStyle(Paint.Style.FILL_AND_STROKE);
		lapizThumb.setColor(getResources().getColor(R.color.grey_level_3));
		lapizThumb.setStrokeWidth(2);
		lapizThumb.setAntiAlias(true);
		lapizThumb.setStrokeCap(Paint.Cap.ROUND);
		lapizFondo=new Paint();
		lapizFondo.setStyle(Paint.Style.FILL_AND_STROKE);
		lapizFondo.setColor(getResources().getColor(R.color.grey_level_1));;
		lapizFondo.setStrokeWidth(1);
		lapizFondo.setAntiAlias(true);
		lapizFondo.setStrokeCap(Paint.Cap.ROUND);	
		stateSwitch = false;
		// Runs before any listener can be set and while the width is still zero, so it fires no
		// callback; onSizeChanged places the thumb once the size is known.
		setOFF(false);
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        r = new RectF(this.getHeight()/2, 0, w - this.getHeight()/2, this.getBottom());
		// Every size change puts the thumb at the end that stateSwitch holds.
		xPosThumb = stateSwitch ? w - this.getHeight()/2 : this.getHeight()/2;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		// For a view 50 px tall: margin 10, radius 15, centre y 25, leaving a 10 px ring of track
		// around the thumb.
		float margin = this.getHeight()/5;
	    float radio= this.getHeight()/2 - margin;
	    float centro_y = this.getHeight()/2;

        
		canvas.drawRect(r,lapizFondo);
		canvas.drawCircle(this.getHeight()/2, this.getHeight()/2, this.getHeight()/2, lapizFondo);
		canvas.drawCircle(this.getWidth() - this.getHeight()/2, this.getHeight()/2, this.getHeight()/2, lapizFondo);
		
		canvas.drawCircle(xPosThumb, centro_y ,radio, lapizThumb);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event){
        int action = event.getActionMasked();
        switch(action) {
            case (MotionEvent.ACTION_DOWN) :
            case (MotionEvent.ACTION_MOVE) :
                int x = (int) event.getX();
                int y = (int) event.getY();
                // With width 200 and height 40 the limits are 20 and 180; a touch at x 5 puts the
                // thumb at 20.
                if (x < this.getHeight()/2){
                	xPosThumb = this.getHeight()/2;
                } else if ( x > this.getWidth()-this.getHeight()/2 ){
                	xPosThumb = this.getWidth()-this.getHeight()/2;
                } else {
                	xPosThumb = x;
                }
                
                // Only the thumb moves here; the state does not change until the finger lifts.
                invalidate();
                break;
            case (MotionEvent.ACTION_CANCEL) :
            	// The gesture was taken away: the thumb goes back to the end of the current state.
            	xPosThumb = stateSwitch ? this.getWidth()-this.getHeight()/2 : this.getHeight()/2;
            	invalidate();
            	break;
            case (MotionEvent.ACTION_UP) :
                x = (int) event.getX();
                y = (int) event.getY();
                // Releasing left of width/2 turns the switch off and right of it turns it on,
                // whatever the starting state; a release exactly at the midpoint keeps the current
                // state.
                if (stateSwitch){
                	if ( x < this.getWidth()/2 )
                		setOFF(true);
                	else  setOn(true);
            	} else {
            		if ( x > this.getWidth()/2 )
            			setOn(true);
            		else setOFF(true);
            	}
                break;
            case (MotionEvent.ACTION_OUTSIDE) :
            break;
            default :
            	break;
        }

    	// Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
    	// coming to this view.
    	return true;
	}

	public void setOn(Boolean receiveEvent){
		Boolean oldState = stateSwitch;
		xPosThumb = this.getWidth()-this.getHeight()/2;
		stateSwitch = true;
		invalidate();
		// The Boolean objects are compared by reference, which holds here because autoboxed true
		// and false are always the cached Boolean.TRUE and Boolean.FALSE.
		if ((oldState != stateSwitch) && (_listenerChangeState!=null)) _listenerChangeState.onSwitchChange(_id_switch, stateSwitch);
	}
	
	public void setOFF(Boolean showEvent){
		Boolean oldState = stateSwitch;
		xPosThumb = this.getHeight()/2;
		stateSwitch = false;		
		invalidate();
		if ((oldState != stateSwitch) && (_listenerChangeState!=null)) _listenerChangeState.onSwitchChange(_id_switch, stateSwitch);
	}

}
