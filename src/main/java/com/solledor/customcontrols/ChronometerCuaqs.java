package com.solledor.customcontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Chronometer;

import com.solledor.solledor.R;

public class ChronometerCuaqs extends Chronometer {

    private StateChronometer _stateChrono;
    private TypeOfChronometer _typeChrono;
    private onTimerChronometerEnd _listenerEnd;
    private onTimerChronometerStart _listenerStart;
    private onNewSecondGet _listenerNewSecond;

    private float mStart, mSweep;
    float _marginLeftImage = 0;
    float _marginTopImage=0;

    public int _totalSeconds; //El tiempo total del cronometro en segundos.

    private Paint lapizCirclePlay; //Para creal el circulo aostrofico
    private Paint lapizCircleBackground; //Para pintar el círculo de fondo del circulo-
    private Paint lapizImagePlay; //Para pintar la imagen de play

    private Paint lapizCircleInside; //Para pintar el círculo interior
    private String _iconString; //el icono de texto que se usará

    private Bitmap _bmPause = null;
    private Bitmap _bmPlay = null;
    private Bitmap _bmMicro = null;


    int intervalToPrint = 1000; //En milisegundos
    private long time =0; //El tiempo en milisegundos que ha pasado desde que se inicio el cronometro;

    private float _grosorStroke = 20; // por defecto vale 20 pero este se puede alterar segun cierto cri
    private float _grosorStrokeInterior = 5;// por defecto vale 5 pero este se puede alterar segun cierto cri

    private int _lastSecond = 0; //Para control de las invocaciones de cada nuevo segundo

