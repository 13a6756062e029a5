/*
 * Surface view that shows the live camera preview and follows the surface's lifecycle. The camera
 * is opened when the surface is created, sized from ParkerConstants and started when the surface
 * changes, and stopped and released when it is destroyed. setPreviewSize must store a supported
 * size before the surface changes, because applyPreviewSize reads those constants.
 */
package com.raldato.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norbevik.util.ParkerConstants;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {	
	SurfaceHolder surfaceHolder;
	@SuppressWarnings("deprecation")
	Camera camera;
	
	public CameraView(Context context) {		
		
		super(context);
		surfaceHolder = getHolder ();
		// The push-buffer type is needed for camera preview on early Android versions; later
		// versions ignore it.
		surfaceHolder.setType (SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback (this);
		this.setBackgroundColor(Color.TRANSPARENT);
	}
    
    public void closeCamera(){
    	if (camera != null){
    		camera.stopPreview();
    		camera.release();
    	}   	
    }
	
	/**
	 * Only stores the size; it takes effect the next time applyPreviewSize runs.
	 */
	public static void setPreviewSize(int width, int height){
		ParkerConstants.previewWidth = width;
		ParkerConstants.previewHeight = height;
	}
	
	public void applyPreviewSize(){
		Camera.Parameters params = camera.getParameters();
		
		params.setPreviewSize(ParkerConstants.previewWidth, ParkerConstants.previewHeight);
		// Besides the preview size, still pictures are set to JPEG.
		params.setPictureFormat(ImageFormat.JPEG);
		
		camera.setParameters(params);
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			// A failure to attach the preview is only printed; the camera stays open.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {			
		applyPreviewSize();
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();		
	}
}
