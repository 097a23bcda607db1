/*
 * Renders an Android Chronometer as a round play/pause button whose ring fills clockwise as
 * elapsed time nears _totalSeconds. Ticks refresh time and end the run at the limit, and onDraw
 * converts time into a sweep angle, invalidating again while playing. startPlayingChrono moves
 * _stateChrono to Playing. StopChrono, StopChronoFromExt, isChronoStopped or a tap while playing
 * move it back to StoppedToPlay, with setStateChrono recoloring the paints on each change.
 * disableCrono blocks touch handling until enableCronoWithBlueColor or startPlayingChrono enables
 * the view again.
 */
package com.solledor.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Chronometer;

import com.solledor.solledor.R;

public class ChronometerPlayerCuaqsBis extends Chronometer {
    /**
     * Stroke paint for the progress arc; setStateChrono makes it yellow_level_1 while Playing and
     * blue_level_1 when stopped.
     */
    private Paint lapizCirclePlay;
    /**
     * Fill paint shared by the triangle and the pause bars.
     */
    private Paint lapizImagePlay;
    /**
     * Fill paint in grey_background_app, laid over the center after the arc so that only its rim
     * remains visible.
     */
    private Paint lapizCircleInside;
    /**
     * Stroke paint for the full outline circle, drawn only in the StoppedToPlay state.
     */
    private Paint lapizCircleBackground;
    /**
     * Angles in degrees for drawArc, recomputed on each onDraw.
     */
    private float mStart;
    private float mSweep;
    private RectF _rectControl;
    /**
     * Current mode; it selects the icon, whether the arc is drawn and what a released tap does.
     */
    private StateChronometer _stateChrono;
    /**
     * Run limit in seconds, writable directly or through set_totalSeconds; init sets 12 and onDraw
     * turns 0 into 1 before dividing.
     */
    public int _totalSeconds;
    /**
     * When true, onDraw draws the ring without any icon; enableCronoWithBlueColor clears it.
     */
    private  Boolean _showMicrophoneImage= false;
    private String _iconString;
    int _textFontSize = 124;
    /**
     * Milliseconds since the chronometer base, updated only by the tick listener and the stop
     * paths, so the ring moves in tick-sized steps.
     */
    private long time = 0;
    private float _grosorStroke = 80;
    /**
     * Ring stroke width and the inset margin used by onDraw; init lowers it to 2, and
     * _grosorStroke to 40, on the small-dimension branch.
     */
    private float _grosorStrokeInterior = 5;
    private onTimerChronometerEnd _listenerEnd;
    private onTimerChronometerStart _listenerStart;

    /**
     * Callback for the end of a run, fired through StopChrono on the limit tick, on a tap while
     * playing and from StopChronoFromExt.
     */
    public interface onTimerChronometerEnd {
        void onChronometerEnd();
    }

    /**
     * Called when a tap is released while the view is stopped and enabled.
     */
    public interface onTimerChronometerStart {
        void onChronometerStart();
    }

    /**
     * Only the XML-inflation constructor exists; init builds the paints before the tick listener
     * is attached.
     */
    public ChronometerPlayerCuaqsBis(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        setOnChronometerTickListener(new OnChronometerTickListener()
        {
            public void onChronometerTick(Chronometer h)
            {
                // Measured from the base that startPlayingChrono sets to the moment the run
                // starts.
                time = SystemClock.elapsedRealtime() - h.getBase();
                invalidate();  // para que nos vuelva a llamar


                // The limit is compared in milliseconds; with 12 s, the first tick at 12000 ms or
                // later ends the run through StopChrono.
                if (time >= (_totalSeconds*1000))
                {
                    StopChrono();
                }
            }
        });
    }

    public Boolean get_showMicrophoneImage(){
        return _showMicrophoneImage;
    }

    /**
     * Either listener may be null; both call sites check for null first.
     */
    public void setTimerListener(onTimerChronometerEnd listenerEn, onTimerChronometerStart listenerSt) {
        _listenerEnd = listenerEn;
        _listenerStart = listenerSt;
    }

