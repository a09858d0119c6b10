/*
 * Turns Chinese text into one lower-case, toneless pinyin string with pinyin4j, one character at a
 * time, using a single format object set up in the private constructor.
 */
package red.lilu.app;

import android.util.Log;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Singleton; its only state is the fixed pinyin output format.
 */
public class Text {
    private static final String LOG_TAG = "调试";
    /**
     * Created once when the class loads, so getInstance never returns null.
     */
    private static Text ourInstance = new Text();
    private final HanyuPinyinOutputFormat pinyinOutputFormat = new HanyuPinyinOutputFormat();

    public static Text getInstance() {
        return ourInstance;
    }

    private Text() {
        pinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        pinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 comes out as "lv".
        pinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Each Chinese character becomes its first pinyin reading without tone, joined with no
     * separator; other characters are kept, lower-cased. For example "北京A1" gives "beijinga1".
     */
    public String toPinyinLowerCase(String text) {
        StringBuilder result = new StringBuilder();
        // Works per char, so a character outside the Basic Multilingual Plane is handled as two
        // separate halves.
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for a char that is not Chinese, which sends it to the
                // lower-casing branch.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, pinyinOutputFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                Log.w(LOG_TAG, e);
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings keeps only the first one in the returned
                // array.
                result.append(pinyin[0]);
            } else {
                result.append(String.valueOf(c).toLowerCase(Locale.CHINA));
            }
        }
        return result.toString();
    }
}
