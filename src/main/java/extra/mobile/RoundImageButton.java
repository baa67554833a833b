/*
 * Builds a clickable, focusable button from two white text labels laid side by side on a round
 * background: a large bold one and a smaller plain one. One constructor takes string resource ids
 * for use from code. The other reads the texts from the buttonText1 and buttonText2 layout
 * attributes. The setters change either label's text or color after creation.
 */
package extra.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RoundImageButton extends LinearLayout {
	private TextView mButtonText1 = null;
	private TextView mButtonText2 = null;
	
	/**
	 * The int arguments are string resource ids, not numbers to display, since they go to
	 * TextView.setText(int).
	 */
	public RoundImageButton(Context context, int text1,int text2) {
		super(context);
		
		mButtonText1 = new TextView(context);
		mButtonText2 = new TextView(context);
		
		mButtonText1.setText(text1);
		mButtonText1.setTextColor(Color.WHITE);
		mButtonText1.setPadding(20, 5, 0, 0);
		mButtonText1.setTextSize(30.0f);
		mButtonText1.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		
		mButtonText2.setText(text2);
		mButtonText2.setTextColor(Color.WHITE);
		mButtonText2.setPadding(10, 22, 0, 0);	
		mButtonText2.setTextSize(13.0f);
		mButtonText2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		   
		setClickable(true);
		setFocusable(true);
		
		
		setBackgroundResource(R.drawable.round);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.TOP);
		// With top gravity and baseline alignment off, the second label's larger top padding
		// places the small text lower than the large one instead of on a shared baseline.
		setBaselineAligned(false);
		
		addView(mButtonText1);
		addView(mButtonText2);
	}

	public RoundImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Empty strings are the defaults, so a label whose attribute is missing from the layout
		// shows nothing.
		CharSequence buttonText1 = "";
		CharSequence buttonText2 = "";
		
		mButtonText1 = new TextView(context);
		mButtonText2 = new TextView(context);
		
		mButtonText1.setTextColor(Color.WHITE);
		mButtonText1.setPadding(20, 5, 0, 0);
		mButtonText1.setTextSize(30.0f);
		mButtonText1.setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		
	
		mButtonText2.setTextColor(Color.WHITE);
		mButtonText2.setPadding(10, 22, 0, 0);	
		mButtonText2.setTextSize(13.0f);
		mButtonText2.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageButton);

		// getIndexCount and getIndex cover only the attributes actually set, so unset ones are
		// skipped and keep the empty default.
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			
			switch (attr) {
			case R.styleable.RoundImageButton_buttonText1:
				buttonText1 = a.getText(R.styleable.RoundImageButton_buttonText1);
				break;
			case R.styleable.RoundImageButton_buttonText2:
				buttonText2 = a.getText(R.styleable.RoundImageButton_buttonText2);
				break;
			}
		}
		
		setButtonText1(buttonText1);
		setButtonText2(buttonText2);

		// The TypedArray is released only after both texts have been read, since its values must
		// not be used once it is recycled.
		a.recycle();
		
		setClickable(true);
		setFocusable(true);
		
		setBackgroundResource(R.drawable.round);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.TOP);
		setBaselineAligned(false);
		
		addView(mButtonText1);
		addView(mButtonText2);
	}

	/**
	 * These int overloads take string resource ids; the CharSequence ones below take the text
	 * itself.
	 */
	public void setButtonText1(int text1) {
		mButtonText1.setText(text1);
	}

	public void setButtonText2(int text2) {
		mButtonText2.setText(text2);
	}
	
	public void setButtonText1(CharSequence text1) {
		mButtonText1.setText(text1);
	}

	public void setButtonText2(CharSequence text2) {
		mButtonText2.setText(text2);
	}
	
	/**
	 * Colors are packed ARGB ints such as Color.WHITE, the color both labels start with.
	 */
	public void setButtonText1_color(int color) {
		mButtonText1.setTextColor(color);
	}

	public void setButtonText2_color(int color) {
		mButtonText2.setTextColor(color);
	}
	
}
