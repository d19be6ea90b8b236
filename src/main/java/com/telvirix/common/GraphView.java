/*
 * Draws a fixed-size bar chart on a Canvas (grid lines with axis labels, column labels, a centred
 * title and one coloured bar per value) and turns a tap on a bar pair into a chapter click. onDraw
 * rebuilds the bar rectangles; onTouchEvent later groups them into pairs, loads the chapter list
 * for test_id and passes the matching entry's chapter number and test id to the GraphClickDelegate
 * given at construction. Hit-testing runs only for views built with isFromTestViewGraph set, and
 * only after a draw has filled the rectangle list.
 */
package com.telvirix.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.velvobex.model.GraphChapterDetails;
import com.velvobex.model.RectInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GraphView extends View  {

    private HashMap<Integer,String> valuesColors = new HashMap<Integer,String>();
    private ArrayList<Rect> rectangles = new ArrayList<Rect>();

    private ArrayList<Double> values;
    private ArrayList<String> colors;
    private ArrayList<String> horlables;
    private ArrayList<String> verlabels;
    /**
     * An int here, but graph_h is a float, so graph_h / highvalue is still a float division.
     */
    private int highvalue;
    private int h;
    private int w;
    private String title;
    View tempView; 
    private Paint paint;

    /**
     * When true, bars and column labels at each even index after the first shift 10 pixels right,
     * so columns read as pairs.
     */
    boolean twoColumnGraph=true;

    public boolean isPercentageGraph=true;
    int test_id=0;
    boolean isFromTestViewGraph=false;

    /**
     * Receives the chapter number and test id of the bar pair the user pressed.
     */
    public interface  GraphClickDelegate {
    	public void  OnGraphClick(int chapter_id,int testId ,boolean isFromTestView);
    }

    Context context;
    private GraphClickDelegate m_delegate = null;

    /**
     * delegate must be non-null when isFromTestViewGraph is true, since a hit on a bar pair calls
     * it; values and colors are copied, the label lists are kept by reference.
     */
    public GraphView(Context c,ArrayList<Double> values, ArrayList<String> clrs, ArrayList<String> verlables, ArrayList<String> horlables,boolean isPercentageGraph, int hv,int w, int h,int test_id,boolean isFromTestViewGraph, GraphClickDelegate delegate) {
        super(c);
    	
        this.context =c;
        this.m_delegate = delegate;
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

    /**
     * Leaves isFromTestViewGraph false and test_id 0, so onTouchEvent never hit-tests views built
     * this way.
     */
    public GraphView(Context c,ArrayList<Double> values, ArrayList<String> clrs, ArrayList<String> verlables, ArrayList<String> horlables,boolean isPercentageGraph, int hv,int w, int h,GraphClickDelegate delegate) {
        super(c);
    	
        this.context =c;
        this.m_delegate = delegate;
        this.values = new ArrayList<Double>(values);
        this.colors = new ArrayList<String>(clrs);
        this.horlables = horlables;
        this.verlabels = verlables;
        this.highvalue = hv;
        this.h=h;
        this.w=w;
        this.isPercentageGraph=isPercentageGraph;

        paint = new Paint();
        this.setBackgroundColor(Color.parseColor("#00F8F8F8"));

    }

    public void setTitle(String t){
        title = t;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint is shared across passes and changed by every stage below, so each stage sets its
        // own color, size and alignment.
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(Color.parseColor("#CCCCCC")); 
           float border = 20;
           float horstart = border*2;
           float height = this.getHeight();
           float width = this.getWidth();
           float colwidth = 50;

           // The plot area leaves a 20-pixel border top and bottom, and lines start at horstart =
           // 40 so the axis labels drawn at x = 0 fit to their left.
           float graphheight = height - (2 * border);
           float graphwidth = width - (2 * border);

           int vers = verlabels.size();
            for (int i = 0; i <= verlabels.size(); i++) {
                  float y = ((graphheight / vers) * i) + border;
                if(i!=0)
                  canvas.drawLine(horstart, y, width, y, paint);
                  paint.setColor(Color.GRAY);
                  paint.setTextSize(14);
                  if(i!=verlabels.size()){
                  if(isPercentageGraph){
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
            // Label x follows the same steps as the bars: 40, 90, then 150 after the pair gap,
            // 200, 260.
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
                    // Baseline at height - 4 puts the labels in the bottom border, below the
                    // bottom grid line.
                    canvas.drawText(horlables.get(i) , x, height - 4, paint);
                    x=x+colwidth;
            }

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(18);
            // Title baseline is border - 15 = 5, centred over the plot width at 18 pixels.
            canvas.drawText(title, (graphwidth / 2) + horstart, border - 15, paint);

            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);

            // The bars of this draw replace those of the last one as tap targets.
            rectangles.clear();
            float left = horstart+1;
            float right = left+colwidth;
            float f = values.size();
            for (int i = 0; i < values.size(); i++) {
	            	paint.setColor(Color.parseColor(colors.get(i)));
	                float graph_h = (this.getHeight()- (2 * border));
	                float ind_h = (graph_h / highvalue);
	                double t= values.get(i);
	                // With height 300 and highvalue 100, ind_h is 2.6 pixels per unit; a value of
	                // 50 gives dec = 130, and the stored rectangle spans y = 150 to 279.
	                double dec = graph_h - (ind_h*t);
	                float top = (float)Math.ceil(dec);
	                double acc = (ind_h/5);
	                acc=(acc*(values.get(i)%5));
	                
	                if(twoColumnGraph && i%2==0 && i!=0)
	                	{
	                		int leftmargin=10;
	                	
	                	left = left+leftmargin;
	                	right=right+leftmargin;
	                }
	                Rect r = new Rect();
	                r.left=(int) left;
	                r.bottom = (int) ( (this.getHeight() - (border))-1);
	                r.top = (int)( (top+border)-acc+acc);
	                r.right=(int) (right-5);
	                rectangles.add(r);
	                // Only positive values are painted, but each rectangle is stored so pair index
	                // i below lines up with bars 2i and 2i + 1.
	                if(values.get(i)>0)
	            	canvas.drawRect(r, paint);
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
	            // Pairs bars as (0,1), (2,3) and so on; an odd bar count leaves the last pair with
	            // a null r2, hence the null check below.
	            for(int i=0;i<rectangles.size();i++){
                    RectInfo r = new RectInfo();
                    if(rectangles.size()>i) {
                    	r.r1 = rectangles.get(i);
                    	i+=1;
                    }
                    if(rectangles.size()>i) r.r2 = rectangles.get(i);
                    m_temp.add(r);
	            }

	        // Loaded on every press, before the hit test.
	        ArrayList<GraphChapterDetails> m_list = GraphChapterDetails.getAllChaptersByTestId(test_id);
	        for(int i = 0 ;i < m_temp.size() ;i++){
                RectInfo rect = m_temp.get(i);
                if(rect.r1.contains(x, y) || (rect.r2 != null && rect.r2.contains(x, y))){
                        // The pair index picks the entry in m_list, so the list must hold chapters
                        // in bar-pair order with at least i + 1 entries; the first pair maps to
                        // the first chapter.
                        int chap_no = m_list.get(i).chapter_no ;
                        int q_id = m_list.get(i).Test_Id;

                        // The third argument is true because this path runs only when
                        // isFromTestViewGraph is set.
                        m_delegate.OnGraphClick(chap_no, q_id ,true);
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
        double largest = Integer.MIN_VALUE;
        for (int i = 0; i < values.size(); i++)
            if (values.get(i) > largest)
                largest = values.get(i);
        return largest;
    }

    @SuppressWarnings("unused")
	private double getMin() {
        double smallest = Integer.MAX_VALUE;

        for (int i = 0; i < values.size(); i++)
            if(values.get(i)<smallest){
            	smallest = values.get(i);
            	}
        return smallest;
    }


}
