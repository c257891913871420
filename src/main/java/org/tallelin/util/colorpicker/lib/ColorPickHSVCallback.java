package org.tallelin.util.colorpicker.lib;

// 色選択のコールバック
public interface ColorPickHSVCallback {
	// 色が選択されたら呼び出される
	public void onChangeColor(float[] hsv);
}
