package com.misavan.jiebuy.ui.activitys.qrcode.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.misavan.jiebuy.ui.activitys.qrcode.camera.CameraManager;
import com.misavan.slowjournalism.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 * 
 */
@SuppressLint("DrawAllocation")
public final class ViewfinderView extends View {

	private int cornerLength;
	
	//系统密度
	private static float density;
	
	private int scanLineY;
	private int frameBottom;
	
	
	/**
	 * Set on the first draw that has a framing rect. The scan line's starting row and frameBottom
	 * are taken from that rect only once. Later draws wrap the line against the current rect.
	 */
	boolean rectInitialized;//为了保证程序优化还有不该new Rect的东西最后也就在onDraw()方法中面frame有关的局部变量只在第一次调用才初始化
	private Context context;
	private Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int pointColor;// 点的颜色
	private Collection<ResultPoint> possiblePoints;// 点的坐标
	private Collection<ResultPoint> lastPossiblePoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// Initialize these once for performance rather than calling them every time in onDraw().
		density=context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (20 * density);
		
		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		pointColor = resources.getColor(R.color.possible_result_points);
		possiblePoints = new HashSet<ResultPoint>(5);
	}

	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		// 记录点的坐标
		possiblePoints.add(point);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Until the camera reports a framing rect, nothing is drawn and no redraw is scheduled.
		Rect rect = CameraManager.get().getFramingRect(context);
		if (rect == null) {
			return;
		}
		
		if(!rectInitialized){
			rectInitialized = true;
			
			scanLineY = rect.top;
			frameBottom=rect.bottom;
		}
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		
	    // The four strips mask everything outside the frame. The right and bottom strips start one
	    // pixel past rect.right and rect.bottom, so that column and that row stay unmasked.
	    canvas.drawRect(0, 0, width, rect.top, paint);
		canvas.drawRect(0, rect.top, rect.left, rect.bottom+1, paint);
		canvas.drawRect(rect.right +1, rect.top, width, rect.bottom+1, paint);
		canvas.drawRect(0,rect.bottom+1,width,height, paint);

		if (resultBitmap != null) {
			 // Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, rect.left, rect.top, paint);
		} else {
			// Draw the green corner markers and the moving scan line
			paint.setColor(Color.GREEN);
			
			//左上
			canvas.drawRect(rect.left,rect.top,rect.left+cornerLength,rect.top+10,paint);
			canvas.drawRect(rect.left,rect.top,rect.left+10,rect.top+cornerLength,paint);
			
			//右上
			canvas.drawRect(rect.right-cornerLength,rect.top,rect.right,rect.top+10,paint);
			canvas.drawRect(rect.right-10,rect.top,rect.right,rect.top+cornerLength,paint);

			//左下
			canvas.drawRect(rect.left,rect.bottom-10,rect.left+cornerLength,rect.bottom,paint);
			canvas.drawRect(rect.left,rect.bottom-cornerLength,rect.left+10,rect.bottom,paint);
			
			//右下
			canvas.drawRect(rect.right-cornerLength,rect.bottom-10,rect.right,rect.bottom,paint);
			canvas.drawRect(rect.right-10,rect.bottom-cornerLength,rect.right,rect.bottom,paint);
			
			//画一条绿色的水平激光线
			scanLineY = scanLineY + 5;
			if (scanLineY >= rect.bottom)
				scanLineY = rect.top;
			
			canvas.drawRect(rect.left + 5, scanLineY - 3, rect.right - 5, scanLineY + 3, paint);

			// Draw the "scan tips" over the bottom
			paint.setColor(Color.WHITE);
			paint.setTextSize(14.0f * density);
			// This must follow setColor, because setColor would reset the alpha to the color's
			// own.
			paint.setAlpha(0x40);
		
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			
			String text=getResources().getString(R.string.scan_text);
			// The text baseline sits 30 dp below the frame. At density 2 that is 60 px.
			canvas.drawText(text, rect.left, rect.bottom+30*density, paint);
			
			// 定义在循环外部, 防止出现ConcurrentModificationException
			Collection<ResultPoint> currentPossible = possiblePoints;
			Collection<ResultPoint> currentLast = lastPossiblePoints;
			
			if (currentPossible.isEmpty()) {
				lastPossiblePoints = null;
			} else {
				// Each point is drawn at radius 6 in the draw after it arrives. In the next draw
				// it is drawn at radius 3 with half alpha, and then it is dropped.
				possiblePoints = new HashSet<ResultPoint>(5);// 1.新建一集合, 2.防止出现ConcurrentModificationException
				lastPossiblePoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(pointColor);
				for (ResultPoint point : currentPossible) {
					canvas.drawCircle(rect.left + point.getX(), rect.top + point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(127);
				paint.setColor(pointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(rect.left + point.getX(), rect.top + point.getY(), 3.0f, paint);
				}
			}
			
			 //Only changing the scanner, we must redraw ourself. (All the overlays also must redraw automatically...)
			postInvalidateDelayed(10L, rect.left ,rect.top, rect.right, rect.bottom);
		}
	}
}
