/*
 * Builds a fixed title bar in code: a 50dp clickable image at the left, a centred title, and at
 * the right a horizontal row holding a thin divider, a button and a second 50dp image. The three
 * right-hand views start GONE and become visible only through the setters that give them content,
 * so the XML attributes read in init and later calls from code follow the same visibility rule.
 * Attributes come from one custom namespace, and each is treated as unset when it reads as zero or
 * empty. Click listeners and visibility setters act directly on the child views.
 */
package com.zaltarex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {

	/**
	 * Namespace URI under which every custom XML attribute below is looked up; attributes declared
	 * under any other URI return their defaults and are ignored.
	 */
	private final static String namespace = "http://www.zaltarex.cn";
	
	protected ImageView leftImage;
	protected ImageView rightImage;
	protected Button rightButton;
	protected TextView titleText;
	protected View rightDivider;
	
	public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TitleBar(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Builds the children in a fixed order: left image, title, then the right row, so later
	 * children draw over earlier ones where they overlap. leftOffset is 50dp converted to pixels,
	 * for example 100 px at density 2.0. It sizes the left image, the title margins, the right
	 * image width and the button's minimum width.
	 */
	private void init(AttributeSet attrs){
		int leftOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		leftImage = new ImageView(getContext());
		LayoutParams leftLayoutParams = new LayoutParams(leftOffset, LayoutParams.MATCH_PARENT);
		leftLayoutParams.gravity = Gravity.LEFT;
		leftImage.setLayoutParams(leftLayoutParams);
		leftImage.setClickable(true);
		addView(leftImage);
		
		titleText = new TextView(getContext());
		LayoutParams titleTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleTextLayoutParams.gravity = Gravity.CENTER;
		// Equal margins on both sides keep the title centred on the whole bar even when only one
		// side shows something.
		titleTextLayoutParams.leftMargin = leftOffset;
		titleTextLayoutParams.rightMargin = leftOffset;
		titleText.setLayoutParams(titleTextLayoutParams);
		titleText.setGravity(Gravity.CENTER);
		addView(titleText);
		
		LinearLayout rightLayout = new LinearLayout(getContext());
		LayoutParams rightLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightLayoutParams.gravity = Gravity.RIGHT;
		rightLayout.setLayoutParams(rightLayoutParams);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(rightLayout);
		
		// 0.5dp is truncated to whole pixels: 0 px at density 1.0, and 1 px at both 2.0 and 3.0.
		int dividerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics());
		rightDivider = new View(getContext());
		// The height is integer arithmetic on pixels, dividing before multiplying: 100 px gives
		// 100/5*2 = 40 px, and 131 px gives 26*2 = 52 px.
		LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(dividerOffset, leftOffset/5*2);
		dividerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightDivider.setLayoutParams(dividerLayoutParams);
		rightLayout.addView(rightDivider);
		
		rightButton = new Button(getContext());
		LinearLayout.LayoutParams rightButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightButton.setLayoutParams(rightButtonLayoutParams);
		rightButton.setMinWidth(leftOffset);
		rightButton.setSingleLine();
		rightButton.setGravity(Gravity.CENTER);
		rightLayout.addView(rightButton);
		
		rightImage = new ImageView(getContext());
		LinearLayout.LayoutParams rightImageLayoutParams = new LinearLayout.LayoutParams(leftOffset, LayoutParams.MATCH_PARENT);
		rightImageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		rightImage.setLayoutParams(rightImageLayoutParams);
		rightImage.setClickable(true);
		rightLayout.addView(rightImage);
		
		// These views stay hidden until setRightImageResource gets a non-zero resource or
		// setRightButtonText gets non-empty text. The divider is shown only together with the
		// button.
		rightDivider.setVisibility(GONE);
		rightButton.setVisibility(GONE);
		rightImage.setVisibility(GONE);
		
		if(attrs != null){
			// Padding is read as a plain integer in dp and applied to all four sides; zero or a
			// missing attribute keeps the default padding.
			int padding = attrs.getAttributeIntValue(namespace, "lpadding", 0);
			if(padding != 0){
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
				leftImage.setPadding(pad, pad, pad, pad);
			}
			
			int background = attrs.getAttributeResourceValue(namespace, "lbackground", 0);
			if(background != 0){
				leftImage.setBackgroundResource(background);
			}
			
			int src = attrs.getAttributeResourceValue(namespace, "lsrc", 0);
			if(src != 0){
				setLeftImageResource(src);
			}
			
			padding = attrs.getAttributeIntValue(namespace, "rpadding", 0);
			if(padding != 0){
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
				rightImage.setPadding(pad, pad, pad, pad);
			}
			
			background = attrs.getAttributeResourceValue(namespace, "rbackground", 0);
			if(background != 0){
				rightImage.setBackgroundResource(background);
			}
			
			// setRightImageResource also makes the right image visible, so this attribute alone is
			// enough to reveal it.
			src = attrs.getAttributeResourceValue(namespace, "rsrc", 0);
			if(src != 0){
				setRightImageResource(src);
			}
			
			background = attrs.getAttributeResourceValue(namespace, "bbackground", 0);
			if(background != 0){
				rightButton.setBackgroundResource(background);
			}
			
			// A string resource reference is used first. Otherwise a non-empty value is used as
			// literal text, and an empty value leaves the button hidden.
			String textStr = attrs.getAttributeValue(namespace, "buttonText");
			int textRes = attrs.getAttributeResourceValue(namespace, "buttonText", 0);
			if(textRes != 0){
				setRightButtonText(textRes);
			}else{
				setRightButtonText(textStr);
			}
			
			// Zero means unset for every colour and size here, so a colour value of 0 cannot be
			// applied through these attributes.
			int color = attrs.getAttributeIntValue(namespace, "dividerColor", 0);
			if(color != 0){
				rightDivider.setBackgroundColor(color);
			}
			
			int textSize = attrs.getAttributeIntValue(namespace, "buttonTextSize", 0);
			if(textSize != 0){
				rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			
			color = attrs.getAttributeIntValue(namespace, "buttonTextColor", 0);
			if(color != 0){
				rightButton.setTextColor(color);
			}
			
			textStr = attrs.getAttributeValue(namespace, "title");
			textRes = attrs.getAttributeResourceValue(namespace, "title", 0);
			// Same order as the button text: a string resource wins, then non-empty literal text;
			// otherwise the title stays empty.
			if(textRes != 0){
				setTitle(textRes);
			}else if(!TextUtils.isEmpty(textStr)){
				setTitle(textStr);
			}
			
			textSize = attrs.getAttributeIntValue(namespace, "titleTextSize", 0);
			if(textSize != 0){
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			
			color = attrs.getAttributeIntValue(namespace, "titleTextColor", 0);
			if(color != 0){
				titleText.setTextColor(color);
			}
		}
	}
	
	/**
	 * Unlike the right image, there is no zero check and no visibility change, because the left
	 * image is visible from construction.
	 */
	public void setLeftImageResource(int res){
		leftImage.setImageResource(res);
	}
	
	/**
	 * A zero resource is ignored: it neither clears the drawable nor hides the image, so use
	 * setRightImageVisibility to hide it.
	 */
	public void setRightImageResource(int res){
		if(res != 0){
			rightImage.setVisibility(VISIBLE);
			rightImage.setImageResource(res);
		}
	}
	
	public void setLeftImageClickListener(OnClickListener listener){
		leftImage.setOnClickListener(listener);
	}
	
	public void setRightImageClickListener(OnClickListener listener){
		rightImage.setOnClickListener(listener);
	}
	
	public void setRightButtonClickListener(OnClickListener listener){
		rightButton.setOnClickListener(listener);
	}
	
	/**
	 * Null or empty text does nothing, so earlier text and visibility are kept. Non-empty text
	 * reveals both the divider and the button.
	 */
	public void setRightButtonText(CharSequence text){
		if(!TextUtils.isEmpty(text)){
			rightDivider.setVisibility(VISIBLE);
			rightButton.setVisibility(VISIBLE);
			rightButton.setText(text);
		}
	}
	
	/**
	 * The string is resolved first, so a resource whose value is empty leaves the button hidden,
	 * the same as empty literal text.
	 */
	public void setRightButtonText(int textRes){
		setRightButtonText(getResources().getString(textRes));
	}
	
	public void setLeftImageVisibility(int visibility){
		leftImage.setVisibility(visibility);
	}
	
	public void setRightImageVisibility(int visibility){
		rightImage.setVisibility(visibility);
	}
	
	/**
	 * Affects only the button; the divider keeps its own visibility and is changed with
	 * setRightDividerVisibility.
	 */
	public void setRightButtonVisibility(int visibility){
		rightButton.setVisibility(visibility);
	}
	
	public void setRightDividerVisibility(int visibility){
		rightDivider.setVisibility(visibility);
	}
	
	public void setTitle(String title){
		titleText.setText(title);
	}
	
	public void setTitle(int titleRes){
		titleText.setText(titleRes);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

}
