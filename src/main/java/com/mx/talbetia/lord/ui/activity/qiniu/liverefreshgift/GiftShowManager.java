package com.mx.talbetia.lord.ui.activity.qiniu.liverefreshgift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.obdevel.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * Shows the gifts of a live room one after another in a container, at most
 * {@link #MAX_SHOWN} at a time, each sliding in and staying {@link #SHOW_MS} ms after its last
 * repeat. A gift from the same sender with the same gift id as one on screen (or one waiting)
 * adds to its count instead of queueing again. Gifts added before showGift() wait for it.
 */
public class GiftShowManager {
	public static final int MAX_SHOWN = 2;
	public static final long SHOW_MS = 3000;
	private static final long SLIDE_MS = 300;
	private static final long FADE_MS = 300;

	private final Context context;
	private final LinearLayout container;
	private final LinkedList<GiftVo> waiting = new LinkedList<GiftVo>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public GiftShowManager(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
		container.setOrientation(LinearLayout.VERTICAL);
	}

	/** Starts putting the waiting gifts on screen; later gifts go up as they come. */
	public void showGift() {
		started = true;
		next();
	}

	public void addGift(GiftVo gift) {
		if (gift == null) {
			return;
		}
		int num = Math.max(gift.getNum(), 1);
		for (int i = 0; i < container.getChildCount(); i++) {
			Object tag = container.getChildAt(i).getTag();
			if (tag instanceof Shown && !((Shown) tag).leaving && sameGift(((Shown) tag).gift, gift)) {
				((Shown) tag).repeat(num);
				return;
			}
		}
		for (GiftVo w : waiting) {
			if (sameGift(w, gift)) {
				w.setNum(Math.max(w.getNum(), 1) + num);
				return;
			}
		}
		gift.setNum(num);
		waiting.add(gift);
		next();
	}

	private static boolean sameGift(GiftVo a, GiftVo b) {
		return TextUtils.equals(a.getUserId(), b.getUserId()) && TextUtils.equals(a.getGift_id(), b.getGift_id());
	}

	private void next() {
		while (started && !waiting.isEmpty() && container.getChildCount() < MAX_SHOWN) {
			new Shown(waiting.removeFirst()).enter();
		}
	}

	/** A gift on screen: its row in the container and the timer that takes it away. */
	private class Shown implements Runnable {
		final GiftVo gift;
		final View row;
		final TextView count;
		boolean leaving;

		Shown(GiftVo gift) {
			this.gift = gift;
			row = LayoutInflater.from(context).inflate(R.layout.gift_item, container, false);
			row.setTag(this);
			count = (TextView) row.findViewById(R.id.gift_num);
			((TextView) row.findViewById(R.id.gift_user_name)).setText(gift.getName() == null ? "" : gift.getName());
			((TextView) row.findViewById(R.id.gift_text)).setText(
					context.getString(R.string.live_gift_sent, gift.getGift_name() == null ? "" : gift.getGift_name()));
			loadImage(gift.getUserlogo(), (ImageView) row.findViewById(R.id.gift_user_logo), R.drawable.default_avatar);
			loadImage(gift.getGift_img(), (ImageView) row.findViewById(R.id.gift_img), R.drawable.default_pic);
			showCount();
		}

		void enter() {
			container.addView(row);
			float from = -Math.max(container.getWidth(), 1);
			ObjectAnimator.ofFloat(row, "translationX", from, 0f).setDuration(SLIDE_MS).start();
			handler.postDelayed(this, SHOW_MS);
		}

		void repeat(int num) {
			gift.setNum(gift.getNum() + num);
			showCount();
			AnimatorSet pop = new AnimatorSet();
			pop.playTogether(ObjectAnimator.ofFloat(count, "scaleX", 1.6f, 1f), ObjectAnimator.ofFloat(count, "scaleY", 1.6f, 1f));
			pop.setDuration(SLIDE_MS).start();
			handler.removeCallbacks(this);
			handler.postDelayed(this, SHOW_MS);
		}

		void showCount() {
			count.setText("x" + gift.getNum());
		}

		/** Time is up: fades out, then makes room for the next gift. */
		@Override
		public void run() {
			leaving = true;
			ObjectAnimator fade = ObjectAnimator.ofFloat(row, "alpha", 1f, 0f).setDuration(FADE_MS);
			fade.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					container.removeView(row);
					next();
				}
			});
			fade.start();
		}
	}

	private static void loadImage(String url, ImageView view, int fallback) {
		if (TextUtils.isEmpty(url) || "null".equals(url) || !ImageLoader.getInstance().isInited()) {
			view.setImageResource(fallback);
		} else {
			ImageLoader.getInstance().displayImage(url, view);
		}
	}
}