    public ChronometerCuaqs(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        this.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                Log.i("miApp", "salta el cronometro en");
                // Elapsed time is always measured from the base, which is reset to now on each
                // start.
                time = SystemClock.elapsedRealtime() - chronometer.getBase();
                invalidate();
                // Checked before the new-second branch, so no new-second callback fires on the
                // tick that ends the run.
                if (time >= _totalSeconds * 1000) {
                    StopChrono();

                }else if(time > _lastSecond * intervalToPrint&& _stateChrono== StateChronometer.Recording){
                    // Fires only while Recording; _lastSecond advances by one per tick, so each
                    // tick gives at most one callback, the first for second 0 as soon as any time
                    // has passed.
                    UpdateNewSecond();
                    _lastSecond=_lastSecond+1;
                }
            }
        });
    }


    public void setTypeOfChronometer(TypeOfChronometer typeOfChrono){
        _typeChrono=typeOfChrono;
    }

    /**
     * Sets the listeners for the end, the start and each new second of the chronometer.
     *
     * @param listenerEn
     * @param listenerSt
     */
    public void setTimerListener(ChronometerCuaqs.onTimerChronometerEnd listenerEn, onTimerChronometerStart listenerSt, onNewSecondGet listenerNewSecond) {
        this._listenerEnd = listenerEn;
        this._listenerStart = listenerSt;
        this._listenerNewSecond = listenerNewSecond;
    }



    /**
     * Measures only the first character of the icon glyph and sets the margins as a side effect;
     * the callers overwrite them right after.
     */
    private float getMicroHeight(){
        String iconString = getResources().getString(R.string.ficono_micro);
        Rect boundsStopped = new Rect();
        lapizImagePlay.getTextBounds(iconString, 0, 1, boundsStopped);
        _marginTopImage= boundsStopped.height()/2;
        _marginLeftImage =0;
        return boundsStopped.height();
    }

    public void setStateChrono(StateChronometer stateChrono) {
        Log.i("miApp", "setStateChrono con stateChrono " + stateChrono);
        this._stateChrono = stateChrono;
        switch (stateChrono) {
            case Playing:
                _iconString = getResources().getString(R.string.ficono_pause);
                lapizCirclePlay.setColor(getResources().getColor(R.color.yellow_level_1));
                lapizImagePlay.setColor(getResources().getColor(R.color.yellow_level_1));
                lapizCircleBackground.setColor(getResources().getColor(R.color.yellow_level_1));
                _marginTopImage= getMicroHeight()/2;
                _marginLeftImage =0;

                break;
            case Recording:
                // Restarts the new-second count for each recording.
                _lastSecond=0;
                _iconString = getResources().getString(R.string.ficono_pause);

                lapizCirclePlay.setColor(getResources().getColor(R.color.yellow_level_1));
                lapizImagePlay.setColor(getResources().getColor(R.color.yellow_level_1));
                lapizCircleBackground.setColor(getResources().getColor(R.color.yellow_level_1));

                _marginTopImage= getMicroHeight()/2;
                _marginLeftImage =0;
                break;
            case StoppedToPlay:
                _iconString = getResources().getString(R.string.ficono_play);

                lapizCirclePlay .setColor(getResources().getColor(R.color.blue_level_1));
                lapizImagePlay.setColor(getResources().getColor(R.color.blue_level_1));
                lapizCircleBackground.setColor(getResources().getColor(R.color.blue_level_1));


                _marginTopImage= getMicroHeight()/2;
                _marginLeftImage =-5;
                break;
            case StoppedToRecord:

                _iconString = getResources().getString(R.string.ficono_micro);
                lapizCirclePlay .setColor(getResources().getColor(R.color.blue_level_1));
                lapizImagePlay.setColor(getResources().getColor(R.color.blue_level_1));
                lapizCircleBackground.setColor(getResources().getColor(R.color.blue_level_1));

                Rect boundsMicro = new Rect();
                // getTextBounds over index 0 to 1 needs a non-empty icon string.
                lapizImagePlay.getTextBounds(_iconString, 0, 1, boundsMicro);

                _marginTopImage= boundsMicro.height()/2;
                _marginLeftImage =0;
                Log.i("miApp", "boundsMicro.width en stop : " + boundsMicro.width());


                invalidate();
        }
        Log.i("miApp", "setStateChrono 1");
    }

    /**
     * The total time in seconds set to the chronometer.
     *
     * @return
     */
    public int get_totalSeconds() {
        return _totalSeconds;
    }

    public void set_totalSeconds(int _totalSeconds) {
        this._totalSeconds = _totalSeconds;
    }


    public TypeOfChronometer get_typeChrono() {
        return _typeChrono;
    }

    public void set_typeChrono(TypeOfChronometer _typeChrono) {
        this._typeChrono = _typeChrono;
    }

    public long getTime() {
        return time;
    }


    /**
     * the initilization of general elements like the size and the relaciones de las coordenadas del radio
     */
    private void init() {
        int margincuatro = getResources().getDimensionPixelSize(R.dimen.four_in_normal);

        Log.i("miApp", "El cronometro tiene de margincuatro " + margincuatro);

        // When the four_in_normal dimension resolves to 2 px, strokes become 10 and 2 instead of
        // 20 and 5; this must run before the paints read these widths.
        if (margincuatro == 2) {
            this._grosorStroke = 10;
            this._grosorStrokeInterior = 2;
        }

        this._stateChrono = StateChronometer.StoppedToRecord;
        this._typeChrono = TypeOfChronometer.Recorder;


        //coloco el lapiz que se usará  para crear el circulo aistrofico del cronometro
        lapizCirclePlay = new Paint();
        lapizCirclePlay.setStyle(Paint.Style.STROKE);
        lapizCirclePlay.setColor(getResources().getColor(R.color.yellow_level_1));
        lapizCirclePlay.setStrokeWidth(_grosorStroke);  //Por defeto vale 20
        lapizCirclePlay.setAntiAlias(true);
        lapizCirclePlay.setStrokeCap(Paint.Cap.ROUND);


        lapizImagePlay = new Paint();
        lapizImagePlay.setStyle(Paint.Style.FILL);
        lapizImagePlay.setColor(getResources().getColor(R.color.yellow_level_1));
        lapizImagePlay.setStrokeWidth(1);
        lapizImagePlay.setAntiAlias(true);
        lapizImagePlay.setStrokeCap(Paint.Cap.ROUND);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "icoaq.ttf");
        lapizImagePlay.setTypeface(font);
        lapizImagePlay.setTextAlign(Paint.Align.CENTER);

        //_____________________________Lapiz para pintar el circulo de dentro Original________________________________________
        lapizCircleInside = new Paint();
        lapizCircleInside.setStyle(Paint.Style.FILL);
        lapizCircleInside.setColor(getResources().getColor(R.color.grey_background_app));
        lapizCircleInside.setStrokeWidth(_grosorStroke);
        lapizCircleInside.setAntiAlias(true);
        lapizCircleInside.setStrokeCap(Paint.Cap.ROUND);

        //__________________ Para pintar el circulo de background del cronometro____________
        lapizCircleBackground = new Paint();
        lapizCircleBackground.setStyle(Paint.Style.STROKE);
        lapizCircleBackground.setColor(getResources().getColor(R.color.yellow_level_1));
        lapizCircleBackground.setStrokeWidth(_grosorStrokeInterior);
        lapizCircleBackground.setAntiAlias(true);
        lapizCircleBackground.setStrokeCap(Paint.Cap.ROUND);


        //Se pone al estado Stop pirmero
        setStateChrono(StateChronometer.StoppedToRecord);

        // onDraw uses these three bitmaps without null checks.
        _bmMicro = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_editor_rec);

        _bmPause = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_editor_pause);

        _bmPlay = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_editor_play);

        // Default total of 12 seconds until set_totalSeconds is called.
        this._totalSeconds = 12;

    }


    protected void onDraw(Canvas canvas) {

        float margin = _grosorStroke;
        // Radius and oval are taken from the width alone; the stroke margin keeps the ring inside
        // the view.
        float radioCirculo = (this.getWidth() / 2 - margin); //el radio de circulo
        float diametroCircurlo = (this.getWidth()); //el diametro del círculo, es decir el ancho de la vista

        float centro_x = this.getWidth() / 2;
        float centro_y = this.getHeight() / 2;


        RectF oval;
        // time is truncated to whole seconds, then times 6 gives degrees on a 60-second dial;
        // after 3.7 s this is 3 * 6 = 18.
        int timeInSeconds = (int) (this.time / 1000 * 6);

        // Guards the integer division below against zero; the field itself is rewritten to 1, not
        // only a local copy.
        if(_totalSeconds==0){
            _totalSeconds =1;
        }
        // Scale from the 60-second dial to the configured total, multiplied before the int
        // division so the arc closes at 360 at the total; with 12 s, 3 s gives 18 * 60 / 12 = 90
        // degrees, a quarter turn.
        int fix = 60; //Se multiplica por esto para entender bien la cuadra, ya que se usa 60 segundos fijo
        timeInSeconds = fix * timeInSeconds / _totalSeconds;


        this.mSweep = timeInSeconds;
        this.mStart = 0; //Esto lo dejo inicializado a cero, porque siempre partirá para todo acero


        //Se crea el circulo de fondo
        canvas.drawCircle(centro_x, centro_y, radioCirculo, lapizCircleBackground);


        //Solo pinto el arco correspondiente al tiempo si fue iniciado este proceso como grabadora o player
        if (_stateChrono == StateChronometer.Recording || _stateChrono == StateChronometer.Playing ) {

            //Para pintar la cuadra original si se usará
            oval = new RectF(margin, margin, diametroCircurlo - margin, diametroCircurlo - margin);

            //Lo pinto solo si es diferente a cero, para evitar que salga el errorcito en el origen de la cuadrita
            if (mSweep != 0) {
                // useCenter true draws a filled wedge from 0 degrees (3 o'clock), growing
                // clockwise.
                canvas.drawArc(oval, mStart, mSweep, true, lapizCirclePlay);
            }

        }
        //Pinto el círculo apropiado para dejar el centro del mismo color del fondo de la actividad




        canvas.drawCircle(centro_x, centro_y, radioCirculo - margin / 2, lapizCircleInside);
        canvas.drawColor(Color.TRANSPARENT);
        if (_stateChrono == StateChronometer.Playing || _stateChrono == StateChronometer.Recording) {

            // getYPos and getXPos receive half the bitmap size and return the half extent of the
            // target rectangle.
            int altoBitmap =getYPos(_bmPause.getHeight()/2, this.getHeight());
            int anchoBitmap=getXPos(_bmPause.getWidth()/2, this.getWidth());

            RectF dest = new RectF(centro_x - anchoBitmap, centro_y
                    - altoBitmap, centro_x + anchoBitmap, centro_y
                    + altoBitmap);
            Rect src = new Rect(0, 0, _bmPause.getWidth(), _bmPause.getHeight());

            canvas.drawBitmap(_bmPause, src, dest, lapizImagePlay);

        } else if(_stateChrono ==StateChronometer.StoppedToPlay) {

            int altoBitmap =getYPos(_bmPlay.getHeight()/2, this.getHeight());
            int anchoBitmap=getXPos(_bmPlay.getWidth()/2, this.getWidth());

            RectF dest = new RectF(centro_x - anchoBitmap, centro_y
                    - altoBitmap, centro_x + anchoBitmap, centro_y
                    + altoBitmap);
            Rect src = new Rect(0, 0, _bmPlay.getWidth(), _bmPlay.getHeight());

            canvas.drawBitmap(_bmPlay, src, dest, lapizImagePlay);

        }else{
            int altoBitmap =getYPos(_bmMicro.getHeight()/2, this.getHeight());
            int anchoBitmap=getXPos(_bmMicro.getWidth()/2, this.getWidth());

            RectF dest = new RectF(centro_x - anchoBitmap, centro_y
                    - altoBitmap, centro_x + anchoBitmap, centro_y
                    + altoBitmap);
            Rect src = new Rect(0, 0, _bmMicro.getWidth(), _bmMicro.getHeight());

            canvas.drawBitmap(_bmMicro, src, dest, lapizImagePlay);

        }

        // Keeps redrawing continuously while running, between ticks too, until the elapsed time
        // reaches the total.
        if (time < this._totalSeconds * 1000 && (_stateChrono == StateChronometer.Playing || _stateChrono == StateChronometer.Recording)) {
            invalidate();
        }
    }

    /**
     * Returns half of the given half-width, so the image is drawn at half its size; only when that
     * half-width reaches 4/5 of the canvas is it capped at canvas/5. Example: a 100 px bitmap in a
     * 300 px view gives 50 < 240, so 25, a 50 px wide image.
     */
    private int getXPos(int anchoImagen, int anchoCanvas ){
        if(anchoImagen>=anchoCanvas-anchoCanvas/5){
            return anchoCanvas/5;
        }else {
            return anchoImagen/2;
        }
    }

    /**
     * Same rule as getXPos, applied to heights.
     */
    private int getYPos(int altoImagen, int altoCanvas ){
        if(altoImagen>=altoCanvas-altoCanvas/5){
            return altoCanvas/5;
        }else {
            return altoImagen/2;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {



        // Only ACTION_UP triggers anything, but returning true for every action is what makes the
        // view receive the UP after the DOWN.
        int action = e.getActionMasked();
        switch (action) {

            case (MotionEvent.ACTION_UP):

                if (_stateChrono == StateChronometer.StoppedToRecord) {
                    if (_listenerStart != null) {
                        // The start listener runs before the base is reset and the clock starts.
                        _listenerStart.onChronometerStart();
                    }

                    // Resetting the base makes the elapsed time, and so the arc, start again from
                    // zero.
                    this.setBase(SystemClock.elapsedRealtime());
                    this.setEnabled(true);
                    this.start();
                    this.setStateChrono(StateChronometer.Recording);
                } else if (_stateChrono == StateChronometer.StoppedToPlay) {
                    if (_listenerStart != null) {
                        _listenerStart.onChronometerStart();
                    }

                    this.setBase(SystemClock.elapsedRealtime());
                    this.setEnabled(true);
                    this.start();
                    this.setStateChrono(StateChronometer.Playing);
                } else {

                    // The elapsed time is captured at the tap, before stopping, so getTime reports
                    // the moment of the stop.
                    this.time = (SystemClock.elapsedRealtime()) - this.getBase();
                    StopChrono();
                }

                break;
        }


        return true;
    }


    /**
     * The disable and the end callback only happen when an end listener is set; the chronometer
     * always stops and the state always ends as StoppedToPlay.
     */
    private void StopChrono() {
        // After one run a recorder turns into a player; a player stays a player.
        if (this._typeChrono == TypeOfChronometer.Recorder) {
            this._typeChrono = TypeOfChronometer.Player;
        }

        if (this._listenerEnd != null) {
            this._listenerEnd.onChronometerEnd();
            this.setEnabled(false);
            // Overwritten by the next line; the final state is StoppedToPlay either way.
            this.setStateChrono(StateChronometer.StoppedToRecord); //Esta línea es para que pase el icono a Stopped
        }
        this.stop();
        this.setStateChrono(StateChronometer.StoppedToPlay);
    }

    private void UpdateNewSecond() {

        if (this._listenerNewSecond != null) {
            this._listenerNewSecond.onNewSecondOccurred();
        }
    }

/** ___________________________ INTERFACES AND ENUMS  ____________________________*/

    /**
     * Funciones para que la actividad que llama a estos CustomControlCuaqs, pueda atender los eventos
     */
    public interface onTimerChronometerEnd {
        public void onChronometerEnd();

    }

    /**
     * Called on the tap that starts recording or playing.
     */
    public interface onTimerChronometerStart {
        public void onChronometerStart();

    }
    /**
     * Called once per elapsed second, only while recording.
     */
    public interface onNewSecondGet {
        public void onNewSecondOccurred();

    }

    /**
     * Enum para diferenciar el tipo de cronometro que se tiene entre grabadora y player grafico
     */
    public enum TypeOfChronometer {
        Recorder, Player
    }

    /**Estado actual en el que debe estar el CustomChronometer**/
    public enum StateChronometer {
        Playing, Recording, StoppedToPlay, StoppedToRecord
    }


}
