package com.mx.talbetia.lord.common.util.flake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mx.obdevel.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 金币飘落动画 (抢购中奖弹窗用)。
 * 每个金币有自己的位置、速度和旋转；onDraw 按两帧间隔推进位置，落出底部后从顶部重新落下。
 * 动画由绘制驱动：运行时每画一帧就请求下一帧，pause() 后停止请求。
 */
public class FlakeView extends View {

	private final ArrayList<Flake> flakes = new ArrayList<Flake>();
	private final Random random = new Random();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Bitmap droid;
	private long prevTime = 0;
	private boolean running = true;

	public FlakeView(Context context) {
		super(context);
		init();
	}

	public FlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		droid = BitmapFactory.decodeResource(getResources(), R.drawable.gold_log);
	}

	/** 加入 n 个金币 */
	public void addFlakes(int quantity) {
		for (int i = 0; i < quantity; ++i) {
			flakes.add(newFlake());
		}
		invalidate();
	}

	/** 暂停动画 */
	public void pause() {
		running = false;
	}

	private Flake newFlake() {
		Flake f = new Flake();
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		f.size = (int) ((5 + random.nextFloat() * 45) * getResources().getDisplayMetrics().density);
		f.x = random.nextFloat() * Math.max(1, w - f.size);
		f.y = -f.size - random.nextFloat() * f.size * 4;
		f.speed = f.size * 2 + random.nextFloat() * f.size * 3;// 像素/秒
		f.rotation = random.nextFloat() * 360 - 180;
		f.rotationSpeed = random.nextFloat() * 90 - 45;
		return f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = System.currentTimeMillis();
		float secs = prevTime == 0 || !running ? 0 : (now - prevTime) / 1000f;
		prevTime = now;
		int h = getHeight();
		for (Flake f : flakes) {
			f.y += f.speed * secs;
			f.rotation += f.rotationSpeed * secs;
			if (f.y > h) {
				// 落出屏幕后从顶部重新开始
				f.y = -f.size;
				f.x = random.nextFloat() * Math.max(1, getWidth() - f.size);
			}
			if (droid != null && f.size > 0) {
				float scale = (float) f.size / droid.getWidth();
				matrix.reset();
				matrix.setScale(scale, scale);
				matrix.postRotate(f.rotation, f.size / 2f, f.size / 2f);
				matrix.postTranslate(f.x, f.y);
				canvas.drawBitmap(droid, matrix, paint);
			}
		}
		if (running && !flakes.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}

	/** 一个金币 */
	static class Flake {
		float x, y;
		float rotation;
		float speed;
		float rotationSpeed;
		int size;
	}
}
