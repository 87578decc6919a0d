package com.google.extra;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Offers the WeChat and Alipay choices for one fee item. A choice is shown only once it has a
 * listener.
 */
public class DiscountDailog extends Dialog
{
	private TextView mGiftView;
	private Button mWxButton;
	private Button mZfbButton;

	/**
	 * @param price in fen, shown in yuan
	 */
	public DiscountDailog(Context context, int price, String desc)
	{
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView descView = new TextView(context);
		descView.setText(desc + "  ￥" + String.format("%.2f", price / 100.0f));
		layout.addView(descView);
		mGiftView = new TextView(context);
		mGiftView.setVisibility(View.GONE);
		layout.addView(mGiftView);
		mWxButton = addChoice(layout, "微信支付");
		mZfbButton = addChoice(layout, "支付宝支付");
		setContentView(layout);
	}

	private Button addChoice(LinearLayout layout, String text)
	{
		Button button = new Button(getContext());
		button.setText(text);
		button.setVisibility(View.GONE);
		layout.addView(button);
		return button;
	}

	/**
	 * @param percent the extra coins given, in percent
	 */
	public void setGiftPercent(float percent)
	{
		if (percent > 0) {
			mGiftView.setText("额外赠送" + percent + "%");
			mGiftView.setVisibility(View.VISIBLE);
		}
	}

	public void setWxClickListener(View.OnClickListener listener)
	{
		mWxButton.setOnClickListener(listener);
		mWxButton.setVisibility(View.VISIBLE);
	}

	public void setZfbClickListener(View.OnClickListener listener)
	{
		mZfbButton.setOnClickListener(listener);
		mZfbButton.setVisibility(View.VISIBLE);
	}
}
