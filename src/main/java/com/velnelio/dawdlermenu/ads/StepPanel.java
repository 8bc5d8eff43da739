/*
 * Builds a step-by-step instruction screen in a caller-supplied container from a StepPanel
 * descriptor whose fields hold resource ids. populate appends, in this order, a header, an
 * optional notes section, ad slots, a numbered list parsed from one method string, an optional
 * attention section and a closing declaration view. Each private create method inflates one row
 * layout through a static LayoutInflater that ensureInflater keeps bound to the latest context.
 * The number of ad slots depends on the integer stored under preference "a2" and on whether the
 * device is on Wi-Fi.
 */
package com.velnelio.dawdlermenu.ads;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnelio.dawdlermenu.R;
import com.velnelio.dawdlermenu.d.AppUtils;
import com.velnelio.dawdlermenu.util.Utils;

import java.io.Serializable;

public class StepPanel implements Serializable
{
	/**
	 * Resource ids default to -1 for not set: a -1 title leaves the header text as inflated, a -1
	 * icon hides the header image, and a -1 notes or attention id drops that section.
	 */
	public int level = -1;
	public int titleResId = -1;
	public int iconResId = -1;
	public int noteResId = -1;
	public int methodResId = -1;
	public int attentionResId = -1;
	public int materialResId = -1;

	public StepPanel()
	{
		level = -1;
		titleResId = -1;
		iconResId = -1;
		noteResId = -1;
		methodResId = -1;
		attentionResId = -1;
		materialResId = -1;
	}

	/**
	 * Shared by every create method and reused only while it belongs to the context passed in.
	 */
	private static LayoutInflater inflater = null;
	static private View createStartView(Context ctx, ViewGroup parent, int title, int icon)
	{
		ensureInflater(ctx);
		View view = inflater.inflate(R.layout.step_item_start, parent, false);
		TextView text = view.findViewById(R.id.step_item_start_text);
		ImageView image = view.findViewById(R.id.step_item_start_image);
		try
		{
			if (title != -1) text.setText(ctx.getResources().getString(title));
		}
		catch (Resources.NotFoundException ex)
		{
		}
		if (icon == -1)
		{
			image.setVisibility(View.GONE);
		}
		else
		{
			image.setImageResource(icon);
		}
		return view;
	}

	/**
	 * Inflates one numbered step row: the content text, an optional picture that is hidden at -1,
	 * and a number badge chosen from serial.
	 */
	static private View createSortView(Context ctx, ViewGroup parent, int serial, String content, int image)
	{
		ensureInflater(ctx);		
		View view = inflater.inflate(R.layout.step_item_sort, parent, false);
		TextView text = view.findViewById(R.id.step_item_sort_text);
		ImageView imageView = view.findViewById(R.id.step_item_sort_image);
		ImageView serialView = view.findViewById(R.id.step_item_sort_serial_image);
		try
		{
			if (content != null) text.setText(content);
		}
		catch (Exception ex)
		{
		}
		if (image == -1)
		{
			imageView.setVisibility(View.GONE);
		}
		else
		{
			imageView.setImageResource(image);
		}
		// Only 20 badge drawables exist, so serial is reduced modulo 21: step 3 gets step_03, step
		// 21 becomes 0, matches no case and keeps the step_01 default, and step 23 becomes 2 and
		// gets step_02.
		serial = serial % 21;
		int res = R.drawable.step_01;
		
		switch (serial)
		{
			case 1:
				res = R.drawable.step_01;
				break;
			case 2:
				res = R.drawable.step_02;
				break;
			case 3:
				res = R.drawable.step_03;
				break;
			case 4:
				res = R.drawable.step_04;
				break;
			case 5:
				res = R.drawable.step_05;
				break;
			case 6:
				res = R.drawable.step_06;
				break;
			case 7:
				res = R.drawable.step_07;
				break;
			case 8:
				res = R.drawable.step_08;
				break;
			case 9:
				res = R.drawable.step_09;
				break;
			case 10:
				res = R.drawable.step_10;
				break;
			case 11:
				res = R.drawable.step_11;
				break;
			case 12:
				res = R.drawable.step_12;
				break;
			case 13:
				res = R.drawable.step_13;
				break;
			case 14:
				res = R.drawable.step_14;
				break;
			case 15:
				res = R.drawable.step_15;
				break;
			case 16:
				res = R.drawable.step_16;
				break;
			case 17:
				res = R.drawable.step_17;
				break;
			case 18:
				res = R.drawable.step_18;
				break;
			case 19:
				res = R.drawable.step_19;
				break;
			case 20:
				res = R.drawable.step_20;
				break;				
		}
		serialView.setImageResource(res);
		return view;
	}

	static private View createNoSortView(Context ctx, ViewGroup parent, int noSort)
	{
		ensureInflater(ctx);
		View view = inflater.inflate(R.layout.step_item_nosort, parent, false);
		TextView text = view.findViewById(R.id.step_item_nosort_text);
		try
		{
			if (noSort != -1) text.setText(ctx.getResources().getString(noSort));
		}
		catch (Resources.NotFoundException ex)
		{
		}
		return view;
	}