    /**
     * Disabling makes onTouchEvent ignore taps. Any later setStateChrono replaces these red and
     * grey colors, while the view stays disabled.
     */
    public void disableCrono(){
        setEnabled(false);
        lapizCirclePlay.setColor(getResources().getColor(R.color.red_level_1));
        lapizImagePlay.setColor(getResources().getColor(R.color.grey_level_1));
        lapizCircleBackground.setColor(getResources().getColor(R.color.red_level_1));
    }

    /**
     * Clears the microphone flag, re-enables touch and sets all three paints to blue_level_1,
     * without invalidating.
     */
    public void enableCronoWithBlueColor(){
        _showMicrophoneImage = false;
        setEnabled(true);
        lapizCirclePlay.setColor(getResources().getColor(R.color.blue_level_1));
        lapizImagePlay.setColor(getResources().getColor(R.color.blue_level_1));
        lapizCircleBackground.setColor(getResources().getColor(R.color.blue_level_1));
    }

    /**
     * Stores the state, picks the icon string and recolors the paints, but does not redraw. A null
     * argument throws NullPointerException at the switch.
     */
    public void setStateChrono(StateChronometer stateChrono){
        Log.i("miApp",  "setStateChrono con stateChrono " + stateChrono);
        _stateChrono = stateChrono;
        switch (stateChrono)
        {
            case Playing:
                _iconString =  getResources().getString(R.string.ficono_pause);
                lapizCirclePlay.setColor(getResources().getColor(R.color.yellow_level_1));
                lapizImagePlay.setColor(getResources().getColor(R.color.yellow_level_1));
                lapizCircleBackground.setColor(getResources().getColor(R.color.blue_level_1));
                break;
            case StoppedToPlay:
                _iconString =  getResources().getString(R.string.ficono_play);
                lapizCirclePlay.setColor(getResources().getColor(R.color.blue_level_1));
                lapizImagePlay.setColor(getResources().getColor(R.color.blue_level_1));
                lapizCircleBackground.setColor(getResources().getColor(R.color.blue_level_1));
                break;
        }
        Log.i("miApp", "setStateChrono 1");
    }

    /**
     * The paints must exist before setStateChrono runs, since it calls setColor on them.
     */
    private void init(){

        // A four_in_normal dimension of exactly 2 px selects the thinner strokes and the 62 text
        // size.
        if (getResources().getDimensionPixelSize(R.dimen.four_in_normal) == 2){
            _grosorStroke = 40;
            _grosorStrokeInterior= 2;
            _textFontSize = 62;
        }
        _stateChrono = StateChronometer.StoppedToPlay;
        _showMicrophoneImage=false;
        lapizCirclePlay = new Paint();
        lapizCirclePlay.setStyle(Paint.Style.STROKE);
        lapizCirclePlay.setColor(getResources().getColor(R.color.yellow_level_1));
        lapizCirclePlay.setStrokeWidth(_grosorStrokeInterior);
        lapizCirclePlay.setAntiAlias(true);
        lapizCirclePlay.setStrokeCap(Paint.Cap.ROUND);
        lapizCirclePlay.setTextSize(_textFontSize);

        // Relleno del círculo del play o de la pause
        lapizImagePlay = new Paint();
        lapizImagePlay.setStyle(Paint.Style.FILL);
        lapizImagePlay.setColor(getResources().getColor(R.color.yellow_level_1));
        lapizImagePlay.setStrokeWidth(1f);
        lapizImagePlay.setAntiAlias(true);
        lapizImagePlay.setStrokeCap(Paint.Cap.ROUND);
        lapizImagePlay.setTextSize(_textFontSize);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "icoaq.ttf");
        lapizImagePlay.setTypeface(font);
        lapizImagePlay.setTextAlign(Paint.Align.CENTER);// para que quede centrado horizontal

        // Relleno interior
        lapizCircleInside = new Paint();
        lapizCircleInside.setStyle(Paint.Style.FILL);
        lapizCircleInside.setColor(getResources().getColor(R.color.grey_background_app));
        lapizCircleInside.setStrokeWidth(_grosorStroke);
        lapizCircleInside.setAntiAlias(true);
        lapizCircleInside.setStrokeCap(Paint.Cap.ROUND);

