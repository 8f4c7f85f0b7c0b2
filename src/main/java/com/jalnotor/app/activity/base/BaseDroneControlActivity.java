/*
 * Base activity that adds the control layout, turns touches on the joystick area into two floating
 * joysticks, and runs a background thread that sends a 15-int control frame through CMDSendUtil
 * every 50 ms. The touch listener records which pointer index drives which stick
 * (leftPoint/rightPoint, firstFinger/secondFinger). The sender thread reads each stick through the
 * channel getters, and model decides which stick feeds which channel. Touches are handled only
 * while isGame is true, and frames are sent only while isOn is true and isStopSend is false;
 * setGame sets both of these together. onDestroy raises the stop flags and disconnects.
 */
package com.jalnotor.app.activity.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dash.Const;
import com.jalnotor.app.R;
import com.jalnotor.app.utils.CMDSendUtil;
import com.jalnotor.app.utils.ControlUtil;
import com.jalnotor.app.view.JoystickControlView;

public class BaseDroneControlActivity extends BaseGPSActivity {

	JoystickControlView JoystickControlViewLeft;
	JoystickControlView JoystickControlViewRight;
	ImageView iv_bg;
	public RelativeLayout layout_base_content;
	RelativeLayout layout_joystick_control;
	/**
	 * Read on the sender thread, hence volatile; it changes only in setGame and onDestroy.
	 */
	volatile boolean isOn;
	/**
	 * Counts loop passes spent disconnected; a connect attempt is made on every 200th pass, about
	 * every 10 s at 50 ms per pass.
	 */
	int reconnectCount = 0;
	boolean isConnect;
	/**
	 * isStopThread ends the sender loop, while isStopSend only skips sending; both are written on
	 * the UI thread and read on the sender thread.
	 */
	volatile boolean isStopSend, isStopThread;
	/**
	 * Scales the elevator and aileron ranges: 1 gives round(0)..round(127) = 0..127, while 2 gives
	 * -63..191, which adjust later clamps to 0..127.
	 */
	int speeds = 1;
	boolean isPath = false; // 是否为航点模式
	/**
	 * Picks the stick layout: 1 and 3 take elevator from the left Y axis and throttle from the
	 * right; 2 and 4 swap them. Rudder and aileron pair up the other way.
	 */
	int model = 1;
	
    private boolean isGame = false;

    public boolean isGame() {
        return isGame;
    }

    /**
     * Turning game mode on also enables sending, and turning it off stops frames.
     */
    public void setGame(boolean isGame) {
        this.isGame = isGame;
        if (isGame) {
            isOn = true;
        } else {
            isOn = false;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated without a parent, so the root's layout attributes are not applied before it is
		// added to rtLayoutPreView.
		View layout = getLayoutInflater().inflate(R.layout.activity_base, null);

		hideUI();
		rtLayoutPreView.addView(layout);

		Const.setCustomerID("0x46525F014600");
		Const.setFileFolder("Ophelia GPS", "Ophelia GPS_video", "Ophelia GPS_image");
		// These fields must be set before setOnTouchListener and sendCommand, because both read
		// the joystick views.
		JoystickControlViewLeft = (JoystickControlView) findViewById(R.id.JoystickControlViewLeft);
		JoystickControlViewRight = (JoystickControlView) findViewById(R.id.JoystickControlViewRight);
		layout_joystick_control = (RelativeLayout) findViewById(R.id.layout_joystick_control);
		layout_base_content = (RelativeLayout) findViewById(R.id.layout_base_content);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		setOnTouchListener();
		sendCommand();
	}
	
	@Override
	public void callBack_loading() {
		super.callBack_loading();
	}

	@Override
	public void callBack_loadEnd(boolean isSuccess) {
		super.callBack_loadEnd(isSuccess);
		// The background is hidden whether or not loading succeeded.
		iv_bg.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Raising both flags lets the sender loop exit at its next check, within about one 50 ms
		// pass.
		isStopSend = true;
		isStopThread = true;
		isOn = false;
		CMDSendUtil.disconnect();
		Log.d("test", "MainActivity  onDestroy");
		System.gc();
	}

	/**
	 * Draws num centred on a marker icon; copy(..., true) gives a mutable bitmap, which Canvas
	 * needs in order to draw on it.
	 */
	protected Bitmap getMarkerBitmap(int num) {
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wp_map).copy(Bitmap.Config.ARGB_8888, true);

		final Bitmap bitmapClip = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());