	static private View createTitleView(Context ctx, ViewGroup parent, int title)
	{
		ensureInflater(ctx);
		View view = inflater.inflate(R.layout.step_item_title, parent, false);
		TextView text = view.findViewById(R.id.step_item_title_text);
		try
		{
			if (title != -1) text.setText(ctx.getResources().getString(title));
		}
		catch (Resources.NotFoundException ex)
		{
		}
		return view;
	}

	static private View createDeclarationView(Context ctx, ViewGroup parent)
	{
		ensureInflater(ctx);
		View view = inflater.inflate(R.layout.step_item_declaration, parent, false);
		return view;
	}

	/**
	 * Fetches a new inflater whenever the cached one was made for a different context, so rows are
	 * inflated with the caller's resources rather than those of an earlier caller.
	 */
	static private void ensureInflater(Context ctx)
	{
		if (inflater == null || inflater.getContext() != ctx)
		{
			inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	/**
	 * Does nothing when any argument is null; views are added in call order, so the order of the
	 * blocks below is the order on screen.
	 */
	static public void populate(Context ctx, ViewGroup container, StepPanel step)
	{
		if (step == null || container == null || ctx == null)
		{
			return;
		}
		String preStep = null;
		// Ad level: 0, the default, shows no ads; above 0 adds a slot after the notes; above 1
		// adds one after the steps on Wi-Fi; above 2 also adds one at the fifth step on Wi-Fi.
		int adKey = Prefs.getInt(ctx, "a2", 0);
		View header = StepPanel.createStartView(ctx, container, step.titleResId, step.iconResId);
		if (header != null)
		{
			container.addView(header);
		}

		if (step.noteResId != -1)
		{
			preStep = ctx.getString(step.noteResId);
			if (preStep != null && preStep.length() > 0)
			{
				View stepTitle = StepPanel.createTitleView(ctx, container, R.string.step_daterial_title);
				if (stepTitle != null) container.addView(stepTitle);
				View stepBegin = StepPanel.createNoSortView(ctx, container, step.noteResId);
				if (stepBegin != null) container.addView(stepBegin);
			}
		}

		if (adKey > 0)
		{
			LinearLayout ads = AdManager.inflateAdLayout(ctx, container);
			if (ads != null) container.addView(ads);
		}
		
		View stepDetailTitle = StepPanel.createTitleView(ctx, container, R.string.step_method_title);
		if (stepDetailTitle != null) container.addView(stepDetailTitle);
		
		// Unlike notes and attention, the method string is read without a -1 check, so methodResId
		// must name an existing string or getString throws.
		preStep = ctx.getString(step.methodResId);
		if (preStep != null && preStep.length() > 0)
		{
			// steps are separated by "#@#"; an optional image name sits between "#$#" and "$#$"
			int start = 0;
			int next = 0;
			int nCount = 0;
			int nText = 0;
			int nImage = 0;
			String sub = null;
			View sortEntry = null;
			do
			{
				next = preStep.indexOf("#@#", start);
				sub = null;
				// The first pass runs with start at 0 and never builds a segment, so only text
				// after a "#@#" separator becomes a step: "#@#Boil#$#pot$#$#@#Serve" gives "Boil"
				// with drawable "pot", then "Serve", and text before the first separator is
				// dropped.
				if (start > 0 && next != -1)
				{
					sub = preStep.substring(start, next);
				}
				else if (start > 0 && next == -1)
				{
					sub = preStep.substring(start);
				}
				// Segments of three characters or fewer are skipped and do not advance the step
				// number.
				if (sub != null && sub.length() > 3)
				{
					nCount++;
					nText = sub.indexOf("#$#");
					nImage = sub.indexOf("$#$");
					int imageRes = -1;
					String text = nText == -1 ? sub : sub.substring(0, nText);
					if (nText != -1 && nImage != -1)
					{
						String imgName = sub.substring(nText + 3, nImage);
						imageRes = AppUtils.getDrawableId(ctx, imgName);
					}
					sortEntry = createSortView(ctx, container, nCount, text, imageRes);
					if (sortEntry != null) container.addView(sortEntry);
				}
				
				if (nCount == 5 && Utils.isWifi(ctx) && adKey > 2)
				{
					LinearLayout ads = AdManager.inflateAdLayout(ctx, container);
					if (ads != null) container.addView(ads);
				}
				// Moves past the three-character separator; when next is -1 the loop ends before
				// this start is used.
				start = next + 3;
			}
			while (next != -1);
		}

		if (Utils.isWifi(ctx) && adKey > 1)
		{
			LinearLayout ads = AdManager.inflateAdLayout(ctx, container);
			if (ads != null) container.addView(ads);
		}

		if (step.attentionResId != -1)
		{
			preStep = ctx.getString(step.attentionResId);
			if (preStep != null && preStep.length() > 0)
			{
				View stepAttentionTitle = StepPanel.createTitleView(ctx, container, R.string.step_attenation_title);
				if (stepAttentionTitle != null) container.addView(stepAttentionTitle);
				View stepAttentionDetail = StepPanel.createNoSortView(ctx, container, step.attentionResId);
				if (stepAttentionDetail != null) container.addView(stepAttentionDetail);
			}
		}
		
		View decl = StepPanel.createDeclarationView(ctx, container);
		if (decl != null) container.addView(decl);
	}
}
