package com.torvero.android.yst.ui.chat.chatcs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情显示：文字里的 "[名称]"（名称见 EMOJI_NAMES，第 N 个对应 emoji_N）换成表情图片。
 * 图片按名称 yst_emoji_N 查找，没有时用 yst_emoji_def；不认识的 "[...]" 保持原文。
 */
public class FaceImageUtils {

	/** 下标 0 对应 emoji_1，与聊天页表情键的 tag 顺序一致 */
	private static final String[] EMOJI_NAMES = {
			"哈哈","微笑","开心","嘻嘻","眨眼","色","飞吻","亲亲","调皮","吐舌",
			"尴尬","嘿嘿","思考","害羞","生气","愁","纠结","伤心","笑哭","流泪",
			"感冒","尴尬汗","恶寒","汗","惊","惊呆","生气了","怒","抓狂","好吃",
			"病了","XXD","恶魔","奸笑","宝宝","女人","天使","外星人","便便","星星",
			"睡觉","嘴唇","强","弱","OK","耶","拜托","鼓掌","肌肉","跳舞",
			"夫妇","女士帽","高跟鞋","长靴","衬衫","裙子","比基尼","手提包","丝带","雨伞",
			"口红","心","心碎","戒指","钻石","脚印","猪","章鱼","鲸鱼","樱花",
			"郁金香","好运","玫瑰","向日葵","叶子","棕榈树","月亮","太阳","云","闪电",
			"下雨","龙卷风","南瓜","幽灵","圣诞老人","礼物","派对","气球","相机","手机",
			"铃铛","钥匙","灯泡","洗澡","吃药","打针","钱","书本","调色板","麦克风",
			"音乐","麻将","足球","滑雪","游泳","咖啡","奶瓶","干杯","刀叉","汉堡",
			"煎蛋","生日","巧克力","棒棒糖","苹果","西瓜","草莓","医院","爱情旅馆","火箭",
			"飞机","高铁","公共汽车","汽车","警车","救护车","自行车","婴儿","十八禁","红叉",
			"红圈","三点钟","中国国旗"
	};

	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/** 返回表情序号（从1开始），不是表情返回 0 */
	private static int getEmojiIndex(String name) {
		for (int i = 0; i < EMOJI_NAMES.length; i++) {
			if (EMOJI_NAMES[i].equals(name)) {
				return i + 1;
			}
		}
		return 0;
	}

	public static CharSequence getImageFromSDCARD(Context context, String text) {
		if (text == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(text);
		try {
			int size = (int) (20 * context.getResources().getDisplayMetrics().density);
			Matcher matcher = EMOJI_PATTERN.matcher(text);
			while (matcher.find()) {
				int index = getEmojiIndex(matcher.group(1));
				if (index == 0) {
					continue;
				}
				int resId = ResUtils.getDrawableId(context, "yst_emoji_" + index);
				if (resId == 0) {
					resId = ResUtils.getDrawableId(context, "yst_emoji_def");
				}
				if (resId == 0) {
					continue;
				}
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			Lg.error(e);
		}
		return spannable;
	}
}
