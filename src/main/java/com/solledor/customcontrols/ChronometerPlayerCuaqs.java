/*
 * Draws a round play/pause button on top of an Android Chronometer, with a ring that fills
 * clockwise as elapsed time nears _totalSeconds. The tick listener refreshes time and ends the run
 * when the limit is reached. onDraw turns time into a sweep angle and keeps requesting redraws
 * while playing. startPlayingChrono moves _stateChrono to Playing. StopChrono, StopChronoFromExt,
 * isChronoStopped or a tap while playing move it back to StoppedToPlay, and each change goes
 * through setStateChrono, which recolors the paints. A tap while stopped only calls the start
 * listener.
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

public class ChronometerPlayerCuaqs extends Chronometer {
    /**
     * Stroke paint for the progress arc; setStateChrono makes it yellow_level_1 while Playing and
     * blue_level_1 when stopped.
     */
    private Paint lapizCirclePlay;
    /**
     * Fill paint shared by the triangle, the pause bars and the round icon, so one setColor
     * recolors whichever icon is showing.
     */
    private Paint lapizImagePlay;
    /**
     * Fill paint in grey_background_app, painted over the center after the arc so that only the
     * rim of the arc stays visible.
     */
    private Paint lapizCircleInside;
    /**
     * Stroke paint for the full outline circle, drawn only in the StoppedToPlay state.
     */
    private Paint lapizCircleBackground;
    /**
     * Start and sweep angles in degrees for drawArc, recomputed on every onDraw.
     */
    private float mStart;
    private float mSweep;
    private RectF _rectControl;
    /**
     * Current mode; it decides which icon onDraw draws, whether the arc appears and what a
     * released tap does.
     */
    private StateChronometer _stateChrono;
    /**
     * Run limit in seconds, writable directly or through set_totalSeconds; init sets 12 and onDraw
     * replaces 0 with 1 before dividing by it.
     */
    public int _totalSeconds;
    /**
     * When true, onDraw draws a filled circle in place of the play or pause icon.
     */
    private  Boolean _showMicrophoneImage= false;
    private String _iconString;
    int _textFontSize = 124;
    /**
     * Last measured milliseconds since the chronometer base, written by the tick listener and the
     * stop paths and read by onDraw; it changes only at those points, so the ring advances in
     * tick-sized steps.
     */
    private long time = 0;
    private float _grosorStroke = 80;
    /**
     * Stroke width of the ring paints and also the inset margin in onDraw; init lowers it from 5
     * to 2, and _grosorStroke from 80 to 40, on the small-dimension branch.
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
     * Called when a tap is released while stopped; the view does not start by itself, and only
     * startPlayingChrono starts the timer.
     */
    public interface onTimerChronometerStart {
        void onChronometerStart();
    }

    /**
     * Only the XML-inflation constructor exists; init builds the paints before the tick listener
     * is attached.
     */
    public ChronometerPlayerCuaqs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        setOnChronometerTickListener(new OnChronometerTickListener()
        {
            public void onChronometerTick(Chronometer h)
            {
                // Elapsed time is measured from the base set in startPlayingChrono, and the redraw
                // makes the ring follow each tick.
                time = SystemClock.elapsedRealtime() - h.getBase();
                invalidate();

                // The limit is compared in milliseconds; with the default 12, the first tick at
                // 12000 ms or later calls StopChrono.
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
     * true turns the arc, icon and outline paints red_level_1 without invalidating, so the change
     * shows at the next redraw. false restores blue through enableCronoWithBlueColor, which also
     * enables the view, and then redraws. A later setStateChrono replaces either coloring.
     */
    public void set_showMicrophoneImage(boolean valor){
        if (valor){
            _showMicrophoneImage = valor;
            lapizCirclePlay.setColor(getResources().getColor(R.color.red_level_1));
            lapizImagePlay.setColor(getResources().getColor(R.color.red_level_1));
            lapizCircleBackground.setColor(getResources().getColor(R.color.red_level_1));
        }
        else
        {
            _showMicrophoneImage = valor;
            enableCronoWithBlueColor();
            invalidate();
        }
    }

    /**
     * Either listener may be null; both call sites check for null before calling.
     */
    public void setTimerListener(onTimerChronometerEnd listenerEn, onTimerChronometerStart listenerSt) {
        _listenerEnd = listenerEn;
        _listenerStart = listenerSt;
    }

    /**
     * Only recolors the three paints grey; the enabled flag and the state stay as they are, and
     * the next setStateChrono overwrites these colors.
     */
    public void disableCrono(){
        lapizCirclePlay.setColor(getResources().getColor(R.color.grey_level_1));
        lapizImagePlay.setColor(getResources().getColor(R.color.grey_level_1));
        lapizCircleBackground.setColor(getResources().getColor(R.color.grey_level_1));
    }

    /**
     * Clears the microphone flag, re-enables the view and sets all three paints to blue_level_1;
     * it does not invalidate by itself.
     */
    public void enableCronoWithBlueColor(){
        _showMicrophoneImage = false;
        setEnabled(true);
        lapizCirclePlay.setColor(getResources().getColor(R.color.blue_level_1));
        lapizImagePlay.setColor(getResources().getColor(R.color.blue_level_1));
        lapizCircleBackground.setColor(getResources().getColor(R.color.blue_level_1));
    }

    /**
     * Stores the state, picks the icon string and recolors the paints, but does not redraw.
     * Switching on a null enum reference throws NullPointerException, so null is not accepted.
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
     * All four paints must exist before setStateChrono runs, since that method calls setColor on
     * them.
     */
    private void init(){

        // A four_in_normal dimension of exactly 2 px selects the thinner strokes and the 62 text
        // size; any other value keeps the defaults.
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

        // This replaces the yellow set above on the arc, icon and outline paints with
        // blue_level_1, so a new view starts all blue.
        setStateChrono(StateChronometer.StoppedToPlay);
        _totalSeconds = 12; // Lo inicializo a 12 segundos por defecto

    }

    /**
     * Draws in layers: the outline or the arc, then the inner fill over it, then the icon. The
     * icon must come after the fill or the fill would cover it.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        float margin = _grosorStrokeInterior;

        // The radius and the arc box below use only the width, and the box starts at the top-left,
        // so the arc lines up with circles centered at height/2 only when the view is square.
        float radioCirculo = (getWidth() /2) - margin;
        float diametroCircurlo = getWidth();
        float centro_x =  getWidth() / 2;
        float centro_y = getHeight() / 2;;

        // Long division truncates to whole seconds before scaling by 6, so 5.9 s counts as 5 and
        // gives 30.
        int timeInSeconds = (int)((time/1000) *6);

        if (_totalSeconds == 0){
            _totalSeconds = 1; // Valor por defecto para evitar errores de división por cero
        }

        // Multiplied before the int division, so the ring closes at 360 when the total is
        // reached: with the default 12, 12 s gives 72×60/12 = 360; with 7, 7 s gives 42×60/7.
        mSweep = (timeInSeconds * 60/_totalSeconds); // Siempre son 60 parte
        // Angle 0 is the 3 o'clock direction, and drawArc sweeps clockwise from there.
        mStart = 0 + 0; // angulo de inicio bajo el 0

        // Dibujo el círculo base
        if (_stateChrono == StateChronometer.StoppedToPlay){
            canvas.drawCircle(centro_x, centro_y, radioCirculo, lapizCircleBackground);
        }

        // Relleno limitado por el total de  tiempo según lo grabamos
        _rectControl = new RectF(margin, margin, diametroCircurlo-margin, diametroCircurlo-margin);

        if (_stateChrono == StateChronometer.Playing) {
            // During the first second the sweep is 0, so no arc is drawn until one full second has
            // passed.
            if (mSweep != 0){
                // With useCenter true, the stroked wedge includes two radii to the center, which
                // the inner fill drawn next covers.
                canvas.drawArc(_rectControl, mStart, mSweep, true, lapizCirclePlay);
            }
        }

        // Pongo el círculo interior del color de fondo con el "pincel" de fondo para quitar el recto
        canvas.drawCircle(centro_x, centro_y, radioCirculo - margin/2 ,lapizCircleInside);

        canvas.drawColor(Color.TRANSPARENT); // Sin color de fondo

        // The microphone flag takes priority over the state, so the filled circle replaces both
        // the play and the pause icon.
        if (_showMicrophoneImage)
        {
            drawRecCircle(canvas);
        }
        else {
            if (_stateChrono == StateChronometer.Playing){
                drawPause(canvas);
            }else{
                drawTriangle(canvas);
            }
        }

        // Redraws again on every frame while playing and under the limit; between ticks these
        // frames repeat the same sweep.
        if ( time < (_totalSeconds*1000) && _stateChrono == StateChronometer.Playing){
            invalidate();  // Para que nos vuelva a llamar a continuar actualizando solo mientras se esté grabando
        }
    }


    /**
     * Two bars, each a ninth of the width, separated by a ninth. For a 270×270 view the bars sit
     * at x 90–120 and 150–180, and both span y 90–180.
     */
    private void drawPause(Canvas canvas) {

        int tercioAlto = getHeight()/3; // las barras ocupan el tercio central del alto
        int tercioAncho = getWidth()/3;
        int novenoAncho = getWidth()/9; // ancho de cada barra
        canvas.drawRect(new Rect(tercioAncho, tercioAlto, tercioAncho + novenoAncho, tercioAlto*2), lapizImagePlay);
        canvas.drawRect(new Rect((novenoAncho * 2) + tercioAncho, tercioAlto, (novenoAncho * 3) + tercioAncho,  tercioAlto*2), lapizImagePlay);


    }

    /**
     * Filled circle of radius width/6 at the view center; a 270-wide view gives radius 45.
     */
    private void drawRecCircle(Canvas canvas){

        int medioAlto= getHeight()/2;
        int medioAncho = getWidth()/2;
        int radio = getWidth()/6;

        canvas.drawCircle(medioAncho, medioAlto, radio, lapizImagePlay);

    }

    /**
     * Right-pointing triangle with its vertical side at width/2.5 and its tip width/3.5 further
     * right, at about mid-height. For 280×280 the vertices are (112,186), (192,139) and (112,93).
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

        // Returns to the first vertex before close, which adds no area to the triangle.
        path.lineTo(marginLeft,tercioAlto* 2);

        path.close();
        canvas.drawPath(path,lapizImagePlay);

    }

    /**
     * Resets the base to now so elapsed time starts at zero, starts ticking, and switches to
     * Playing, which turns the arc and icon yellow.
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
     * No range check is made; 0 is later turned into 1 by onDraw.
     */
    public void set_totalSeconds(int valor){
        _totalSeconds = valor;
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture through to ACTION_UP;
     * the action happens on release, not on press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        switch (action) {

            case MotionEvent.ACTION_DOWN: break;

            case MotionEvent.ACTION_MOVE: break;

            // Si quito el dedo de encima
            case MotionEvent.ACTION_UP:

                // While stopped, the release only notifies the start listener, and without a
                // listener it does nothing.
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
                    // Elapsed time is captured just before stopping, so onDraw has the final
                    // value.
                    StopChrono();
                }

                break;
        }
        return true;
    }

    /**
     * Uses the same stop path as a tap while playing but runs in any state, so the end listener
     * fires even when the view was already stopped.
     */
    public void StopChronoFromExt(){
        time = SystemClock.elapsedRealtime() - getBase();
        StopChrono();
    }

    /**
     * A query with a side effect: when playing, it stops the chronometer, resets to StoppedToPlay
     * and returns false. This path skips the end listener and leaves time unchanged, and
     * afterwards the view is always stopped.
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
     * The end listener runs first, while _stateChrono still holds its old value; stop() and the
     * reset to StoppedToPlay follow it.
     */
    private void StopChrono(){
        if (_listenerEnd != null){
            _listenerEnd.onChronometerEnd();
        }
        stop();
        setStateChrono(StateChronometer.StoppedToPlay);
    }

    /**
     * Playing shows the arc and the pause bars, while StoppedToPlay shows the full outline and the
     * triangle.
     */
    public enum StateChronometer {
        Playing,
        StoppedToPlay
    }

}
