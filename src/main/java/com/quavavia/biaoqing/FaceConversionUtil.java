/*
 * Returns a SpannableString in which [emoji_N] codes show as square images. The lazily created
 * singleton holds no per-call state. getExpressionString finds each code with PATTERN, and when N
 * is 1 to 20 it covers the code's characters with an ImageSpan of EMOJI[N - 1].
 */
package com.quavavia.biaoqing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.quavavia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的表情代码 [emoji_N]（N 为 1~20）转换成表情图片
 */
public class FaceConversionUtil {

	private static FaceConversionUtil instance;
	/** 表情图片，下标0对应[emoji_1] */
	private static final int[] EMOJI = { R.drawable.emoji_1, R.drawable.emoji_2,
			R.drawable.emoji_3, R.drawable.emoji_4, R.drawable.emoji_5,
			R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8,
			R.drawable.emoji_9, R.drawable.emoji_10, R.drawable.emoji_11,
			R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14,
			R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17,
			R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20 };
	private static final Pattern PATTERN = Pattern.compile("\\[emoji_(\\d+)\\]");

	public static FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** 得到带表情图片的文字 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		// 20dp in pixels; at a density of 3.0, each image is 60 by 60.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = PATTERN.matcher(str);
		while (matcher.find()) {
			int n = Integer.parseInt(matcher.group(1));
			// Codes outside the range, such as [emoji_0] or [emoji_21], stay as plain text. A
			// digit run too long for an int makes parseInt throw.
			if (n >= 1 && n <= EMOJI.length) {
				Drawable drawable = context.getResources().getDrawable(EMOJI[n - 1]);
				drawable.setBounds(0, 0, size, size);
				// The span only covers the characters, so the underlying string still contains the
				// code, as toString shows.
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
