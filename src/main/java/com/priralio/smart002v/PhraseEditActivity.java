/*
 * Edits one saved phrase. The row arrives as a Parcelable "row" extra; its id is kept and both
 * texts are put into editable fields. clickDone saves the edited texts through PhraseOpenHelper
 * after checking that neither is empty. onDestroy releases view references with a helper on
 * Android M and later, and by recursive recycling on earlier versions.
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

public class PhraseEditActivity extends Activity {
    // 主要ID
    private int mId;
    private EditText mForeignView;
    private EditText mKoreanView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 对该Activity的显示进行指定
        setContentView(R.layout.phrase_edit_hd);
        // 取得修改对象
        PhraseRow row = getIntent().getParcelableExtra("row");
        // Only the id is kept from the row; the texts to save are read from the fields at click
        // time.
        mId = row.id;

        // list显示初始化
        mForeignView = (EditText) findViewById(R.id.foreign);
        mForeignView.setText(row.foreign);
        mKoreanView = (EditText) findViewById(R.id.korean);
        mKoreanView.setText(row.korean);
    }
    
	@Override
	protected void onDestroy() {
    	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
    		ViewUnbindHelper.unbindReferences(this,R.layout.phrase_edit_hd);
    	}else{
    		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    	}
		System.gc();
		super.onDestroy();
    }

    /**
     * 完成修改
     * @param v View
     */
    public void clickDone(View v) {
        // Foreign text is checked first, so when both fields are empty only its message shows;
        // nothing is saved and the screen stays open.
        String foreign = mForeignView.getText().toString();
        String korean = mKoreanView.getText().toString();
        if (foreign.length() == 0) {
            Toast toast = Toast.makeText(PhraseEditActivity.this, R.string.pleaseForeign, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
			toast.show();
			
            return;
        } else if (korean.length() == 0) {
            Toast toast = Toast.makeText(PhraseEditActivity.this, R.string.pleaseKorean, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
			toast.show();
			
            return;
        }

        // 更新短语
        PhraseOpenHelper helper = new PhraseOpenHelper(PhraseEditActivity.this);
        // Updates the row with id mId and closes the helper before finishing the screen.
        helper.updatePhrase(mId, foreign, korean);
        helper.close();
        finish();
    }
}