		Canvas mCanvas = new Canvas(bitmapClip);
		TextPaint mPaint = new TextPaint();

		mPaint.setTextSize(35);
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		mPaint.setTextAlign(Paint.Align.CENTER);

		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		// Centres the text box vertically and converts to a baseline: with height 100, fontHeight
		// 40 and bottom 9, the baseline is 100 - 30 - 9 = 61.
		float textBaseY = bitmapClip.getHeight() - (bitmapClip.getHeight() - fontHeight) / 2 - fontMetrics.bottom;
		mPaint.setColor(getResources().getColor(R.color.pointTextColor));
		mCanvas.drawText("" + num, (bitmapClip.getWidth()/2), textBaseY, mPaint);

		return bitmapClip;
	}

	/**
	 * LEFT/RIGHT tag the stick each finger holds; leftPoint/rightPoint are the MotionEvent pointer
	 * indexes each stick reads.
	 */
	final int LEFT = 1;
	final int RIGHT = 2;
	int leftPoint = 0, rightPoint = 0;
	int firstFinger = 0, secondFinger = 0;

	public void setOnTouchListener() {
		layout_joystick_control.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false outside game mode leaves the touch unconsumed.
				if (!isGame) {
					return false;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 有手指按屏幕
				case MotionEvent.ACTION_DOWN:
					// The first finger picks a stick by screen half, and the stick is moved so its
					// centre sits under the finger.
					if (event.getX() < (rtPresenter.getScreenWidth()/2)) {
						leftPoint = 0;
						JoystickControlViewLeft.setTranslationX(event.getX() + 0 - JoystickControlViewLeft.getWidth() / 2);
						JoystickControlViewLeft.setTranslationY(event.getY() + 0 - JoystickControlViewLeft.getHeight() / 2);
						JoystickControlViewLeft.setVisibility(View.VISIBLE);
						JoystickControlViewLeft.onTouchEventByPoint(event, leftPoint);
						firstFinger = LEFT;
					} else {
						rightPoint = 0;
						JoystickControlViewRight.setTranslationX(event.getX() + 0 - JoystickControlViewRight.getWidth() / 2);
						JoystickControlViewRight.setTranslationY(event.getY() + 0 - JoystickControlViewRight.getHeight() / 2);
						JoystickControlViewRight.setVisibility(View.VISIBLE);
						JoystickControlViewRight.onTouchEventByPoint(event, rightPoint);
						firstFinger = RIGHT;
					}
					break;
				// 有非主要的手指按下屏幕
				case MotionEvent.ACTION_POINTER_DOWN:
					// 当已经存在一个摇杆被触屏，则第二个摇杆判断为另一侧的触屏
					if (JoystickControlViewLeft.getVisibility() == View.VISIBLE) {
						// Only pointer index 1 is checked, and it must land on the opposite half;
						// on the same half it gets no stick.
						if (event.getX(1) > (rtPresenter.getScreenWidth()/2)) {
							rightPoint = 1;
							JoystickControlViewRight.setTranslationX(event.getX(rightPoint) + 0 - JoystickControlViewRight.getWidth() / 2);
							JoystickControlViewRight.setTranslationY(event.getY(rightPoint) + 0 - JoystickControlViewRight.getHeight() / 2);
							JoystickControlViewRight.setVisibility(View.VISIBLE);
							JoystickControlViewRight.onTouchEventByPoint(event, rightPoint);
							secondFinger = RIGHT;
						}
					} else {
						if (event.getX(1) < rtPresenter.getScreenWidth()/2) {
							leftPoint = 1;
							JoystickControlViewLeft.setTranslationX(event.getX(leftPoint) + 0 - JoystickControlViewLeft.getWidth() / 2);
							JoystickControlViewLeft.setTranslationY(event.getY(leftPoint) + 0 - JoystickControlViewLeft.getHeight() / 2);
							JoystickControlViewLeft.setVisibility(View.VISIBLE);
							JoystickControlViewLeft.onTouchEventByPoint(event, leftPoint);
							secondFinger = LEFT;
						}
					}
					break;
				// 手离开屏幕
				case MotionEvent.ACTION_UP:
					// Lifting the last finger hides and resets both sticks.
					JoystickControlViewRight.setVisibility(View.INVISIBLE);
					JoystickControlViewLeft.setVisibility(View.INVISIBLE);
					JoystickControlViewRight.reset();
					JoystickControlViewLeft.reset();
					break;
				// 有非主要的手指离开屏幕
				case MotionEvent.ACTION_POINTER_UP:
					leftPoint = 0;
					rightPoint = 0;
					// pointerId = 0表示主要接触摇杆 1表示副接触摇杆
					int pointerId = (event.getAction() & 0xff00) >>> 8;
					Log.d("test", "---pointerId=" + pointerId);
					if (pointerId == 0) {
						if (firstFinger == LEFT) {
							JoystickControlViewLeft.setVisibility(View.INVISIBLE);
							JoystickControlViewLeft.reset();
						} else {
							JoystickControlViewRight.setVisibility(View.INVISIBLE);
							JoystickControlViewRight.reset();
						}
					} else {
						if (secondFinger == LEFT) {
							JoystickControlViewLeft.setVisibility(View.INVISIBLE);
							JoystickControlViewLeft.reset();
						} else {
							JoystickControlViewRight.setVisibility(View.INVISIBLE);
							JoystickControlViewRight.reset();
						}
					}
					break;
				// 手在屏幕移动
				case MotionEvent.ACTION_MOVE:
					// With two pointers each stick reads its own index; with one, the visible
					// stick reads index 0, left first.
					if (event.getPointerCount() > 1) {// 多点触控
						JoystickControlViewRight.onTouchEventByPoint(event, rightPoint);
						JoystickControlViewLeft.onTouchEventByPoint(event, leftPoint);
					} else {
						if (JoystickControlViewLeft.getVisibility() == View.VISIBLE)
							JoystickControlViewLeft.onTouchEventByPoint(event, 0);
						else if (JoystickControlViewRight.getVisibility() == View.VISIBLE)
							JoystickControlViewRight.onTouchEventByPoint(event, 0);
					}
					break;
				}
				return true;
			}
		});
	}

	public void sendCommand() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] PD;
				PD = new int[15];
				while (!isStopThread) {
					try {
						// Paces the loop at about 20 frames per second; an interrupt is ignored
						// and the loop goes on.
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}

					if (!isStopSend && isOn) {
						if (!CMDSendUtil.isConnected()) {
							// While disconnected nothing is sent; connect() is tried on pass 0 and
							// every 200th pass after it, then the pass ends.
							if (reconnectCount % 200 == 0) {
								boolean conn_result = CMDSendUtil.connect();
								System.out.println("重连:" + conn_result);
							} else if (reconnectCount % 10000 == 0) {
								System.gc();
							}
							reconnectCount++;
							continue;
						}
						// 对PD进行赋值
						PD[1] = 0x0ff;
						PD[2] = 0x02;

						// Frame layout: 3 is throttle, 4 rudder, 5 elevator, 6 aileron, 7-10
						// trims, and 11-13 flags; PD[0] is never assigned and stays 0.
						PD[3] = getThroValue();
						PD[4] = adjust(getRuddValue());
						PD[5] = adjust(getElevValue());
						PD[6] = adjust(getAileValue());

						PD[7] = getThroTrimValue();
						PD[8] = getAileTrimValue();
						PD[9] = getElevTrimValue();
						PD[10] = getRuddTrimValue();

						PD[11] = ControlUtil.CONTROL_FLAG;
						PD[12] = ControlUtil.CONTROL_FLAG2;

						// Stick corners act as commands: elevator 0 with throttle 127 sets up in
						// models 1/2 and stop in 3/4, the opposite corner does the reverse, and
						// any other position clears both. PD[13] is read only after these calls.
						if (PD[5] == 0 && PD[3] == 127) { // 下摇杆滑上 为起飞操作
							if (model == 1 || model == 2) {
								ControlUtil.setUp(true);
							} else if (model == 3 || model == 4) {
								ControlUtil.setStop(true);
							}
						} else if (PD[5] == 127 && PD[3] == 0) {
							if (model == 1 || model == 2) {
								ControlUtil.setStop(true);
							} else if (model == 3 || model == 4) {
								ControlUtil.setUp(true);
							}
						} else {
							ControlUtil.setUp(false);
							ControlUtil.setStop(false);
						}

						PD[13] = ControlUtil.CONTROL_FLAG3;
						// 校验
						PD[14] = (PD[1] + PD[2] + PD[3] + PD[4] + PD[5] + PD[6] + PD[7] + PD[8] + PD[9] + PD[10] + PD[11] + PD[12]) &  0x7F;
						CMDSendUtil.send(PD);
					}
				}
			}
		}).start();
	}

	/**
	 * Clamps to the 0..127 channel range, so 191 becomes 127 and -63 becomes 0.
	 */
	private int adjust(int value) {
		if (value > 127) {
			value = 127;
		}
		if (value < 0) {
			value = 0;
		}
		return value;
	}

	private int getElevValue() {
		if (model == 1 || model == 3) {
			return JoystickControlViewLeft.getYValue(Math.round(63.5f - (63.5f * speeds)), Math.round(63.5f + (63.5f * speeds)));
		} else if (model == 2 || model == 4) {
			return JoystickControlViewRight.getYValue(Math.round(63.5f - (63.5f * speeds)), Math.round(63.5f + (63.5f * speeds)));
		}
		return 64;
	}

	/**
	 * Trim channels are fixed at 32.
	 */
	@SuppressWarnings("unused")
	private int getElevTrimValue() {
		return 32;
	}

	private int getRuddValue() {
    	// Widens the stick range so a middle band reads as centre. maxValue is (int)(127/0.8) =
    	// 158, made odd as 159, which gives middleValue 80 and floatValue 16. Readings from 64 to
    	// 96 become 64, readings above 96 drop by 32 (159 becomes 127), and readings below 64 are
    	// kept, so the result stays within 0..127. In path mode the value stays at 64.
    	double shakePercent = 0.2;
    	int maxValue = (int)(127.0/(1.0-shakePercent));
        if (maxValue%2 != 1) {
        	maxValue += 1;
        }
        int middleValue = maxValue/2+1;
        int floatValue = (maxValue-127)/2;
        int num = 64;
        if (!isPath) {
	        if (model == 1 || model == 2) {
	        	num = JoystickControlViewLeft.getXValue(0, maxValue);
	        } else if (model == 3 || model == 4) {
	        	num = JoystickControlViewRight.getXValue(0, maxValue);
	        }
        }
        // 中间区域视为回中，其余部分压回 0~127 的范围
        if (num <= middleValue+floatValue && num >= middleValue-floatValue) {
        	num = 64;
        } else {
        	if (num > middleValue+floatValue) {
        		num = num - 2*floatValue;
        	}
        }
        return num;
	}

	@SuppressWarnings("unused")
	private int getRuddTrimValue() {
		return 32;
	}

	/**
	 * Throttle uses the full 0..127 range, not scaled by speeds; it returns 64 in path mode or for
	 * any other model.
	 */
	private int getThroValue() {
		if (!isPath) {
			if (model == 1 || model == 3) {
				return JoystickControlViewRight.getYValue(0, 127);
			} else if (model == 2 || model == 4) {
				return JoystickControlViewLeft.getYValue(0, 127);
			}
		}
		return 64;
	}

	/**
	 * Returns 32 for every model.
	 */
	private int getThroTrimValue() {
		if (model == 1 || model == 2 || model == 3) {
		} else if (model == 4) {
		}
		return 32;
	}

	/**
	 * Models 1/2 read aileron from the right stick's X axis and models 3/4 from the left; the
	 * result is clamped by adjust in the sender.
	 */
	private int getAileValue() {
		if (model == 1 || model == 2) {
			return JoystickControlViewRight.getXValue(Math.round(63.5f - (63.5f * speeds)), Math.round(63.5f + (63.5f * speeds)));
		} else if (model == 3 || model == 4) {
			return JoystickControlViewLeft.getXValue(Math.round(63.5f - (63.5f * speeds)),Math.round(63.5f + (63.5f * speeds)));
		}
		return 64;
	}

	@SuppressWarnings("unused")
	private int getAileTrimValue() {
		return 32;
	}

}
