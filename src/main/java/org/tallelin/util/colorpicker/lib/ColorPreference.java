/*
 * Shows a color-picking dialog as a preference and saves the chosen color as an int. Picker
 * changes come in through onChangeColor, which writes the hex code into the editor. Edits typed in
 * the editor come in through the TextWatcher methods, which check the text and send the parsed
 * color back to the picker view. Both paths update mSelectedColor, while mInitialColor holds the
 * saved value. onCreateDialogView must run before onBindDialogView, because binding uses the views
 * it looks up.
 */
package org.tallelin.util.colorpicker.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorPreference extends DialogPreference implements ColorPickHSVCallback, TextWatcher {
	private static final String androidns = "http://schemas.android.com/apk/res/android";
	public static final String TAG = "TalleLin";

	private TallelinColorPickerView colorView;

	private View nColor;
	private View pColor;
	private TextView colorCode;
	private TextView colorRGB;
	private TextView colorHSV;
	private TextView colorYUV;
	private float[] HSVcolorCode;
	private int[] YUVcolorCode;
	/**
	 * Zero means the screen density has not been read yet; it is read once, on first dialog
	 * creation, and reused.
	 */
	private int dpi = 0;
	/**
	 * Matches hex digits only, including the empty string, so an emptied field is not rejected.
	 */
	Pattern hexChars = Pattern.compile("[a-fA-F0-9]*");

	private Context mContext;

	private EditText RGBEditor;

	private int mInitialColor; // 保存するカラー値
	private int mSelectedColor; // 選択中の色
	/**
	 * Last editor text that passed hexChars; a rejected edit is reverted to it.
	 */
	String m_PrevRGB = "";

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 初期値保存
		mInitialColor = attrs.getAttributeIntValue(androidns,
				"defaultValue", 0);
		mSelectedColor = mInitialColor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button stores the color; on any other button the stored value and
		// mInitialColor stay unchanged.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (shouldPersist()) {
				mInitialColor = mSelectedColor;
				persistInt(mSelectedColor);
			}
		}
	}

	/**
	 * Multiplies R, G and B by rows 0, 5 and 10 of the 4x5 matrix, then shifts U and V by 127 so
	 * they print as non-negative; white (255,255,255) gives Y=255, U=127, V=127.
	 */
	private int[] convertRGB2YUV(int color) {
		ColorMatrix cm = new ColorMatrix();
		cm.setRGB2YUV();
		float[] yuvArray = cm.getArray();

		float Yfp = yuvArray[0] * Color.red(color) + yuvArray[1]
				* Color.green(color) + yuvArray[2] * Color.blue(color);
		float Ufp = yuvArray[5] * Color.red(color) + yuvArray[6]
				* Color.green(color) + yuvArray[7] * Color.blue(color);
		float Vfp = yuvArray[10] * Color.red(color) + yuvArray[11]
				* Color.green(color) + yuvArray[12] * Color.blue(color);
		int[] returnColor = new int[3];
		returnColor[0] = Math.round(Yfp);
		returnColor[1] = Math.round(Ufp) + 127;
		returnColor[2] = Math.round(Vfp) + 127;
		return returnColor;
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View result = inflater.inflate(R.layout.colorpickerlayout, null);

		HSVcolorCode = new float[3];
		YUVcolorCode = new int[3];

		if (dpi == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			dpi = metrics.densityDpi;
		}

		colorView = (TallelinColorPickerView) result
				.findViewById(R.id.colorView);

		colorCode = (TextView) result.findViewById(R.id.colorCode);
		// The text labels are hidden, but setColorText still fills them.
		colorCode.setVisibility(View.GONE);

		colorRGB = (TextView) result.findViewById(R.id.colorRGB);
		colorRGB.setVisibility(View.GONE);

		colorHSV = (TextView) result.findViewById(R.id.colorHSV);
		colorHSV.setVisibility(View.GONE);
		
		colorYUV = (TextView) result.findViewById(R.id.colorYUV);
		colorYUV.setVisibility(View.GONE);
		
		pColor = result.findViewById(R.id.pColor);
		nColor = result.findViewById(R.id.nColor);
		RGBEditor = (EditText) result.findViewById(R.id.colorCodeRGB);
		RGBEditor.setVisibility(View.VISIBLE);
		RGBEditor.addTextChangedListener(this);
		return result;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		colorView.setColorCallback(this, mSelectedColor, dpi);

		float[] HSV = new float[3];
		Color.colorToHSV(mSelectedColor, HSV);
		// 初期表示
		onChangeColor(HSV);
		nColor.setBackgroundColor(mSelectedColor);
		pColor.setBackgroundColor(mInitialColor);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		if (restore) {
			// When not persisting, the restored color is 0.
			mSelectedColor = shouldPersist() ? getPersistedInt(mInitialColor)
					: 0;
		} else {
			mSelectedColor = (Integer) defaultValue;
		}
		mInitialColor = mSelectedColor;
	}

	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}

	// =========================
	// 以下カラーダイアログ
	// =========================

	@Override
	public void onChangeColor(float[] hsv) {
		mSelectedColor = Color.HSVToColor(hsv);
		// Setting the text fires the TextWatcher; onTextChanged then sees an unchanged RGB and
		// does nothing more.
		RGBEditor.setText(String.format("%02x%02x%02x",
				Color.red(mSelectedColor), Color.green(mSelectedColor),
				Color.blue(mSelectedColor)));
		// Puts the cursor after the six hex digits.
		RGBEditor.setSelection(6);
		// 表示するテキストを変更
		setColorText(hsv);
	}

	private void setColorText(float[] hsv) {
		colorCode.setText(String.format("#%02x%02x%02x",
				Color.red(mSelectedColor), Color.green(mSelectedColor),
				Color.blue(mSelectedColor)));
		colorRGB.setText(String.format("RGB: R=%03d,G=%03d,B=%03d",
				Color.red(mSelectedColor), Color.green(mSelectedColor),
				Color.blue(mSelectedColor)));
		nColor.setBackgroundColor(mSelectedColor);
		nColor.invalidate();
		// Hue is whole degrees; saturation and value are scaled to 0-100 and truncated.
		colorHSV.setText(String.format("HSV: H=%03d,S=%03d,V=%03d", (int) hsv[0],
				(int) (hsv[1] * 100), (int) (hsv[2] * 100)));
		YUVcolorCode = convertRGB2YUV(mSelectedColor);
		colorYUV.setText(String.format("YUV: Y=%03d,U=%03d,V=%03d", YUVcolorCode[0],
				YUVcolorCode[1],YUVcolorCode[2]));
	}

	@Override
	public void afterTextChanged(Editable s) {
		Matcher hexMatch = hexChars.matcher(s);
		// Reverts when the text is not hex, or when it is longer than six characters; the cursor
		// is clamped to the restored text's length.
		if (!hexMatch.matches() && m_PrevRGB.equals(s) == false
				|| s.length() > 6) {
			int position = RGBEditor.getSelectionStart();
			if (position > m_PrevRGB.length())
				position = m_PrevRGB.length();
			// This re-enters the watcher, but the restored text is hex, so it is not reverted
			// again.
			RGBEditor.setText(m_PrevRGB);
			RGBEditor.setSelection(position);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		Matcher hexMatch = hexChars.matcher(s);
		if (hexMatch.matches()) {
			m_PrevRGB = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		try {
			int color = (int) Long.parseLong(s.toString(), 16);
			// Skips when only the text matches the current RGB, so a color set from the picker is
			// not fed back into it.
			if (color != (mSelectedColor & 0x00ffffff)) {
				// Typed codes carry no alpha, so the color is made opaque.
				mSelectedColor = 0xff000000 | color;
				colorView.initView(color);
				float[] HSV = new float[3];
				Color.colorToHSV(color, HSV);
				// 表示するテキストを変更
				setColorText(HSV);
			}
		} catch (Exception e) {
		}
	}
}
