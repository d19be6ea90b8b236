/*
 * Draws a fixed-size bar chart on a Canvas: horizontal grid lines with axis labels on the left,
 * column labels along the bottom, a centred title and one coloured bar per value, laid out in
 * pairs with a 10-pixel gap before each new pair. Every draw also rebuilds the list of bar
 * rectangles. When the view was built for a test view, onTouchEvent groups those rectangles into
 * pairs and looks for the pair under a first-finger press. The view's size comes only from the w
 * and h passed to a constructor.
 */
package com.telvirix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.velvobex.model.FltScoreCardSubjectDetails;
import com.velvobex.model.RectInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class FLTGraphView extends View  {

    private HashMap<Integer,String> valuesColors = new HashMap<Integer,String>();
    /**
     * Bar rectangles from the latest draw, in value order, including those for non-positive values
     * that are not painted; onTouchEvent reads them, so taps find nothing before the first draw.
     */
    private ArrayList<Rect> rectangles = new ArrayList<Rect>();

    private ArrayList<Double> values;
    private ArrayList<String> colors;
    private ArrayList<String> horlables;
    private ArrayList<String> verlabels;
    /**
     * Value that maps to the full plot height: a bar of this value reaches y = border, the top of
     * the plot area.
     */
    private double highvalue;
    private int h;
    private int w;
    private String title;
    View tempView;
    private Paint paint;

    boolean twoColumnGraph=true;

    public boolean isPercentageGraph=true;
    int test_id=0;
    boolean isFromTestViewGraph=false;

    Context context;

    /**
     * values and colors are copied, so later caller edits don't reach the view, while both label
     * lists are kept by reference and show edits at the next draw; colors needs an entry per
     * value, each readable by Color.parseColor.
     */
    public FLTGraphView(Context c,ArrayList<Double> values, ArrayList<String> clrs, ArrayList<String> verlables, ArrayList<String> horlables,boolean isPercentageGraph, double hv,int w, int h) {
        super(c);
        this.context =c;
        this.values = new ArrayList<Double>(values);
        this.colors = new ArrayList<String>(clrs);
        this.horlables = horlables;
        this.verlabels = verlables;
        this.highvalue = hv;
        this.h=h;
        this.w=w;

        this.isPercentageGraph=isPercentageGraph;

        paint = new Paint();
        // Alpha 00 makes the background fully transparent.
        this.setBackgroundColor(Color.parseColor("#00F8F8F8"));

    }

    public FLTGraphView(Context c,ArrayList<Double> values, ArrayList<String> clrs, ArrayList<String> verlables, ArrayList<String> horlables,boolean isPercentageGraph, double hv,int w, int h,int test_id,boolean isFromTestViewGraph) {
        super(c);
        this.context =c;
        this.values = new ArrayList<Double>(values);
        this.colors = new ArrayList<String>(clrs);
        this.horlables = horlables;
        this.verlabels = verlables;
        this.highvalue = hv;
        this.h=h;
        this.w=w;
        this.test_id=test_id;
        this.isPercentageGraph=isPercentageGraph;
        this.isFromTestViewGraph=isFromTestViewGraph;

        paint = new Paint();
        this.setBackgroundColor(Color.parseColor("#00F8F8F8"));

    }

    public void setTitle(String t){
        title = t;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.parseColor("#CCCCCC")); 
           float border = 20;
           float horstart = border*2;
           float height = this.getHeight();
           float width = this.getWidth();
           float colwidth = 50;

           float graphheight = height - (2 * border);
           float graphwidth = width - (2 * border);

           int vers = verlabels.size();
            // Runs one pass more than there are labels so a bottom line is drawn. With height 300
            // and four labels, graphheight is 260 and y falls at 20, 85, 150, 215 and 280; i = 0
            // gets only a label, and y = 280 gets the label "0".
            for (int i = 0; i <= verlabels.size(); i++) {
                  float y = ((graphheight / vers) * i) + border;
                if(i!=0)
                  canvas.drawLine(horstart, y, width, y, paint);
                  paint.setColor(Color.GRAY);
                  paint.setTextSize(14);
                  if(i!=verlabels.size()){
                  if(isPercentageGraph){
                	  // Labels pass through Utils.ConvertToFloat and are cut to whole numbers, so
                	  // "62.5" shows as 62.
                	  float p= Utils.ConvertToFloat(verlabels.get(i));
                      String per = String.valueOf((int)p);
                      canvas.drawText(per+"",0,y,paint);
                  }
                  else {
                	  float m = Utils.ConvertToFloat(verlabels.get(i));
                	  String min = String.valueOf((int)m);
                      canvas.drawText(min+"",0,y,paint);
                  	}
                  }
                  else {
                      canvas.drawText("0",0,y,paint);
                	}
            }

            int n=valuesColors.size();
            float x = horstart;
            for (int i = 0; i < horlables.size(); i++) {
            	int leftmargin=0;
            	if(twoColumnGraph && i%2==0 && i!=0)
            		leftmargin=10;
            	x=x+leftmargin;
                   if(i==0)
                    canvas.drawLine(x, height - border, x, border, paint);
                    paint.setTextAlign(Paint.Align.LEFT);

                   if(i==horlables.size())
                    paint.setTextAlign(Paint.Align.RIGHT);

                   if(i==0)
                    paint.setTextAlign(Paint.Align.LEFT);

                    paint.setColor(Color.BLACK);
                    paint.setTextSize(16);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawText(horlables.get(i) , x, height - 4, paint);
                    x=x+colwidth;
            }

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14);
            canvas.drawText(title, (graphwidth / 2) + horstart, border - 15, paint);

            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);

            // The bars of this draw replace those of the last one as tap targets.
            rectangles.clear();
            float left = horstart+1;
            float right = left+colwidth;
            float f = values.size();

            // ind_h is pixels per unit of value. With height 300, graph_h is 260; with highvalue
            // 100 and a value of 50, ind_h is 2.6, dec is 130, and the rectangle spans y = 150 to
            // 279.
            for (int i = 0; i < values.size(); i++) {
	            	paint.setColor(Color.parseColor(colors.get(i)));
	                float graph_h = (this.getHeight()- (2 * border));
	                double ind_h = (graph_h / highvalue);
	                Double t= values.get(i);
	                double dec = graph_h - (t*ind_h);
	                float top = (float)Math.ceil(dec);
	                float acc = (float) (ind_h/5);
	                acc=(float)(acc*(values.get(i)%5));
	                	
	                if(twoColumnGraph && i%2==0 && i!=0)
	                	{
	                		int leftmargin=10;
	                	
	                	left = left+leftmargin;
	                	right=right+leftmargin;
	                }
	                // Rectangles are 45 pixels wide (right - 5 - left): the first spans x = 41 to
	                // 86, the second 91 to 136, the third 151 to 196 after the pair gap.
	                Rect r = new Rect();
	                r.left=(int) left;
	                r.bottom = (int) ( (this.getHeight() - (border))-1);
	                r.top = (int)( (top+border)-acc+acc);
	                r.right=(int) (right-5);
	                rectangles.add(r);
	                // Only positive values are painted, but each rectangle is still stored so
	                // indexes in rectangles match indexes in values.
	                if(values.get(i)>0)
	            	canvas.drawRect(r, paint);
	                 // Zero values get no text; negative values put their text at y = graph_h,
	                 // others 10 pixels below top, which is 10 pixels above the bar's top edge at
	                 // top + border.
	                 if(values.get(i)!=0){
		                String label=String.valueOf(values.get(i));
		                if(isPercentageGraph)
		                label=label+"";
		                else 
		                label=label+""; 	
		                
		                if(values.get(i)<0)
		                	{
		                	canvas.drawText(label, 20+left, graph_h, paint);
		                	}
		                else{
		                	canvas.drawText(label, 20+left, 10+top, paint);
		                }
	                }
	                left = left+colwidth;
	                right=right+colwidth;
            }
    }


	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    int action = event.getAction();
	    int y = (int) event.getY();
	    int x = (int) event.getX();
	    switch (action) {
	    case MotionEvent.ACTION_DOWN:
	            if(isFromTestViewGraph){
	            // group the bars into pairs, one pair per chapter
	            ArrayList<RectInfo> m_temp = new ArrayList<RectInfo>();
	            // Pairs bars as (0,1), (2,3) and so on: the inner i += 1 plus the loop step moves
	            // two per pair, and an odd bar count leaves the last pair with a null r2.
	            for(int i=0;i<rectangles.size();i++){
                    RectInfo r = new RectInfo();
                    if(rectangles.size()>i) {
                    	r.r1 = rectangles.get(i);
                    	i+=1;
                    }
                    if(rectangles.size()>i) r.r2 = rectangles.get(i);
                    m_temp.add(r);
	            }

	        // Called with test_id; its result is not kept.
	        FltScoreCardSubjectDetails.getAllChaptersByTestId(test_id);
	        for(int i = 0 ;i < m_temp.size() ;i++){
                RectInfo rect = m_temp.get(i);
                if(rect.r1.contains(x, y) || (rect.r2 != null && rect.r2.contains(x, y))){
                break;
                          }
									    		
	        			}
	                    }

	            break;
	    default:
	            break;
	    }
	    // Returning true for every event keeps the rest of the gesture coming to this view.
	    return true;

	}

	 @Override
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	      // Measure specs are ignored; the view always asks for the w and h it was built with.
	      setMeasuredDimension(w, h);
	     }

    private double getMax() {
        Double largest = Double.MIN_VALUE;
        for (int i = 0; i < values.size(); i++)
            if (values.get(i) > largest)
                largest = values.get(i);
        return largest;
    }

    @SuppressWarnings("unused")
	private double getMin() {
        Double smallest = Double.MAX_VALUE;

        for (int i = 0; i < values.size(); i++)
            if(values.get(i)<smallest){
            	smallest = values.get(i);
            	}
        return smallest;
    }


}
