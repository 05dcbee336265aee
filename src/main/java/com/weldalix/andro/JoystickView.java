/*
 * Custom view that draws one dark grey circle, shifted from the view centre by the public offsetX
 * and offsetY fields. Measuring forces a square of the smaller available side and sets the circle
 * radius to a quarter of that side. All three constructors share init, which sets up the paints
 * and fixed values.
 */
package com.weldalix.andro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import o.JoystickListener;

public class JoystickView extends View {

    private Paint basePaint;
    private Paint knobPaint;

    /**
     * Set only in onMeasure and read by onDraw as the circle radius.
     */
    private int radius;
    public int defaultRadius;

    /**
     * Pixel offsets added to the centre in onDraw after truncation to int, e.g. 3.9 draws at 3 and
     * -3.9 at -3.
     */
    public double offsetX;
    public double offsetY;
    private int moveRange;
    private int edgeGap;

    private JoystickListener movedListener;

    public JoystickView( Context context ) {
        super( context );
        init();
    }

    public JoystickView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }

    public JoystickView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        init();
    }

    private void init() {
        setFocusable( true );
        
        basePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        basePaint.setColor( Color.GRAY );
        basePaint.setStrokeWidth( 1 );
        basePaint.setStyle( Paint.Style.FILL_AND_STROKE );
        
        knobPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        knobPaint.setColor( Color.DKGRAY );
        knobPaint.setStrokeWidth(1);
        knobPaint.setStyle( Paint.Style.FILL_AND_STROKE );

        this.moveRange = 10;
        this.edgeGap = 10;
    }

    public void setOnJostickMovedListener( JoystickListener listener ) {
        this.movedListener=listener;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int d = 0;
        
        int widthMode = MeasureSpec.getMode( widthMeasureSpec );
        int widthSize =  MeasureSpec.getSize( widthMeasureSpec );
        int heightMode = MeasureSpec.getMode( heightMeasureSpec );
        int heightSize =  MeasureSpec.getSize( heightMeasureSpec );

        // UNSPECIFIED places no limit on the size, so 200 pixels is used in its place.
        if ( widthMode == MeasureSpec.UNSPECIFIED )
        {
            widthSize = 200;
        }
        if ( heightMode == MeasureSpec.UNSPECIFIED )
        {
            heightSize = 200;
        }

        // E.g. 300 by 500 gives d = 300, radius 75 and a 300 by 300 view, with defaultRadius
        // keeping that 75.
        d = Math.min( widthSize, heightSize );
        radius = (int)(d * 0.25);
        defaultRadius = radius;
        setMeasuredDimension( d, d );
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        // The centre comes from the measured size, so it matches the square chosen in onMeasure.
        int px = this.getMeasuredWidth()/2;
        int py = this.getMeasuredHeight()/2;

        canvas.drawCircle( px + (int)offsetX, py + (int)offsetY, radius, knobPaint );
        canvas.save();
    }





}
