/*
 * Builds round avatar drawables off the main thread and hands them to the view that hosts the
 * task. Subclasses implement doInBackground. They call loadContactBitmap for one contact or
 * createGroupBitmap for several addresses. Both draw into square bitmaps sized by
 * Dimen.ContactImageHeight, reuse AvatarBitmapCache entries, and fall back to initials or built-in
 * icons. onPostExecute runs on the main thread: it stores the result, puts it or the default
 * picture into the host's progress view, then notifies the host.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ixsarix.uniphone.Dimen;
import com.ixsarix.uniphone.ColorResources;
import com.ixsarix.uniphone.DrawableRes;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.Contact;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AvatarBitmapTask<T> extends AsyncTask<Void,Void,androidx.core.graphics.drawable.RoundedBitmapDrawable> implements app.tasks.ActivationTask<androidx.core.graphics.drawable.RoundedBitmapDrawable,T> {
	private androidx.core.graphics.drawable.RoundedBitmapDrawable result = null;
	/**
	 * These per-task paints take their colors from the host's context in the constructor.
	 * textPaint's size is set again before each text draw, because initials and "+N" badges use
	 * different sizes.
	 */
	private final Paint textPaint = new Paint();
	private final Paint backgroundPaint = new Paint();
	private final Paint borderPaint = new Paint();


	private final Rect textBounds = new Rect();
	/**
	 * Held weakly, so a pending task does not keep its view alive. attach replaces the reference
	 * and detach clears it, after which onPostExecute does nothing.
	 */
	WeakReference<app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable,T>> hostRef;
	final T requestKey;
	/**
	 * Shared by every task: clearPaint has alpha 0 and wipes a new canvas to transparent, and
	 * bitmapPaint draws opaque, filtered and dithered photos scaled into a slot.
	 */
	private static final Paint clearPaint = new Paint();
	private static final Paint bitmapPaint = new Paint();
	private final float density;

	String logTag;

	static {
		clearPaint.setARGB(0, 255, 255, 255);
		clearPaint.setAntiAlias(true);
		bitmapPaint.setARGB(255, 255, 255, 255);
		bitmapPaint.setAntiAlias(true); 
		bitmapPaint.setDither(true);
		bitmapPaint.setFilterBitmap(true);
	}

	/**
	 * Throws InstantiationException when the host has no context, since colors and density come
	 * from it; the avatar views catch and log this.
	 */
	AvatarBitmapTask(app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable,T> host,T requestKey) throws InstantiationException {
		hostRef = new WeakReference<>(host);
		this.requestKey = requestKey;
		Context context = host.getContext();
		if(context == null){
			throw new InstantiationException();
		}

		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(ContextCompat.getColor(context, ColorResources.avatarBackgroundColor));
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(ContextCompat.getColor(context, ColorResources.avatarBorderColor));
		textPaint.setAntiAlias(true);
		textPaint.setSubpixelText(true);
		textPaint.setColor(ContextCompat.getColor(context, ColorResources.avatarContentColor));
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Draws initials centred on a filled circle that covers the whole square. Example: a 100 px
	 * size at density 2 gives radius 50, padding 2 and text size (50 - 2) * 4 / 5 = 38.4. The text
	 * is offset by the centre of its measured bounds, plus one pixel up, so the glyphs rather than
	 * the baseline sit on the circle centre.
	 */
	private Bitmap createInitialsBitmap(Context context, String initials) {
		Resources resources = context.getResources();
		int bitmapSize = resources.getDimensionPixelSize(Dimen.ContactImageHeight);
		float circleRadius = bitmapSize / 2.0F;
		float padding = 1 * density;
		float textSize = (circleRadius - padding) * 4 / 5;
		PointF mCircleCenterPoint = new PointF(circleRadius, circleRadius);
		Bitmap mBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(mBitmap);
		canvas.drawRect(0F, 0F, (float) canvas.getWidth(), (float) canvas.getHeight(), clearPaint);

		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(initials, 0, initials.length(), textBounds);
		canvas.drawCircle(mCircleCenterPoint.x, mCircleCenterPoint.y, circleRadius, backgroundPaint);
		canvas.drawText(initials, mCircleCenterPoint.x - textBounds.centerX(), mCircleCenterPoint.y - textBounds.centerY() - 1.0F, textPaint);
		return mBitmap;
	}

	/**
	 * Returns the centre of the 1-based slot position in a group of groupSize avatars. One avatar
	 * is centred, two go to top-left and bottom-right, and three put one at top centre and two at
	 * the bottom corners. Four or more use the four corners, with later positions in the middle.
	 * Example with size 100 and radius 28, four avatars: (28,28), (72,28), (28,72), (72,72).
	 */
	private PointF getAvatarPosition(int position, int groupSize, float bitmapSize, float mDrawableRadius) {
		switch (groupSize){
			case 1:
				return new PointF(mDrawableRadius, mDrawableRadius);
			case 2:
				switch (position) {
					case 1:
						return new PointF(mDrawableRadius, mDrawableRadius);
					default:
						return new PointF(bitmapSize - mDrawableRadius, bitmapSize - mDrawableRadius);
				}
			case 3:
				switch (position) {
					case 1:
						return new PointF(bitmapSize / 2, mDrawableRadius);
					case 2:
						return new PointF(mDrawableRadius, bitmapSize - mDrawableRadius);
					case 3:
						return new PointF(bitmapSize - mDrawableRadius, bitmapSize - mDrawableRadius);
				}
				break;
			default:
				switch (position) {
					case 1:
						return new PointF(mDrawableRadius, mDrawableRadius);
					case 2:
						return new PointF(bitmapSize - mDrawableRadius, mDrawableRadius);
					case 3:
						return new PointF(mDrawableRadius, bitmapSize - mDrawableRadius);
					case 4:
						return new PointF(bitmapSize - mDrawableRadius, bitmapSize - mDrawableRadius);
					default:
						// the "+N" overflow badge sits in the middle
						return new PointF(bitmapSize / 2, bitmapSize / 2);
				}
		}
		return null;
	}

	/**
	 * Shrinks each avatar as the group grows: 1 keeps the full half-size, 2 gives 0.65, 3 and 4
	 * give 0.6, and any other count, including 0, gives 0.5.
	 */
	private static float getPositionScale(int size){
		switch (size){
			case 1:
				return 1;
			case 2:
				return 0.65f;
			case 3:case 4:
			return 0.6f;
		}
		return 0.5f;
	}

	androidx.core.graphics.drawable.RoundedBitmapDrawable makeCircular(androidx.core.graphics.drawable.RoundedBitmapDrawable drawable){
		drawable.setCircular(true);
		return drawable;
	}

	androidx.core.graphics.drawable.RoundedBitmapDrawable makeRoundedCircular(androidx.core.graphics.drawable.RoundedBitmapDrawable drawable){
		float ny = Math.min(drawable.getMinimumWidth(), drawable.getMinimumHeight()) / 2f;
		drawable.setCornerRadius(ny);
		drawable.setCircular(true);
		return drawable;
	}

	/**
	 * Composes one bitmap for a list of addresses. Every slot's radius comes from
	 * getPositionScale. When there is more than one address, one border width is taken off that
	 * radius and a border circle is drawn first at the full radius, leaving a ring as wide as the
	 * density. Example: size 100, density 2 and four addresses give a radius of 30, drawn avatars
	 * of radius 28 and a text size of 22.4.
	 */
	Bitmap createGroupBitmap(Context context,  ArrayList<String> addresses){
		PointF mAvatarPosition;
		RectF mAvatarRect = new RectF();
		int size = addresses.size();
		int groupSize = addresses.size();
		int bitmapSize = context.getResources().getDimensionPixelSize(Dimen.ContactImageHeight);
		float mCircleRadius = (bitmapSize / 2.0F) * getPositionScale(groupSize);
		float mDrawableRadius = mCircleRadius;
		float mBorderWidth = 1 * density;
		if (groupSize != 1) {
			mDrawableRadius -= mBorderWidth;
		}
		float mTextSize = 4 * mDrawableRadius / 5;
		Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0F, 0F, (float) canvas.getWidth(), (float) canvas.getHeight(), clearPaint);
		if (groupSize == 0) {
			return null;
		}
		int position = 1;
		for (String address : addresses) {
			mAvatarPosition = getAvatarPosition(position, size, bitmapSize, mDrawableRadius);
			float mAvatarPositionX = mAvatarPosition.x;
			float mAvatarPositionY = mAvatarPosition.y;
			mAvatarRect.set(mAvatarPositionX - mDrawableRadius, mAvatarPositionY - mDrawableRadius, mAvatarPositionX + mDrawableRadius, mAvatarPositionY + mDrawableRadius);
			if (groupSize != 1) {
				canvas.drawCircle(mAvatarPosition.x, mAvatarPosition.y, mCircleRadius, borderPaint);
			}
			// With more than five addresses, the fifth slot becomes a "+N" badge counting the
			// addresses not drawn, and drawing stops there; seven addresses show four avatars and
			// "+3".
			if (position == 5 && size > 5) {
				String count = "+" + (size - 5 + 1);
				textPaint.setTextSize(mTextSize);
				textPaint.getTextBounds(count, 0, count.length(), textBounds);
				canvas.drawCircle(mAvatarPosition.x, mAvatarPosition.y, mDrawableRadius, backgroundPaint);
				canvas.drawText(count, mAvatarPosition.x - (float)textBounds.centerX(), mAvatarPosition.y - (float)textBounds.centerY() - 1.0F, textPaint);
				return bitmap;
			}
			Contact contact = ContactLookup.lookupContact(context, address);
			Bitmap mainBitmap = loadContactBitmap(context, contact);
			if (mainBitmap == null) {
				int fallbackId;
				if(contact.getType() == Contact.CONTACT_TYPE_GATE_PHONE){
					fallbackId = DrawableRes.ic_incoming_call_gate_phone;
				} else if(contact.getType() == Contact.CONTACT_TYPE_HOME_ALARM){
					fallbackId = DrawableRes.ic_home_alarm_call;
				} else {
					fallbackId = DrawableRes.default_contact_picture;
				}
				mainBitmap = loadDrawableBitmap(context, fallbackId);
				// A lone address with no photo returns the icon itself, unframed, instead of the
				// composed bitmap.
				if (groupSize == 1) {
					return mainBitmap;
				}
			}
			if (mainBitmap != null) {
				canvas.drawBitmap(mainBitmap, null, mAvatarRect, bitmapPaint);
			}
			position++;
		}
		return bitmap;
	}

	/**
	 * Runs on the shared thread pool, so several avatars load in parallel instead of queueing on
	 * the serial executor.
	 */
	public AvatarBitmapTask<T> startLoading(){
		executeOnExecutor(THREAD_POOL_EXECUTOR);
		return this;
	}

	@Override
	public void attach(app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable,T> listener) {
		hostRef = new WeakReference<>(listener);
	}

	@Override
	public void detach() {
		hostRef.clear();
	}

	@Override
	public T getKey() {
		return requestKey;
	}

	/**
	 * Returns a bitmap for one contact, or null. With a lookup key, a cached bitmap wins.
	 * Otherwise the photo stream is decoded, cropped to a circle and cached under the key. Without
	 * a photo, a contact id other than -1 gets an initials bitmap shared through the cache by
	 * contacts with the same initials; empty initials leave null, and id -1 returns null. With no
	 * lookup key, only gate phone and home alarm contacts get their icon.
	 */
	Bitmap loadContactBitmap(Context context, Contact contact){
		Bitmap bitmap;

		String lookupKey = contact.getLookupKey();
		if(lookupKey.length() > 0) {
			bitmap = AvatarBitmapCache.getBitmap(lookupKey);
			if (bitmap == null) {
				InputStream stream = contact.getContactImageInputStream(context, true);
				if(stream != null) {
					bitmap = makeCircularBitmap(context, BitmapFactory.decodeStream(stream));
					try{
						stream.close();
					} catch (Exception e) {
						UniPhoneLog.e(this.getClass().getName(), e.toString());
					}
					AvatarBitmapCache.putBitmap(lookupKey, lookupKey, bitmap);
				} else {
					if(contact.getContactId() != -1){
						String initials = contact.getInitials();
						if(initials.length() > 0) {
							bitmap = AvatarBitmapCache.getInitialsBitmap(initials);
							if (bitmap == null) {
								bitmap = createInitialsBitmap(context, initials);
								AvatarBitmapCache.putBitmap(lookupKey, initials, bitmap);
							} else {
								// Another contact already produced this initials bitmap, so the
								// lookup key is linked to it instead of a new one being drawn.
								AvatarBitmapCache.linkToInitials(lookupKey, initials);
							}
						}
					} else {
						return null;
					}
				}
			}
		} else {
			int fallbackId;
			if(contact.getType() == Contact.CONTACT_TYPE_GATE_PHONE){
				fallbackId = DrawableRes.ic_incoming_call_gate_phone;
			} else if(contact.getType() == Contact.CONTACT_TYPE_HOME_ALARM){
				fallbackId = DrawableRes.ic_home_alarm_call;
			} else {
				return null;
			}
			bitmap = loadDrawableBitmap(context, fallbackId);
		}
		return bitmap;
	}

	public static Bitmap loadDrawableBitmap(Context context, int drawableResource) {
		Drawable d = ContextCompat.getDrawable(context, drawableResource);
		if(d != null){
			Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
			return bitmap;
		}
		return null;
	}

	/**
	 * Keeps the centre square of the photo and masks it to a circle of the
	 * Dimen.ContactImageHeight size; a 200 x 300 photo keeps rows 50 to 250. The oval is drawn
	 * first and the photo is drawn with SRC_IN, so only pixels inside it stay. The input bitmap is
	 * recycled, so callers must not use it afterwards.
	 */
	private Bitmap makeCircularBitmap(Context context, Bitmap bitmap){
		int curving = context.getResources().getDimensionPixelSize(Dimen.ContactImageHeight);
		Bitmap output = Bitmap.createBitmap(curving, curving, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;

		if (width == height) {
			top = 0;
			bottom = height;
			left = 0;
			right = width;
		} else if (height > width) {
			top = (height - width) / 2;
			bottom = height - top;
			left = 0;
			right = width;
		} else {
			left = (width - height) / 2;
			right = width - left;
			top = 0;
			bottom = height;
		}

		dst_left = 0;
		dst_top = 0;
		dst_right = curving;
		dst_bottom = curving;

		Rect src = new Rect(left, top, right, bottom);
		Rect dst = new Rect(dst_left, dst_top, dst_right, dst_bottom);
		RectF rectF = new RectF(dst);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.RED);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		bitmap.recycle();

		return output;
	}



	@Override
	public androidx.core.graphics.drawable.RoundedBitmapDrawable getResult() {
		return result;
	}

	/**
	 * The result is stored before the host is told, so getResult works inside onTaskComplete. A
	 * null result shows the default contact picture, and the view's scale is reset to 1 before
	 * relayout.
	 */
	@Override
	protected void onPostExecute(androidx.core.graphics.drawable.RoundedBitmapDrawable result) {
		this.result = result;
		app.tasks.TaskListener<androidx.core.graphics.drawable.RoundedBitmapDrawable,T> h = hostRef.get();
		if(h != null){
			View v = h.getTaskProgressView();
			if(v instanceof ImageView) {
				if(result != null){
					((ImageView) v).setImageDrawable(result);
				} else {
					((ImageView) v).setImageResource(DrawableRes.default_contact_picture);
				}
				v.setScaleX(1);
				v.setScaleY(1);
				v.invalidate();
				v.requestLayout();
			}
			h.onTaskComplete(this);
		}
	}
}