        // Lápiz para el fondo
        lapizCircleBackground = new Paint();
        lapizCircleBackground.setStyle(Paint.Style.STROKE);
        lapizCircleBackground.setColor(getResources().getColor(R.color.yellow_level_1));
        lapizCircleBackground.setStrokeWidth(_grosorStrokeInterior);
        lapizCircleBackground.setAntiAlias(true);
        lapizCircleBackground.setStrokeCap(Paint.Cap.ROUND);

        // This overrides the yellow set above with blue_level_1, so a new view starts all blue.
        setStateChrono(StateChronometer.StoppedToPlay);
        _totalSeconds = 12; // Lo inicializo a 12 segundos por defecto

    }

    /**
     * Layer order matters: the outline or the arc first, then the inner fill, then the icon, which
     * would be hidden if drawn before the fill.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        float margin = _grosorStrokeInterior;

        // Both the radius and the arc box come from the width alone, with the box anchored at the
        // top-left, so the arc matches the circles centered at height/2 only in a square view.
        float radioCirculo = (getWidth() /2) - margin;
        float diametroCircurlo = getWidth();
        float centro_x =  getWidth() / 2;
        float centro_y = getHeight() / 2;;

        // Integer division drops the fraction of a second before scaling, so 5.9 s becomes 5 and
        // then 30.
        int timeInSeconds = (int)((time/1000) *6);

        if (_totalSeconds == 0){
            _totalSeconds = 1; // Valor por defecto para evitar errores de división por cero
        }

        // Multiplied before the int division, so the ring closes at 360 when the total is
        // reached: with the default 12, 12 s gives 72×60/12 = 360; with 90, 90 s gives 540×60/90.
        mSweep = (timeInSeconds * 60/_totalSeconds); // Siempre son 60 parte
        // Angle 0 points to 3 o'clock, and the sweep runs clockwise.
        mStart = 0 + 0; // angulo de inicio bajo el 0

        // Dibujo el círculo base
        if (_stateChrono == StateChronometer.StoppedToPlay){
            canvas.drawCircle(centro_x, centro_y, radioCirculo, lapizCircleBackground);
        }

        // Relleno limitado por el total de  tiempo según lo grabamos
        _rectControl = new RectF(margin, margin, diametroCircurlo-margin, diametroCircurlo-margin);

        if (_stateChrono == StateChronometer.Playing) {
            // The sweep is 0 through the first second, so the arc appears only after one full
            // second.
            if (mSweep != 0){
                // useCenter true adds two radii to the stroked wedge; the inner fill drawn next
                // hides them.
                canvas.drawArc(_rectControl, mStart, mSweep, true, lapizCirclePlay);
            }
        }

        // Pongo el círculo interior del color de fondo con el "pincel" de fondo para quitar el recto
        canvas.drawCircle(centro_x, centro_y, radioCirculo - margin/2 ,lapizCircleInside);

        canvas.drawColor(Color.TRANSPARENT); // Sin color de fondo

        // With the flag set, no icon is drawn at all, only the ring.
        if (!_showMicrophoneImage)
        {
            if (_stateChrono == StateChronometer.Playing){
                drawPause(canvas);
            }else{
                drawTriangle(canvas);
            }
        }

        // Redraws on every frame while playing and under the limit; between ticks these frames
        // show the same sweep.
        if ( time < (_totalSeconds*1000) && _stateChrono == StateChronometer.Playing){
            invalidate();  // Para que nos vuelva a llamar a continuar actualizando solo mientras se esté grabando
        }
    }


    /**
     * Two bars a ninth of the width wide, separated by a ninth. For 270×270 they cover x 90–120
     * and 150–180, and y 90–180.
     */
    private void drawPause(Canvas canvas) {
        int tercioAlto = getHeight()/3; // las barras ocupan el tercio central del alto
        int tercioAncho = getWidth()/3;
        int novenoAncho = getWidth()/9; // ancho de cada barra

        canvas.drawRect(new Rect(tercioAncho, tercioAlto, tercioAncho + novenoAncho, tercioAlto*2), lapizImagePlay);
        canvas.drawRect(new Rect((novenoAncho * 2) + tercioAncho, tercioAlto, (novenoAncho * 3) + tercioAncho,  tercioAlto*2), lapizImagePlay);


    }

    /**
     * Right-pointing triangle: its vertical side is at width/2.5 and its tip width/3.5 further
     * right near mid-height. For 280×280 the vertices are (112,186), (192,139) and (112,93).
     */
    private void drawTriangle(Canvas canvas){

        int tercioAlto = getHeight()/3; // para desprender un 1/3 del alto porque quiero que el triángulo ocupe 2/3 del alto del círculo
        int sextoAlto =   getHeight()/6; // El 6 viene de 2/3 del alto total es un tercio y yo quiero la mitad, o sea un sexto.
        int marginLeft =  (int) (getWidth() /2.5f);
        int grosor =  (int) (getWidth() /3.5f); // Grosor de los triángulos
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        int xInferior, yInferior, xPunta, yPunta, xSuperior, ySuperior;

        xInferior = marginLeft;
        yInferior = tercioAlto * 2;
        xPunta = marginLeft + grosor;
        yPunta =  tercioAlto + sextoAlto;
        xSuperior = marginLeft;
        ySuperior = tercioAlto;

        path.moveTo(xInferior,yInferior);
        path.lineTo(xPunta,yPunta);
        path.lineTo(xSuperior,ySuperior);

        // Returns to the starting vertex before close, which adds no area to the triangle.
        path.lineTo(marginLeft,tercioAlto* 2);

        path.close();
        canvas.drawPath(path,lapizImagePlay);

    }

    /**
     * Sets the base to now so elapsed time starts at zero, enables touch, starts ticking and
     * switches to Playing.
     */
    public void startPlayingChrono(){
        setBase(SystemClock.elapsedRealtime());
        setEnabled(true);
        start();
        setStateChrono(StateChronometer.Playing);
    }

    public int get_totalSeconds(){
        return  _totalSeconds;
    }

    /**
     * No range check is made; 0 is replaced by 1 in onDraw.
     */
    public void set_totalSeconds(int valor){
        _totalSeconds = valor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {

            case MotionEvent.ACTION_DOWN: break;

            case MotionEvent.ACTION_MOVE: break;

            // Si quito el dedo de encima
            case MotionEvent.ACTION_UP:

                // A tap while stopped only notifies _listenerStart; the timer starts only via
                // startPlayingChrono. A tap while playing records elapsed time and ends through
                // StopChrono. A tap after disableCrono does nothing.
                if (!isEnabled()) break;
                if (_stateChrono == StateChronometer.StoppedToPlay){
                    // De stoppedToPlay a play
                    if (_listenerStart != null){
                        Log.i("miApp",  "Subo 1" );
                        _listenerStart.onChronometerStart();

                    }
                }
                else{
                    // De play a stoppedToPlay
                    time = SystemClock.elapsedRealtime() - getBase();
                    // Elapsed time is captured before stopping, so onDraw keeps the final value.
                    StopChrono();
                }

                break;
        }
        return true;
    }

    /**
     * The same stop path as a tap while playing, but it runs in any state, so the end listener
     * fires even when already stopped.
     */
    public void StopChronoFromExt(){
        time = SystemClock.elapsedRealtime() - getBase();
        StopChrono();
    }

    /**
     * When playing, this stops the chronometer, resets to StoppedToPlay and returns false, without
     * calling the end listener or updating time. After the call the view is always stopped.
     */
    public Boolean isChronoStopped(){
        Boolean resul;
        if (_stateChrono == StateChronometer.StoppedToPlay){
            Log.i("miApp",  "isChronoStopped DEVUELVE TRUE"  );
            resul= true;
        }
        else
        {
            Log.i("miApp",  "isChronoStopped DEVUELVE FALSE"  );
            stop();
            setStateChrono(StateChronometer.StoppedToPlay);
            resul= false;
        }
        return resul;
    }

    /**
     * The end listener is called before stop(), while _stateChrono still holds its previous value.
     */
    private void StopChrono(){
        if (_listenerEnd != null){
            _listenerEnd.onChronometerEnd();
        }
        stop();
        setStateChrono(StateChronometer.StoppedToPlay);
    }

    /**
     * Playing shows the arc and the pause bars, while StoppedToPlay shows the outline and the
     * triangle.
     */
    public enum StateChronometer {
        Playing,
        StoppedToPlay
    }

}
