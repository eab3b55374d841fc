package kr.co.cyvotec.naongwscanner.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import kr.co.cyvotec.naongwscanner.common.ImageUtil;
import kr.co.cyvotec.naongwscanner.main.UIScanImageCreator;
import kr.co.cyvotec.util.DisplayUtil;

/**
 * 사진편집화면의 본문 이미지 뷰.
 * Shows the bitmap turned by the rotation value and with the contrast/brightness values; in crop
 * mode it draws the crop area, whose four corners the finger drags.
 */
public class BodyImageView extends ImageView {

	/**
	 * The original file: its path and the bitmap decoded from it (half size, upright), from which
	 * the crop is cut so that the result keeps more pixels than the body-sized display bitmap.
	 */
	public static class BitmapData {
		public String path;
		public Bitmap bitmap;

		public BitmapData(String path) {
			this.path = path;
			this.bitmap = ImageUtil.loadBitmap(path);
		}

		@Override
		public String toString() {
			return "BitmapData path = " + path + ", w = " + (bitmap == null ? 0 : bitmap.getWidth())
					+ ", h = " + (bitmap == null ? 0 : bitmap.getHeight());
		}
	}

	public BitmapData originData;

	// 이미지 주위 여백 (ImageUtil.getScalBitmap 과 같은 값)
	private static final int RESIZE_BODY = 40;
	// 기본 크롭 영역: 이미지 각 변에서 10% 안쪽
	private static final float DEFAULT_AREA_INSET = 0.1f;

	private Bitmap mBitmap;
	private Bitmap mFilterBitmap;
	private int mRotateValue = 0;
	private float mContrast = 1.0f;
	private float mBrightness = 0.0f;

	private int mDispMode = UIScanImageCreator.DISP_IMAGE_CROP_MODE;
	private boolean mIsEditLineSelect = false;
	private RectF mCropRect;
	private int mDragCorner = -1;

	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mShadePaint = new Paint();
	private final int mTouchRadius;
	private final int mMinAreaSize;

	public BodyImageView(Context context) {
		super(context);
		mTouchRadius = DisplayUtil.convertDiptoPix(context, 30);
		mMinAreaSize = DisplayUtil.convertDiptoPix(context, 20);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(DisplayUtil.convertDiptoPix(context, 2));
		mLinePaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		mCornerPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		mShadePaint.setColor(Color.argb(0x80, 0, 0, 0));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A new image is shown as given: its rotation starts at 0, the colour values stay.
		mBitmap = bm;
		mRotateValue = 0;
		updateFilterBitmap();
		setEditLineSelect();
	}

	public void setDispMode(int dispMode) {
		mDispMode = dispMode;
	}

	/**
	 * true: the next setEditLineSelect() makes the whole image the crop area; false: the default
	 * area.
	 */
	public void setIsEditLineSelect(boolean isEditLineSelect) {
		mIsEditLineSelect = isEditLineSelect;
	}

	public void setEditLineSelect() {
		RectF img = getImageRect(mBitmap);
		if (img == null) {
			mCropRect = null;
			return;
		}
		if (!mIsEditLineSelect) {
			img.inset(img.width() * DEFAULT_AREA_INSET, img.height() * DEFAULT_AREA_INSET);
		}
		mCropRect = img;
	}

	// degree: -90 왼쪽, 90 오른쪽
	public void setRotate(int degree) {
		mRotateValue = ((mRotateValue + degree) % 360 + 360) % 360;
	}

	public void setmRotateValue(int rotateValue) {
		mRotateValue = (rotateValue % 360 + 360) % 360;
		setEditLineSelect();
	}

	public void setColorFilter(float contrast, float brightness) {
		mContrast = contrast;
		mBrightness = brightness;
		updateFilterBitmap();
	}

	private boolean isColorChanged() {
		return mContrast != 1.0f || mBrightness != 0.0f;
	}

	private void updateFilterBitmap() {
		ImageUtil.recycle(mFilterBitmap);
		mFilterBitmap = null;
		if (mBitmap != null && !mBitmap.isRecycled() && isColorChanged()) {
			mFilterBitmap = ImageUtil.changeBitmapContrastBrightness(mBitmap, mContrast, mBrightness);
		}
	}

	/**
	 * The image turned and cut to the crop area, taken from the original file's bitmap when that
	 * is the source of the shown image and has more pixels, else from the shown bitmap. Always a
	 * new bitmap.
	 */
	public Bitmap getCompatCropBitmap() {
		if (mBitmap == null || mBitmap.isRecycled()) throw new IllegalStateException("no image");
		Bitmap src = mBitmap;
		if (originData != null && originData.bitmap != null && !originData.bitmap.isRecycled()
				&& originData.bitmap.getWidth() > mBitmap.getWidth()
				&& Math.abs((float) originData.bitmap.getWidth() / originData.bitmap.getHeight()
						- (float) mBitmap.getWidth() / mBitmap.getHeight()) < 0.02f) {
			src = originData.bitmap;
		}
		RectF area = mCropRect != null ? new RectF(mCropRect) : getImageRect(src);
		Matrix inverse = new Matrix();
		getDrawMatrix(src).invert(inverse);
		inverse.mapRect(area);

		int x = Math.max(0, Math.round(area.left));
		int y = Math.max(0, Math.round(area.top));
		int w = Math.max(1, Math.min(src.getWidth(), Math.round(area.right)) - x);
		int h = Math.max(1, Math.min(src.getHeight(), Math.round(area.bottom)) - y);
		x = Math.min(x, src.getWidth() - w);
		y = Math.min(y, src.getHeight() - h);

		Matrix rotate = new Matrix();
		rotate.setRotate(mRotateValue);
		Bitmap out = Bitmap.createBitmap(src, x, y, w, h, rotate, true);
		if (out == src) out = src.copy(Bitmap.Config.ARGB_8888, true);
		return out;
	}

