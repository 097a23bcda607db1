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
import android.widget.Chronometer;

import com.solledor.solledor.R;

/**
 * Circular play/pause button that sweeps an arc while a clip plays and stops itself after
 * _totalSeconds. The drawing uses the width for both axes, so the view is expected to be square.
 */
public class ChronometerCuaqAdapter extends Chronometer
{
	//para gestionar el icono
	private String _iconString; // ponerlo con un recurso singular para todos los iconos	
	int _textFontSize = 46;	
	private Paint lapizCircleBackground; // linea del circulo fijo
    private Paint lapizCirclePlay; // linea del circulo giratorio
    private Paint lapizCircleInside; // fondo del circulo giratorio (estÃ¡ justo debajo del giratorio)
	private Paint lapizImagePlay; // pinta el icono
	private RectF _rectControl; //rectĂ¡ngulo donde pintar  
	
	// estados posibles del cronometro
	public enum StateChronometer 
	{
	    Playing,
	    StoppedToPlay
	}
	
	// estado del cronometro
	private StateChronometer _stateChrono;
	
	// id del cuaq reproducido del cronometro
	public String get_idCuaqPlayed() 
	{
		return _idCuaqPlayed;
	}

	/**
	 * A later setStateChrono call recolours every pen, and startPlayingChrono re-enables the view.
	 */
	public void disableCrono ()
	{
		this.setEnabled(false);

    	// Cambio los colores
    	lapizCirclePlay.setColor(this.getResources().getColor( R.color.grey_level_1));
    	lapizImagePlay.setColor(this.getResources().getColor( R.color.grey_level_1));
    	lapizCircleBackground.setColor(this.getResources().getColor( R.color.grey_level_1));
	}
	

	/**
	 * Needs all four pens to exist, so inside init it may only run after they are created.
	 */
	public void setStateChrono(StateChronometer stateChrono) 
	{
		
		_stateChrono = stateChrono;
		
		switch (_stateChrono) 
		{
			case Playing:
				
				_iconString = this.getResources().getString( R.string.ficono_pause);		
				
		    	// Cambio los colores
		    	lapizCirclePlay.setColor(this.getResources().getColor( R.color.yellow_level_1));
		    	lapizImagePlay.setColor(this.getResources().getColor( R.color.yellow_level_1));
		    	
		    	lapizCircleBackground.setColor(this.getResources().getColor( R.color.blue_level_1));
		    	lapizCircleInside.setColor(this.getResources().getColor( R.color.grey_crono_playing));
				
				break;
			case StoppedToPlay:
				
				_iconString = this.getResources().getString( R.string.ficono_play);		
				
				
		    	lapizCirclePlay.setColor(this.getResources().getColor( R.color.blue_level_1));
		    	lapizImagePlay.setColor(this.getResources().getColor( R.color.blue_level_1));  
		    	
		    	lapizCircleBackground.setColor(this.getResources().getColor( R.color.blue_level_1));
		    	lapizCircleInside.setColor(this.getResources().getColor( R.color.grey_background_app));
		    	
				break;
			default:
				break;
		}
		
	}
	
	// id del cuaq reproducido del cronometro
	private String _idCuaqPlayed = "";
	
	// tiempo transcurrido del cronometro en milisegundos
	private long time = 0L;
	
	// tiempo total del cronometro. Para gestionar la barra y los ultimos 4,3,2,1...
	public int _totalSeconds;	
	
	// tamaño del grosor de circulo giratorio
	private float _grosorStroke = 20;
	// tamaño del grosor de la linea de los circulos exteriores
	private float _grosorStrokeInterior = 5;
	
	public ChronometerCuaqAdapter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        init();
        
        setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() 
        {		@Override
	        	public void onChronometerTick(Chronometer chronometer) 
	        	{
	        		// Milliseconds since the last setBase, e.g. 12000 after 12 seconds. Ticks
	        		// arrive about once a second.
	        		time = SystemClock.elapsedRealtime() - chronometer.getBase();
	        		invalidate();  
	        		
					// Si hemos alcanzado el total de tiempo del ccuaq, paramos el crono
	        		if ( time >= _totalSeconds*1000 )
	        		{
	        			StopChrono();	
	        		}
	        	}
        });
    }
	
	private void startPlayingChrono() 
	{
        Log.i("miApp", "startPlayingChrono");

        // A fresh base makes elapsed time restart at zero for each clip.
        setBase(SystemClock.elapsedRealtime());
        
        //siempre hacerlo true antes de arrancar el cron
        this.setEnabled(true); 
 
		start();
        
        // cambiamos el estado del cronometro e indicamos que estĂ¡ jugando un cuaq
		setStateChrono(StateChronometer.Playing);		
	}
	
	// total segundos
	public int get_totalSeconds() 
	{
		return _totalSeconds;
	}
	
	public void set_totalSeconds(int _totalSeconds) 
	{
		this._totalSeconds = _totalSeconds;
	}
	
	public void StartChronoFromExt(String idCuaqPlayed) 
	{
		_idCuaqPlayed = idCuaqPlayed;
		startPlayingChrono();  
	}
	
	/**
	 * Records the time actually played, since the last tick may be up to a second old.
	 */
	public void StopChronoFromExt() 
	{
		// calcula el tiempo que ha reproducido antes de parar
		time = SystemClock.elapsedRealtime() - getBase();
        
        StopChrono();
	}
	
	/**
	 * Not a pure query: a playing chrono is stopped first, and then false is returned.
	 */
	public Boolean isChronoStopped()
	{
		Boolean _jug;
		
		if ( _stateChrono == StateChronometer.StoppedToPlay )
		{
			Log.i("miApp", "isChronoStopped DEVUELVE TRUE");
			_jug= true;
		}
		else
		{
			Log.i("miApp", "isChronoStopped DEVUELVE FALSE");
			StopChronoFromExt();
			_jug= false;
		}		
		
		return _jug;
	}
		
	// estado actual del cronometro
	public StateChronometer get_stateChrono() 
	{
		return _stateChrono;
	}

	private void StopChrono() 

	{
		// Cleared on every stop, so get_idCuaqPlayed returns an empty string unless a clip is
		// playing.
		_idCuaqPlayed = "";
        Log.i("miApp", "stop");
        stop();
        
        // lo pasamos a StoppedToPlay para poder comprobarlo en isChronoStopped
		setStateChrono(StateChronometer.StoppedToPlay);
		
		
	}
	
	private void init()
    {

    	//para ajustar el tamaĂ±o de las fuentes y los bordes en las pantallas pequeĂ±as....
		if ( getResources().getDimensionPixelSize(R.dimen.four_in_normal) == 2)
        {
			_grosorStroke = 10; // el de la barra de colores
			_grosorStrokeInterior = 2; // el de las lineas de los circulos
			_textFontSize = 23; //el tamaĂ±o del icono
        }
    	
      //valor inicial del ciculo del crono.
		_stateChrono = StateChronometer.StoppedToPlay;
    	
    	//defino el lapiz del circulo giratorio
    	lapizCirclePlay = new Paint();
    	lapizCirclePlay.setStyle(Paint.Style.STROKE);	 	
    	lapizCirclePlay.setColor(this.getResources().getColor( R.color.yellow_level_1));
    	lapizCirclePlay.setStrokeWidth(_grosorStrokeInterior);
    	// define el tipo de final del tarzo pintando que ha de ser redondeado cuando se completen los 360
    	 lapizCirclePlay.setAntiAlias(true);
    	 lapizCirclePlay.setStrokeCap(Paint.Cap.ROUND); 	    	 

    	 lapizCirclePlay.setTextSize(_textFontSize); 	
    	 
    	// defino el pintor del texto
    	lapizImagePlay = new Paint();
    	lapizImagePlay.setStyle(Paint.Style.FILL);	
 
    	lapizImagePlay.setColor(this.getResources().getColor( R.color.yellow_level_1));
    	lapizImagePlay.setStrokeWidth(1);      
    	
    	// define el tipo de final del tarzo pintando que ha de ser redondeado cuando se completen los 360
    	 lapizImagePlay.setAntiAlias(true);
    	 lapizImagePlay.setStrokeCap(Paint.Cap.ROUND);     
    	 
    	// obtener la fuente "icoaq.ttf" para poder utilizar el font de los iconos.	       
    	lapizImagePlay.setTextSize(_textFontSize);
		Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "icoaq.ttf");
		
		// establecemos la fuente de este componente.
		lapizImagePlay.setTypeface(font);
		
		lapizImagePlay.setTextAlign(Paint.Align.CENTER);
    	
		// el pintor del cĂ­rculo interior del giratorio
		lapizCircleInside = new Paint();
    	lapizCircleInside.setStyle(Paint.Style.FILL);	 	
    	lapizCircleInside.setColor(this.getResources().getColor( R.color.grey_background_app));
    	lapizCircleInside.setStrokeWidth(_grosorStroke); 	     	
    	lapizCircleInside.setAntiAlias(true);
    	lapizCircleInside.setStrokeCap(Paint.Cap.ROUND); 
    	
		// defino el pintor del circulo de fondo
    	lapizCircleBackground = new Paint();
    	lapizCircleBackground.setStyle(Paint.Style.STROKE);	 	
    	lapizCircleBackground.setColor(this.getResources().getColor( R.color.yellow_level_1));
    	lapizCircleBackground.setStrokeWidth(_grosorStrokeInterior);
    	    	
    	// define el tipo de final del tarzo pintando que ha de ser redondeado cuando se completen los 360
    	 lapizCircleBackground.setAntiAlias(true);
    	 lapizCircleBackground.setStrokeCap(Paint.Cap.ROUND); 	    	 
    	 
    	 Log.i("miApp", "init");
		 
		 // para la primera vez que se pinte en la pantalla player por ejemplo.
		 setStateChrono( StateChronometer.StoppedToPlay );
    	 
		 // por default lo dejamos en 12;
		 _totalSeconds = 12;
    }
	
    private float mStart;
    private float mSweep;
  
    /**
     * Pinta el cronometro segun su estado y el tiempo transcurrido
     * 
     */
    @Override
    protected void onDraw(Canvas canvas) 
    {
    	// el margen tiene en cuenta el grosor de la linea de los circulos
    	float margin = _grosorStrokeInterior;
    	// Inset by the outline width so the stroke is not clipped, e.g. width 200 and stroke 5
    	// give radius 95.
    	float radioCirculo = this.getWidth()/2-margin;
    	float diametroCircurlo = this.getWidth();
    	float centro_x = this.getWidth()/2;
    	float centro_y = this.getHeight()/2;
    	
    	//segundos ya jugados del crono, multiplicados por 6.
    	int timeInSeconds =  (int) ((time/1000 )*6);
    	
    	// para que no de error ... pero NUNCA TENDRIA QUE SER CERO!
    	if ( _totalSeconds == 0 ) _totalSeconds = 1;
    	// Scaled from the 60-second dial to the total before dividing, so the circle closes at 360
    	// when the total is reached. With 12 seconds each second adds 30 degrees; with 7, about 51.
    	mSweep = timeInSeconds *60/_totalSeconds;
    	// 0 degrees is the 3 o'clock position, and the arc grows clockwise from there.
    	mStart = 0.f;

    	// si el cronometro ha sido parado, pinta el circulo de fondo
    	if ( _stateChrono == StateChronometer.StoppedToPlay)
    	{    		
    		canvas.drawCircle(centro_x, centro_y, radioCirculo, lapizCircleBackground);    			

    	}
         
        _rectControl = new RectF(margin, margin , diametroCircurlo -margin, diametroCircurlo-margin);

        if (_stateChrono == StateChronometer.Playing && mSweep !=0 )
    	{
	    	// useCenter true draws a pie wedge. The inner circle drawn next hides its middle and
	    	// leaves a ring, so that order must stay.
	    	canvas.drawArc(_rectControl, mStart, mSweep, true, lapizCirclePlay);
    	}
    	
        canvas.drawCircle(centro_x, centro_y, radioCirculo- margin/2, lapizCircleInside);
		canvas.drawColor(Color.TRANSPARENT);
        
		//pintamos el icono de pausa o de play.
        if (_stateChrono == StateChronometer.Playing ) 
        {
        	drawPause(canvas);
        }
        else 
        {
        	drawTriangle(canvas);        	
        }
        
		//si el crono se sigue desarrollando vuelvo a pintar
        //el tiempo es de esta manera pq _totalSeconds siempre hay que tenerlo en cuenta por si se resetea con el total del cuaq a reproducir
        if ( time < _totalSeconds*1000 &&  _stateChrono == StateChronometer.Playing)
        {
            // Keeps requesting frames while playing and under the total. The tick listener stops
            // the chrono at the total, which ends this loop.
            invalidate();
        }

    }
    
    private void drawPause(Canvas canvas) 
    {
		// Two bars, each a ninth of the width wide and a ninth apart, over the middle third
		// vertically. E.g. 90 px gives bars at x 30-40 and 50-60, y 30-60.
		int tercioAlto = this.getHeight()/3;
		int tercioAncho = this.getWidth()/3;
		int novenoAncho = this.getWidth()/9;

		// las dos barras del icono de pausa
		canvas.drawRect(new Rect(tercioAncho,tercioAlto,tercioAncho+novenoAncho, tercioAlto*2), lapizImagePlay);
		canvas.drawRect(new Rect(tercioAncho+(novenoAncho*2),tercioAlto,tercioAncho+(novenoAncho*3), tercioAlto*2), lapizImagePlay);
	}

	private void drawTriangle(Canvas canvas) 
	{
		// Left edge at width / 2.5, tip width / 3.5 further right. E.g. 70 px gives edge x 28 from
		// y 23 to 46, and tip at x 48, y 34.
		int tercioAlto = this.getHeight()/3;
		int sextoAlto = this.getHeight()/6;
		int marginLeft = (int) (this.getWidth() / 2.5f ); // desplazamiento hacia la derecha		
		int grosor = (int) (this.getWidth() / 3.5f ); // estrechamiento o no. Este #cifra es el que lo pone más ancho o estrecho.		
		
	    Path path = new Path();
	    path.setFillType(Path.FillType.EVEN_ODD);
	    path.moveTo( marginLeft, tercioAlto*2 );
	    path.lineTo( marginLeft+grosor, tercioAlto+sextoAlto );
	    path.lineTo( marginLeft, tercioAlto );
	    path.lineTo( marginLeft, tercioAlto*2 );
	    path.close();

	    canvas.drawPath(path, lapizImagePlay);
	}  
}
