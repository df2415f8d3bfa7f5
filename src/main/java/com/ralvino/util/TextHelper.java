/*
 * Static text helpers: measure a string's width and a paint's line height, and turn small integers
 * into Chinese numerals. toChineseNumeral builds its result by combining tens and units from
 * digitToChinese.
 */
package com.ralvino.util;

import android.graphics.Paint;
import android.text.TextPaint;

/**
 * 文字帮助类
 */

public class TextHelper {

    /**
     * 获取文字宽度
     * @param textPaint
     * @param text
     * @return
     */
    public static float measureText(TextPaint textPaint, String text){
        float width = 0;
        width = textPaint.measureText(text);
        return width;
    }

    /**
     * 获取文字高度
     * @param paint
     * @return
     */
    public static float getTextHeight(Paint paint){
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative (above the baseline) and descent positive, so their difference is the
        // full line height.
        return fm.descent - fm.ascent;
    }

    /**
     * 获取阿拉伯数字对应的中文数字
     * @param index 阿拉伯数字
     * @return 中文数字
     */
    public static String toChineseNumeral(int index){
        // Two-digit numbers from 20 up put the tens digit before 十. For example, 23 gives 二十三, and
        // 20 gives 二十 because digitToChinese(0) is empty.
        if(index>19){
            return digitToChinese(index/10)+"十"+digitToChinese(index%10);
        }else if(index>9){
            // For the teens, 十 stands alone. For example, 15 gives 十五 and 10 gives 十.
            return "十"+digitToChinese(index%10);
        }
        // 1 to 9 map directly. Zero and negative values give an empty string.
        return digitToChinese(index);
    }

    /**
     * 获取数字对应的中文
     * @param digit
     * @return
     */
    public static String digitToChinese(int digit){
        // Stays empty for any value outside 1 to 9, including 0, which lets callers append it
        // without printing a zero.
        String chinese = "";
        switch (digit){
            case 1:
                chinese = "一";
                break;
            case 2:
                chinese = "二";
                break;
            case 3:
                chinese = "三";
                break;
            case 4:
                chinese = "四";
                break;
            case 5:
                chinese = "五";
                break;
            case 6:
                chinese = "六";
                break;
            case 7:
                chinese = "七";
                break;
            case 8:
                chinese = "八";
                break;
            case 9:
                chinese = "九";
                break;
        }
        return chinese;
    }
}
