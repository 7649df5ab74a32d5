/*
 * Click handler that puts a suggested word into a search box; the constructor's argument order
 * picks the mode, with (input, text) replacing the box contents and (text, input) appending to
 * them.
 */
package app.search;

import android.view.View;
import android.widget.EditText;

/**
 * 検索語のクリック処理
 */
public final class SuggestionClickListener implements View.OnClickListener {

    public final EditText input;
    public final String text;

    /**
     * 検索窓の文字列を置き換えるクリック処理
     * 
     * @param input 検索窓
     * @param text 検索文字列
     */
    public SuggestionClickListener(
            EditText input,
            String text
    ){
        super();
        this.mode = 1;
        this.input = input;
        this.text = text;
    }

    public final int mode;

    /**
     * 検索文字列の追加/変更
     * 
     * @param view 未使用
     */
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // 検索窓の文字列に追加

                final EditText input = this.input;
                // A trailing space is added in both modes so the caret lands ready for the next
                // word.
                final String text = this.text + " ";
                // Existing text is trimmed and joined with one space: "foo  " plus "bar" gives
                // "foo bar " with the caret at 8.
                String oldQuery = input.getText().toString().trim();
                if(oldQuery.length() > 0){
                    oldQuery += " "; // 半角スペース
                }
                String newQuery = oldQuery + text; // 合成
                input.setText("");
                input.setText(newQuery);
                int pos = newQuery.length();
                input.setSelection(pos);
            } break;
            default: {
                // 検索窓の文字列を置き換える
                this.input.setText("");
                // Replacing with "bar" leaves "bar " in the box and the caret at 4.
                String text = this.text + " ";
                this.input.setText(text);
                this.input.setSelection(text.length());
            } break;
        }
    }

    /**
     * 検索窓の文字列に追加するクリック処理
     * 
     * @param text 検索文字列
     * @param input 検索窓
     */
    public SuggestionClickListener(
            String text,
            EditText input
    ){
        super();
        this.mode = 0;
        this.text = text;
        this.input = input;
    }
}