	/**
	 * The shown image with its rotation and colour values, as a new bitmap.
	 */
	public Bitmap getCompatImageBitmap() {
		if (mBitmap == null || mBitmap.isRecycled()) throw new IllegalStateException("no image");
		// mFilterBitmap already holds the colour values (see updateFilterBitmap)
		Bitmap shown = mFilterBitmap != null ? mFilterBitmap : mBitmap;
		return ImageUtil.rotate(shown.copy(Bitmap.Config.ARGB_8888, true), mRotateValue);
	}

	public void bitmapRecycle() {
		ImageUtil.recycle(mBitmap);
		ImageUtil.recycle(mFilterBitmap);
		if (originData != null) ImageUtil.recycle(originData.bitmap);
		mBitmap = null;
		mFilterBitmap = null;
		originData = null;
		mCropRect = null;
	}

	// 회전 후 이미지를 본문 영역(여백 제외)에 맞춰 가운데 놓는 행렬
	private Matrix getDrawMatrix(Bitmap bmp) {
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();
		boolean turned = mRotateValue % 180 != 0;
		float rw = turned ? bh : bw;
		float rh = turned ? bw : bh;
		float scale = Math.min((getWidth() - RESIZE_BODY) / rw, (getHeight() - RESIZE_BODY) / rh);

		Matrix m = new Matrix();
		m.postTranslate(-bw / 2f, -bh / 2f);
		m.postScale(scale, scale);
		m.postRotate(mRotateValue);
		m.postTranslate(getWidth() / 2f, getHeight() / 2f);
		return m;
	}

	private RectF getImageRect(Bitmap bmp) {
		if (bmp == null || bmp.isRecycled() || getWidth() <= RESIZE_BODY || getHeight() <= RESIZE_BODY) return null;
		RectF r = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		getDrawMatrix(bmp).mapRect(r);
		return r;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setEditLineSelect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bmp = mFilterBitmap != null ? mFilterBitmap : mBitmap;
		if (bmp == null || bmp.isRecycled()) return;
		canvas.drawBitmap(bmp, getDrawMatrix(bmp), mBitmapPaint);

		if (mDispMode != UIScanImageCreator.DISP_IMAGE_CROP_MODE || mCropRect == null) return;
		// 크롭 영역 밖은 어둡게, 영역은 선과 네 모서리로 표시
		Path shade = new Path();
		shade.setFillType(Path.FillType.EVEN_ODD);
		shade.addRect(getImageRect(bmp), Path.Direction.CW);
		shade.addRect(mCropRect, Path.Direction.CW);
		canvas.drawPath(shade, mShadePaint);
		canvas.drawRect(mCropRect, mLinePaint);
		float r = mTouchRadius / 3f;
		canvas.drawCircle(mCropRect.left, mCropRect.top, r, mCornerPaint);
		canvas.drawCircle(mCropRect.right, mCropRect.top, r, mCornerPaint);
		canvas.drawCircle(mCropRect.right, mCropRect.bottom, r, mCornerPaint);
		canvas.drawCircle(mCropRect.left, mCropRect.bottom, r, mCornerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDispMode != UIScanImageCreator.DISP_IMAGE_CROP_MODE || mCropRect == null) return super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 0: 왼쪽 위, 1: 오른쪽 위, 2: 오른쪽 아래, 3: 왼쪽 아래
			float[][] corners = {
					{mCropRect.left, mCropRect.top}, {mCropRect.right, mCropRect.top},
					{mCropRect.right, mCropRect.bottom}, {mCropRect.left, mCropRect.bottom}};
			mDragCorner = -1;
			float best = mTouchRadius;
			for (int i = 0; i < corners.length; i++) {
				float d = (float) Math.hypot(x - corners[i][0], y - corners[i][1]);
				if (d <= best) {
					best = d;
					mDragCorner = i;
				}
			}
			if (mDragCorner < 0) return false;
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDragCorner < 0) return false;
			RectF img = getImageRect(mBitmap);
			if (img == null) return false;
			x = Math.max(img.left, Math.min(img.right, x));
			y = Math.max(img.top, Math.min(img.bottom, y));
			if (mDragCorner == 0 || mDragCorner == 3) mCropRect.left = Math.min(x, mCropRect.right - mMinAreaSize);
			else mCropRect.right = Math.max(x, mCropRect.left + mMinAreaSize);
			if (mDragCorner == 0 || mDragCorner == 1) mCropRect.top = Math.min(y, mCropRect.bottom - mMinAreaSize);
			else mCropRect.bottom = Math.max(y, mCropRect.top + mMinAreaSize);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragCorner = -1;
			return true;
		}
		return true;
	}
}
