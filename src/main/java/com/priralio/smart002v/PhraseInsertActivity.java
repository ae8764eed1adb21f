/*
 * Adds a new phrase. clickDone reads the foreign and Korean fields and shows a toast and stays
 * open if either is empty; otherwise it inserts the pair through PhraseOpenHelper and finishes.
 * onDestroy releases the layout's view references the same way the edit screen does.
 */
package com.priralio.smart002v;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.gartatro.android.RecycleUtils;

public class PhraseInsertActivity extends Activity {
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 对该Activity的显示进行指定
        setContentView(R.layout.phrase_insert_hd);
    }
    
	@Override
	protected void onDestroy() {
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
    		ViewUnbindHelper.unbindReferences(this,R.layout.phrase_insert_hd);
    	}else{
    		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    	}
		System.gc();
		super.onDestroy();
    }

    /**
     * 완료
     * @param v View
     */
    public void clickDone(View v) {
        // The fields are looked up at click time instead of being kept in members.
        EditText foreignView = (EditText) findViewById(R.id.foreign);
        EditText koreanView = (EditText) findViewById(R.id.korean);
        String foreign = foreignView.getText().toString();
        String korean = koreanView.getText().toString();
        // Foreign text is checked first; each toast appears at the top centre, offset 200 pixels
        // down.
        if (foreign.length() == 0) {
            Toast toast = Toast.makeText(PhraseInsertActivity.this, R.string.pleaseForeign, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
			toast.show();
			
            return;
        } else if (korean.length() == 0) {
            Toast toast = Toast.makeText(PhraseInsertActivity.this, R.string.pleaseKorean, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
			toast.show();
			
            return;
        }

        // 插入短语
        PhraseOpenHelper helper = new PhraseOpenHelper(PhraseInsertActivity.this);
        // The helper is closed right after the single insert, before the screen finishes.
        helper.insertPhrase(foreign, korean);
        helper.close();
        finish();
    }
}
