/*
 * A full-screen activity that downloads one image from the "strLink" extra and shows it in a
 * ViewFlipper under a title taken from GlobalApplication. onCreate builds the slide animations and
 * the gesture detector, shows the loading dialog and calls setImage. setImage makes a MoveView,
 * tags it with the URL and starts AsyncDownloadTask. The task fetches the bitmap off the main
 * thread with getRemoteImage; back on the main thread, it hides the dialog and puts the view into
 * the flipper.
 */
package kr.co.dralevia.jj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.dralevia.jj.view.LoadingDialog;
import kr.co.dralevia.jj.view.MoveView;

public class Viewing extends Activity implements View.OnClickListener{


	private TextView txtBigTitle;
	final Activity activity=this;
	GlobalApplication myApp;

	private Button btnBack;
	private boolean isFirstImage=true;
	private ViewFlipper flipper;
	private GestureDetector gestureDetector;
	private boolean isAnimate;

	private Animation leftIn, leftOut, rightIn, rightOut;
	private Animation.AnimationListener aniListener;

	private int errorCount;
	private boolean isFlipping;
	/**
	 * Shared by every decode; getRemoteImage raises inSampleSize on it after each
	 * OutOfMemoryError.
	 */
	private BitmapFactory.Options options=new BitmapFactory.Options();
	private MoveView moveView;
	private URL url ;
	@Override public void onBackPressed() { finish(); }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewing);
		myApp=(GlobalApplication) getApplication();

		findId();
		String strLink = getIntent().getStringExtra("strLink");

		options.inPurgeable = true;
		// ALPHA_8 asks the decoder for one byte per pixel, holding alpha only.
		options.inPreferredConfig = Bitmap.Config.ALPHA_8;

		gestureDetector = new GestureDetector(this, new FlipperListener());

		leftIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_in);
		leftOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_out);
		rightIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		rightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		// Each of the four slide animations, in or out, clears isAnimate when it ends.
		aniListener=  new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				isAnimate = false;	} };

		leftIn.setAnimationListener(aniListener);
		leftOut.setAnimationListener(aniListener);
		rightIn.setAnimationListener(aniListener);
		rightOut.setAnimationListener(aniListener);
		// The dialog stays up until onPostExecute hides it, a malformed link hides it or back
		// cancels it.
		showLoadingDialog();


		setImage(strLink);
	}


	/**
	 * Must run after myApp is set, because it reads the title from it.
	 */
	public void findId(){


		txtBigTitle = (TextView)findViewById(R.id.mybigtitle);
		flipper = (ViewFlipper) findViewById(R.id.flipper);


		btnBack=(Button)findViewById(R.id.myback);



		btnBack.setOnClickListener(this);

		txtBigTitle.setText(myApp.getbig_title());
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.myback:
				finish();
			break;

		}
	}

	/**
	 * The MoveView is built before the URL is parsed, so it exists even when the link is malformed
	 * and dispatchTouchEvent can still use it. A malformed link hides the dialog, and no download
	 * starts.
	 */
	private void setImage(String mLink) {
		try {
			moveView = new MoveView(this);
			moveView.setOnFlippingListener(new MoveView.OnFlippingListener() {
				@Override
				public void onFlipping(boolean isFlip) {
					isFlipping = isFlip;
			} });

			url = new URL(mLink);



			moveView.setTag(url);
			AsyncDownloadTask task = new AsyncDownloadTask();

			task.execute(moveView);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			hideLoadingDialog();
		}
	}

	/**
	 * Runs on the background thread. On OutOfMemoryError it raises errorCount and calls itself
	 * again with inSampleSize set to errorCount + 1. The first failure decodes at 2, halving each
	 * side, and the second at 3. An IOException returns null, and the stream is closed in finally
	 * on every path.
	 */
	public Bitmap getRemoteImage(URL url)  {
		InputStream is = null; Bitmap bitmap = null;
		try {
			HttpURLConnection conn =(HttpURLConnection) url.openConnection();
			conn.setDoInput(true); conn.connect();
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is, null, options);

		} catch (OutOfMemoryError e) {
			errorCount++;
			options.inSampleSize = errorCount+1;
			recycleBitmap(bitmap);
			bitmap = getRemoteImage(url);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try { is.close();
				} catch (IOException e) { e.printStackTrace(); } }
		} return bitmap;
	}
	public void recycleBitmap(Bitmap bm) {
		if (bm != null) { bm.recycle(); } }
	private void showLoadingDialog() {
		LoadingDialog.showLoading(this); }
	private void hideLoadingDialog() {
		LoadingDialog.hideLoading(); }
	/**
	 * Every touch goes to the gesture detector and then to MoveView before normal dispatch.
	 * FlipperListener returns false from onFling, so it consumes no fling.
	 */
	@Override public boolean dispatchTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		moveView.setMoveViewOnTouchListener();
		return super.dispatchTouchEvent(event); }
	private class FlipperListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}
	/**
	 * The view comes in as the parameter, and its tag holds the URL that setImage stored.
	 */
	public class AsyncDownloadTask extends AsyncTask<ImageView, Void, Bitmap> {
		private ImageView imageView;
		@Override protected Bitmap doInBackground(ImageView... image) {
			imageView = image[0];
			return getRemoteImage((URL) imageView.getTag());
		}
		@Override protected void onPostExecute(Bitmap result) {
			hideLoadingDialog();
			// The retry counter goes back to zero, but inSampleSize on options keeps the last
			// value getRemoteImage gave it.
			errorCount = 0;
			imageView.setImageBitmap(result);
			flipper.addView(imageView);
			// After the first image, a new one is shown by flipping to it and removing the old
			// view at index 0, which leaves one child in the flipper.
			if(isFirstImage==false){
				flipper.showNext();
				flipper.removeViewAt(0);
			}
			isFirstImage = false;
			super.onPostExecute(result);
		}
	}


}
