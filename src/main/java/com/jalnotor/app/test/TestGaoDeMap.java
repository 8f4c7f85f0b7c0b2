/*
 * A test activity on an AMap MapView. Each tap appends a point, adds a numbered marker and draws a
 * polyline through all points so far. A tap is rejected when the running distance would exceed
 * maxDistance. When isEnableDeleteOne is set, clicking a marker removes its point, recomputes the
 * distance and redraws the line. Buttons clear everything or animate the camera to a fixed point
 * with a location marker. Lifecycle calls are forwarded to mapView.
 */
package com.jalnotor.app.test;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.jalnotor.app.R;

import java.util.ArrayList;
import java.util.List;

public class TestGaoDeMap extends AppCompatActivity implements
		AMap.OnMapClickListener, AMap.OnMapLongClickListener,
		AMap.OnCameraChangeListener, AMap.OnMapTouchListener,
		AMap.OnMarkerClickListener {
	private MapView mapView;
	private AMap aMap;
	private TextView mTapTextView;
	private TextView mCameraTextView;
	private TextView mTouchTextView;

	/**
	 * latLngList and markerList stay index-aligned, so marker i belongs to point i. polylineList
	 * keeps every polyline drawn.
	 */
	List<LatLng> latLngList = new ArrayList<LatLng>(20);
	List<Polyline> polylineList = new ArrayList<Polyline>(20);
	List<Marker> markerList = new ArrayList<Marker>(20);
	Marker locationMarker;
	MyCancelCallback myCancelCallback = new MyCancelCallback();

	// 标识距离
	float distance = 0;
	// 标识最大允许距离
	// 目前以所有点总距离为准
	int maxDistance = 1000000;

	// 是否允许单个删除
	boolean isEnableDeleteOne = false;

	public boolean isEnableDeleteOne() {
		return isEnableDeleteOne;
	}

	public void setEnableDeleteOne(boolean isEnableDeleteOne) {
		this.isEnableDeleteOne = isEnableDeleteOne;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_gaodemap);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);

		findViewById(R.id.btn_clean).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 清除全部
						MapClear();
					}
				});

		findViewById(R.id.btn_clean_one).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 移动到指定点
						MapMoveToPoint(39.90408, 116.3265);
					}
				});

		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Only the first call fetches the map, zooms to level 20 and registers this activity as
		// listener. The text views are looked up on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
			setUpMap();
		}
		mTapTextView = (TextView) findViewById(R.id.tap_text);
		mCameraTextView = (TextView) findViewById(R.id.camera_text);
		mTouchTextView = (TextView) findViewById(R.id.touch_text);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLongClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapTouchListener(this);
		aMap.setOnMarkerClickListener(this);
	}

	/**
	 * 对单击地图事件回调
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		mTapTextView.setText("tapped, point=" + latLng);

		// 处理距离
		float temp = 0;

		// The first point has no predecessor, so it adds nothing to distance. Example: with
		// distance 999,900 and a 200 m segment, the sum 1,000,100 exceeds 1,000,000, so 200 is
		// subtracted back and the point is dropped.
		if (latLngList.size() > 0) {
			temp = AMapUtils.calculateLineDistance(
					latLngList.get(latLngList.size() - 1), latLng);
			distance += temp;

			Log.d("test", "------------distance=" + distance);

			if (distance > maxDistance) {
				distance -= temp;
				Toast.makeText(getApplicationContext(), "已经超过500米",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// 添加点
		latLngList.add(latLng);
		// The icon number is markerList.size() before the add, so markers are labelled 0, 1, 2 and
		// so on.
		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
				.anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(markerList.size()))));
		markerList.add(marker);

		// Each tap draws a fresh polyline through all points without removing earlier ones, so the
		// lines overlap on the map.
		Polyline polyline = aMap
				.addPolyline(new PolylineOptions().addAll(latLngList)
						.width(15).color(Color.argb(255, 20, 200, 199)));

		polylineList.add(polyline);
	}

	/**
	 * 移动到具体点，并放置位置标记
	 */
	public void MapMoveToPoint(double latitude, double longitude) {

		LatLng point = new LatLng(latitude, longitude);

		// 先移除旧的位置标记
		// 第一次进来为空
		if (locationMarker != null)
			locationMarker.remove();
		// 添加到地图
		locationMarker = aMap.addMarker(new MarkerOptions()
				.position(point)
				.anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory
						.fromBitmap(getMarkerBitmap(markerList.size()))));

		// 记录目标点，动画结束或取消后把标记放到该点
		myCancelCallback.setTargetLatlng(point);
		// 用1000ms动画移动镜头到该点
		aMap.animateCamera(CameraUpdateFactory.changeLatLng(point), 1000,
				myCancelCallback);
	}

	/**
	 * 清除地图上所有的点和线和覆盖物
	 */
	public void MapClear() {

		// 数据方面
		if (latLngList != null)
			latLngList.clear();

		// Resetting distance lets new taps count from zero. aMap.clear removes every overlay,
		// including markers, polylines and the location marker.
		if (polylineList != null)
			polylineList.clear();

		if (markerList != null)
			markerList.clear();

		distance = 0;

		// 地图层面
		if (aMap != null)
			aMap.clear();

	}

	/**
	 * 对长按地图事件回调
	 */
	@Override
	public void onMapLongClick(LatLng latLng) {
		mTapTextView.setText("long pressed, point=" + latLng);
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		// 不允许单个点删除则返回
		if (!isEnableDeleteOne)
			return false;

		if (markerList != null) {
			for (int i = 0; i < markerList.size(); i++) {
				Marker markerTemp = markerList.get(i);
				if (markerTemp.equals(marker)) {
					marker.destroy();
					marker.remove();
					markerList.remove(i);

					// Removing the same index from both lists keeps markers and points paired.
					if (latLngList != null)
						latLngList.remove(i);
					// 重新计算剩下的点的总距离
					distance = 0;
					// Sums consecutive segments. For points A, B and C with AB = 100 and BC = 50,
					// removing B leaves distance equal to the direct A-to-C length. The remaining
					// markers keep their old number labels.
					for (int j = 1; j < latLngList.size(); j++)
						distance += AMapUtils.calculateLineDistance(latLngList.get(j - 1), latLngList.get(j));

					// 移除所有旧的折线
					if (polylineList != null) {
						for (int j = 0; j < polylineList.size(); j++) {
							Polyline polyline = polylineList.get(j);

							polyline.remove();
						}
					}

					// 用剩下的点重新画折线
					Polyline polyline = aMap.addPolyline(new PolylineOptions()
							.addAll(latLngList).width(15)
							.color(Color.argb(255, 20, 200, 199)));
					polylineList.add(polyline);

					break;
				}
			}
		}

		return true;
	}

	/**
	 * 生成带编号的标记图标
	 */
	protected Bitmap getMarkerBitmap(int i) {


		Bitmap originBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_wp_map);

		// 复制为可编辑的位图
		Bitmap bitmap = originBitmap.copy(Bitmap.Config.ARGB_8888, true);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight());

		Canvas canvas = new Canvas(bitmap);
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(35.0F);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		textPaint.setTextAlign(Paint.Align.CENTER);

		// 使文字在图片中垂直居中
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float fontHeight = fm.bottom - fm.top;

		// fm.top为负值，所以文字区域高为fm.bottom - fm.top
		float baseLine= bitmap.getHeight() - (bitmap.getHeight() - fontHeight) / 2.0F
				- fm.bottom;

		int fontColor = getResources().getColor(R.color.pointTextColor);

		textPaint.setColor(fontColor);
		// Align.CENTER makes x the horizontal centre of the text, so width / 2 centres the number.
		canvas.drawText(i + "", bitmap.getWidth() / 2, baseLine, textPaint);

		return bitmap;

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		mCameraTextView.setText("onCameraChange:" + cameraPosition.toString());
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		mCameraTextView.setText("onCameraChangeFinish:"
				+ cameraPosition.toString());
		aMap.getProjection().getVisibleRegion();
	}

	@Override
	public void onTouch(MotionEvent event) {
		mTouchTextView.setText("触摸事件：屏幕位置" + event.getX() + " " + event.getY());
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must mirror each activity lifecycle step, as in onPause, onSaveInstanceState
		// and onDestroy below.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * One shared instance, retargeted by each MapMoveToPoint. Both finish and cancel move the
	 * location marker to the target, so an interrupted animation still leaves it at the
	 * destination.
	 */
	class MyCancelCallback implements AMap.CancelableCallback {
		LatLng targetLatlng;

		public void setTargetLatlng(LatLng latlng) {
			targetLatlng = latlng;
		}

		@Override
		public void onFinish() {
			if (locationMarker != null && targetLatlng != null) {
				locationMarker.setPosition(targetLatlng);
			}
		}

		@Override
		public void onCancel() {
			if (locationMarker != null && targetLatlng != null) {
				locationMarker.setPosition(targetLatlng);
			}
		}
	}
}
