/*
 * Passes each possible result point that the ZXing decoder reports straight to the viewfinder
 * overlay, which collects it for its next drawing pass.
 */
package com.misavan.jiebuy.ui.activitys.qrcode.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

	public final class ResultPointForwarder implements ResultPointCallback{
		private final ViewfinderView viewfinder;  
		  
	    public ResultPointForwarder(ViewfinderView viewfinder) {  
	    	this.viewfinder=viewfinder;  
	    }  
	  
	    @Override  
	    public void foundPossibleResultPoint(ResultPoint point) {  
	    	viewfinder.addPossibleResultPoint(point);  
	    }  
	}
