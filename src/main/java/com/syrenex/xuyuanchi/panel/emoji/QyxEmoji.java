/*
 * Supplies the app's emoji set as two index-aligned arrays, localized names from string resources
 * and resource ids, plus a static helper that removes text before an EditText cursor. An empty
 * name paired with the delete-button drawable follows every run of twenty emoji and closes the
 * list. deleteEmoji works on the plain text: when the cursor sits right after a closing bracket it
 * removes the whole bracketed token that starts with the given name, otherwise it removes one
 * character. In both cases it rebuilds the text and puts the cursor back at the cut.
 */
package com.syrenex.xuyuanchi.panel.emoji;

import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelvalor.android.weight.edittext.Emoji;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;

/**
 * Qyx emoji 实现类
 */
public class QyxEmoji extends Emoji {

    /**
     * Display names for each emoji, read from string resources when an instance is built, so
     * QYXApplication.getAppContext() must already return a context by then. Entries 20, 41, 62, 83
     * and 98 are empty strings; they line up with R.drawable.emoji_delete_button in _resourceId,
     * one after each run of twenty emoji and one after the final fourteen, for 99 entries. Adding
     * or removing a name needs the same change at the same index in _resourceId, or every later
     * name pairs with the wrong resource.
     */
    public final String[] _texts = {
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_ho_ho),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_smirk),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_lol),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_love),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_confused),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_tearing),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_food_lover),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_crazy),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_hum),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_loverly),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_angry),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_sweating),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_shy),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_sleep),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_cash),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_snickering),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_cool),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_unlucky),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_surprised),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_shut_up),
            "", // 占位
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_dispise),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_dig_nose),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_play_boy),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_clap),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_sorrow),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_thinking),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_sick),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_kissing),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_scold),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_very_happy),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_hush),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_disgusting),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_speechless),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_pitiful),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_sleepy),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_yawn),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_disappoint),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_unfair),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_sly),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_make_a_face),
            "", // 占位
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_nerdy),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_have_a_cold),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_doubt),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_byebye),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_agree),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_furous),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_e_t),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_magic_horse),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_awesome),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_dumb),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_acting_cute),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_panda),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_hare),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_embarrassed),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_handsome),
            QYXApplication.getAppContext().getResources().getString(
                    R.string.emoji_powerful_of_diginifying),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_spectator),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_no),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_good),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_ha_ha),
            "", // 占位
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_come),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_ok),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_fist),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_thumbsdown),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_handshake),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_yeah),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_thumbsup),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_pinky),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_loving),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_like),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_brokenheart),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_cake),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_flower),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_cheers),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_coffee),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_gift),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_watermelon),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_popsicle),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_football),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_camera),
            "", // 占位
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_clock),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_music),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_microphone),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_automobile),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_fan),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_movie),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_airplane),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_mobile_phone),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_internship),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_the_sun),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_floating_clouds),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_rain),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_sand_storm),
            QYXApplication.getAppContext().getResources().getString(R.string.emoji_the_moon),
            "" // 占位
    };

    /**
     * Resource ids parallel to _texts: mood00 to mood93 fill the emoji slots in order, and
     * R.drawable.emoji_delete_button fills indices 20, 41, 62, 83 and 98. Because the mood
     * numbering skips those slots, index i holds mood(i minus the delete slots before i); index
     * 42, for example, holds mood40. Split into groups of 21, each group ends in the delete
     * button, and the last group holds fourteen moods plus the button.
     */
    public final int[] _resourceId = {
            R.raw.mood00, R.raw.mood01, R.raw.mood02, R.raw.mood03, R.raw.mood04, R.raw.mood05,
            R.raw.mood06, R.raw.mood07, R.raw.mood08, R.raw.mood09, R.raw.mood10, R.raw.mood11,
            R.raw.mood12, R.raw.mood13, R.raw.mood14, R.raw.mood15, R.raw.mood16, R.raw.mood17,
            R.raw.mood18, R.raw.mood19, R.drawable.emoji_delete_button, R.raw.mood20, R.raw.mood21,
            R.raw.mood22, R.raw.mood23, R.raw.mood24, R.raw.mood25, R.raw.mood26, R.raw.mood27,
            R.raw.mood28, R.raw.mood29, R.raw.mood30, R.raw.mood31, R.raw.mood32, R.raw.mood33,
            R.raw.mood34, R.raw.mood35, R.raw.mood36, R.raw.mood37, R.raw.mood38, R.raw.mood39,
            R.drawable.emoji_delete_button, R.raw.mood40, R.raw.mood41, R.raw.mood42, R.raw.mood43,
            R.raw.mood44, R.raw.mood45, R.raw.mood46, R.raw.mood47, R.raw.mood48, R.raw.mood49,
            R.raw.mood50, R.raw.mood51, R.raw.mood52, R.raw.mood53, R.raw.mood54, R.raw.mood55,
            R.raw.mood56, R.raw.mood57, R.raw.mood58, R.raw.mood59, R.drawable.emoji_delete_button,
            R.raw.mood60, R.raw.mood61, R.raw.mood62, R.raw.mood63, R.raw.mood64, R.raw.mood65,
            R.raw.mood66, R.raw.mood67, R.raw.mood68, R.raw.mood69, R.raw.mood70, R.raw.mood71,
            R.raw.mood72, R.raw.mood73, R.raw.mood74, R.raw.mood75, R.raw.mood76, R.raw.mood77,
            R.raw.mood78, R.raw.mood79, R.drawable.emoji_delete_button, R.raw.mood80, R.raw.mood81,
            R.raw.mood82, R.raw.mood83, R.raw.mood84, R.raw.mood85, R.raw.mood86, R.raw.mood87,
            R.raw.mood88, R.raw.mood89, R.raw.mood90, R.raw.mood91, R.raw.mood92, R.raw.mood93,
            R.drawable.emoji_delete_button
    };

    /**
     * 删除emoji
     * 
     * @param edittext
     */
    public static void deleteEmoji(EditText edittext, String emoji_name) {
        if (edittext != null) {
            // Only the selection start counts as the cursor; with a selected range, everything
            // from the start onward, the selection included, is kept unchanged in endContent.
            int start = edittext.getSelectionStart();
            String content = edittext.getText().toString();
            // There is nothing to delete when the field is empty or the cursor is at the very
            // beginning, and returning here keeps start - 1 below from going negative.
            if (TextUtils.isEmpty(content) || start == 0) {
                return;
            }
            // Split the text at the cursor: startContent may be shortened, endContent is appended
            // back unchanged, and lastContent is the single character just before the cursor.
            String startContent = content.substring(0, start);
            String endContent = content.substring(start, content.length());
            String lastContent = content.substring(start - 1, start);
            // Finds the latest "[" followed by the name before the cursor; the match only has to
            // start with the name, so the token removed runs from that bracket up to the cursor,
            // whatever lies between.
            int last = startContent.lastIndexOf("[" + emoji_name);
            // Position of the latest "] " pair before the cursor, searched without the final
            // character so the bracket at the cursor itself is not counted. If this pair lies
            // after the "[name" match, another token ended in between and the match belongs to
            // earlier text.
            int lastChar = startContent.substring(0, startContent.length() - 1).lastIndexOf("] ");
            // The token case needs all three: the character before the cursor is ], a "[name"
            // exists, and no "] " separates it from the cursor. With name ok, "hi[ok]" and cursor
            // 6 give last 2 and lastChar -1, so "[ok]" goes and "hi" remains; "[ok] x]" with
            // cursor 7 gives last 0 and lastChar 3, so only the final ] goes.
            if ("]".equals(lastContent) && last > lastChar && last != -1) {
                // The field is rebuilt with setText, so the cursor is set explicitly afterwards,
                // here to last, where the removed token began, directly in front of endContent.
                edittext.setText(startContent.substring(0, last) + endContent);
                CharSequence info = edittext.getText();
                // The cursor is only placed when the stored text is Spannable, since Selection
                // works on a Spannable.
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, last);
                }
            }
            else {
                // Fallback: drop only the single character before the cursor, as a normal
                // backspace would, and put the cursor at start - 1 so it stays directly in front
                // of endContent.
                edittext.setText(startContent.substring(0, start - 1)
                        + endContent);
                CharSequence info = edittext.getText();
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, start - 1);
                }
            }
        }
    }

}
